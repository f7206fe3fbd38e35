// Stand-in for the uni-app/weex runtime (not served by any registry): the base of a module that
// the host creates, setting the instance it runs in.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
