// Stand-in for the uni-app/weex runtime (not served by any registry): the page instance a module
// runs in, giving the host's context.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
