// Stand-in for the EasyFloat library (not served by the Maven registry, and this program's copy had
// update and update2, which the published one lacks). Each tag is one overlay window added to the
// WindowManager; show and side patterns, animators, dragging and the changed-layout gravity are
// taken and not acted on.
package com.lzf.easyfloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

public class EasyFloat {
    private static final Map<String, FloatWindow> windows = new HashMap<>();

    private static class FloatWindow {
        View view;
        WindowManager windowManager;
        WindowManager.LayoutParams params;
        OnFloatCallbacks callbacks;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static void show(String tag) {
        FloatWindow window = windows.get(tag);
        if (window == null) return;
        window.view.setVisibility(View.VISIBLE);
        if (window.callbacks != null) window.callbacks.show(window.view);
    }

    public static void hide(String tag) {
        FloatWindow window = windows.get(tag);
        if (window == null) return;
        window.view.setVisibility(View.GONE);
        if (window.callbacks != null) window.callbacks.hide(window.view);
    }

    public static void dismiss(String tag) {
        FloatWindow window = windows.remove(tag);
        if (window == null) return;
        window.windowManager.removeView(window.view);
        if (window.callbacks != null) window.callbacks.dismiss();
    }

    public static View getFloatView(String tag) {
        FloatWindow window = windows.get(tag);
        return window == null ? null : window.view;
    }

    public static void updateFloat(String tag) {
        FloatWindow window = windows.get(tag);
        if (window == null) return;
        window.windowManager.updateViewLayout(window.view, window.params);
    }

    /** Makes the window focusable, so that it can take input and read the clipboard. */
    public static void update(String tag) {
        setFocusable(tag, true);
    }

    /** Makes the window not focusable again. */
    public static void update2(String tag) {
        setFocusable(tag, false);
    }

    private static void setFocusable(String tag, boolean focusable) {
        FloatWindow window = windows.get(tag);
        if (window == null) return;
        if (focusable) {
            window.params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            window.params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        updateFloat(tag);
    }

    public static class Builder {
        private final Context context;
        private String tag;
        private int layoutId;
        private OnInvokeView invokeView;
        private OnFloatCallbacks callbacks;
        private boolean widthMatch, heightMatch;
        private int gravity = Gravity.TOP | Gravity.START;
        private int x, y;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            return this;
        }

        public Builder setAnimator(DefaultAnimator animator) {
            return this;
        }

        public Builder hasEditText(boolean hasEditText) {
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            return this;
        }

        public Builder setLayoutChangedGravity(int layoutChangedGravity) {
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.widthMatch = widthMatch;
            this.heightMatch = heightMatch;
            return this;
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.x = offsetX;
            this.y = offsetY;
            return this;
        }

        public Builder setLocation(int x, int y) {
            this.gravity = Gravity.TOP | Gravity.START;
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public void show() {
            // In this stub, a tag that is already shown makes show return at once without calling
            // createdResult. EasyFloat itself instead reports the repeated tag through
            // createdResult(false, …).
            if (windows.containsKey(tag)) return;
            FloatWindow window = new FloatWindow();
            window.callbacks = callbacks;
            window.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            window.params = new WindowManager.LayoutParams(
                    widthMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    heightMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            window.params.gravity = gravity;
            window.params.x = x;
            window.params.y = y;
            try {
                window.view = LayoutInflater.from(context).inflate(layoutId, null);
                if (invokeView != null) invokeView.invoke(window.view);
                window.windowManager.addView(window.view, window.params);
            } catch (RuntimeException e) {
                if (callbacks != null) callbacks.createdResult(false, e.getMessage(), null);
                return;
            }
            windows.put(tag, window);
            if (callbacks != null) callbacks.createdResult(true, null, window.view);
        }
    }
}
