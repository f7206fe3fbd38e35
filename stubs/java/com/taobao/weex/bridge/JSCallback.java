// Stand-in for the uni-app/weex runtime (not served by any registry): the host hands in its
// implementation, which passes each call on to a JS function.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
