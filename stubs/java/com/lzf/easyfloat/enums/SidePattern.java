// Stand-in for the EasyFloat library (not served by the Maven registry): which side a dragged
// window settles on.
package com.lzf.easyfloat.enums;

public enum SidePattern {
    DEFAULT, RESULT_SIDE, AUTO_SIDE
}
