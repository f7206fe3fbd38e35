// Stand-in for the EasyFloat library (not served by the Maven registry): receives a window's view
// once its layout is inflated.
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
