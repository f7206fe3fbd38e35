/*
 * Exposes the floating keyboard to the host's JS, and every method runs on the UI thread. show()
 * stores the host's options as JSON, then fetches a FloatKeyboard with the host's callback and
 * calls init() before show(). All other methods fetch it through getInstance with a null callback,
 * so show() is meant to come first.
 */
package com.solleto.ailtfx;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * The weex module that the host's JS calls. show() keeps the settings where FloatKeyboard.init()
 * reads them, then puts up the launcher icon.
 */
public class FloatKeyboardModule extends WXModule {

    @JSMethod(uiThread = true)
    public void show(JSONObject options, JSCallback callback) {
        Context context = mWXSDKInstance.getContext();
        // apply() writes to disk later but updates the in-memory preferences at once, so init()
        // sees the new settings on the next line.
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("value", options.toJSONString()).apply();
        FloatKeyboard keyboard = FloatKeyboard.getInstance(context, callback);
        // init() runs before show() so the settings are loaded before the icon appears.
        keyboard.init();
        keyboard.show();
    }

    @JSMethod(uiThread = true)
    public void showBig() {
        keyboard().showBig();
    }

    @JSMethod(uiThread = true)
    public void login(String token) {
        keyboard().login(token);
    }

    @JSMethod(uiThread = true)
    public void switchInput() {
        keyboard().switchInput(null);
    }

    @JSMethod(uiThread = true)
    public void clearPaste() {
        keyboard().clearPaste();
    }

    @JSMethod(uiThread = true)
    public void close() {
        keyboard().close();
    }

    private FloatKeyboard keyboard() {
        return FloatKeyboard.getInstance(mWXSDKInstance.getContext(), null);
    }
}
