package com.solleto.ailtfx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzf.easyfloat.EasyFloat;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import replyserver.ReplyServer;

/** Plays the host app in the tests: it has a launcher activity, calls the module and keeps the events. */
class Host implements JSCallback {
    static final String SALT = "test-salt";
    final Application app = RuntimeEnvironment.getApplication();
    final FloatKeyboardModule module = new FloatKeyboardModule();
    final List<JSONObject> events = new CopyOnWriteArrayList<>();

    Host() {
        this(RuntimeEnvironment.getApplication());
    }

    /** A host whose page runs in this context. */
    Host(Context context) {
        module.mWXSDKInstance = new WXSDKInstance(context);
        ComponentName launcher = new ComponentName(app.getPackageName(), "host.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void invoke(Object data) {
        events.add((JSONObject) data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        events.add((JSONObject) data);
    }

    /** The module's show() with settings pointing at the server, then the main thread idled. */
    void start(String token, String salt, ReplyServer server) {
        JSONObject options = new JSONObject();
        options.put("token", token);
        options.put("salt", salt);
        options.put("gender", 2);
        options.put("search_url", server.url("/search"));
        options.put("ai_url", server.url("/ai"));
        options.put("styles", JSON.parseArray("[{\"title\":\"幽默\",\"style_id\":1,\"custom_id\":0},"
                + "{\"title\":\"温柔\",\"style_id\":2,\"custom_id\":5}]"));
        module.show(options, this);
        idle();
    }

    /** Runs what the main thread has due within 100 ms of its clock. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets worker threads and the main thread run until the condition holds, for 10 s at most. */
    static boolean waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Lets worker threads and the main thread run for this long. */
    static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    JSONObject event(String type) {
        return events.stream().filter(e -> type.equals(e.getString("type"))).findFirst().orElse(null);
    }

    static View window(String tag) {
        return EasyFloat.getFloatView(tag);
    }

    static <T extends View> T panel(int id) {
        return window(FloatKeyboard.TAG2).findViewById(id);
    }

    /** The toast's text, or null when none shows. */
    static String toast() {
        View toast = window(FloatKeyboard.TAG3);
        return toast == null ? null : ((android.widget.TextView) toast.findViewById(R.id.toastT)).getText().toString();
    }

    /** Whether the host app was brought forward with this type. */
    boolean raised(String type) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("host.MainActivity".equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())
                    && type.equals(intent.getStringExtra("type"))) return true;
        }
        return false;
    }

    /** Leaves no window or shared state behind for the next test. */
    void end() {
        module.close();
        EasyFloat.dismiss(FloatKeyboard.TAG3);
    }
}
