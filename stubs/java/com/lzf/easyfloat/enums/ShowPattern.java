// Stand-in for the EasyFloat library (not served by the Maven registry): when a window shows.
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    ALL_TIME
}
