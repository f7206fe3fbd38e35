// Stand-in for the EasyFloat library (not served by the Maven registry): a window's show and hide
// animation, which this stand-in does not play.
package com.lzf.easyfloat.anim;

public class DefaultAnimator {
}
