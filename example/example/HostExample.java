/*
 * Runs the floating reply panel end to end under Robolectric, where the main looper only moves
 * when idled by hand. A ReplyServer answers the search and AI addresses, and the module gets a
 * weex instance on the test application. It is shown with settings naming those addresses, the
 * panel is opened, and login is done. A message then goes onto the clipboard and the paste button
 * is clicked. The code waits on the main looper until the callback sees an "ai" event or the
 * rounds run out. It prints the rows laid out in the search list and the AI text, closes the
 * module and only then stops the server.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzf.easyfloat.EasyFloat;
import com.solleto.ailtfx.FloatKeyboard;
import com.solleto.ailtfx.FloatKeyboardModule;
import com.solleto.ailtfx.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import replyserver.ReplyServer;

/**
 * The host's part, run under Robolectric: starts the stand-in server, starts the plug-in with
 * settings pointing at it, opens the panel, copies a message, taps paste, and prints what the
 * panel then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // The salt and token must equal those put into the options below. In the tests, a wrong
        // salt makes the search answer -1 and an unknown token -100. The middle number is the
        // value the tests call a quota, and a quota of 0 answers -10.
        ReplyServer server = new ReplyServer("demo-salt", 10, "demo-token");
        Application app = RuntimeEnvironment.getApplication();
        FloatKeyboardModule module = new FloatKeyboardModule();
        // show() and every other module method read their context from this instance, so it is set
        // before any call.
        module.mWXSDKInstance = new WXSDKInstance(app);
        // This is a one-element array so the anonymous callback, which can only capture
        // effectively final locals, can still flip the flag.
        boolean[] done = {false};
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                // Both delivery paths funnel into one handler, so an event counts whichever one
                // the plug-in uses.
                invokeAndKeepAlive(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println("event: " + data);
                // The cast assumes every event is a JSONObject. The |= keeps the flag true once
                // the first "ai" event has arrived.
                done[0] |= "ai".equals(((JSONObject) data).getString("type"));
            }
        };

        JSONObject options = new JSONObject();
        options.put("token", "demo-token");
        options.put("salt", "demo-salt");
        options.put("gender", 2);
        options.put("search_url", server.url("/search"));
        options.put("ai_url", server.url("/ai"));
        // Two styles are given. The first one is the selected cell while FloatKeyboard.index is 0,
        // so the reply comes back in that style.
        options.put("styles", JSON.parseArray("[{\"title\":\"幽默\",\"style_id\":1,\"custom_id\":0},"
                + "{\"title\":\"温柔\",\"style_id\":2,\"custom_id\":0}]"));
        module.show(options, callback);
        module.showBig();
        // Idling lets the panel's window be created before login and before the getFloatView
        // lookup further down.
        idle(100);
        // Without a token the panel stays on the login prompt, as the tests show, and paste would
        // not reach the server.
        module.login("demo-token");

        String message = "今天下雨了，你到家了吗？";
        System.out.println("message: " + message);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("msg", message));
        View panel = EasyFloat.getFloatView(FloatKeyboard.TAG2);
        panel.findViewById(R.id.pasteB).performClick();
        // Each round sleeps 20 ms of real time so the worker threads can talk to the server, then
        // runs 50 ms of main-looper time so their posted results land. At most 200 rounds gives
        // about 4 s of sleeping.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(20);
            idle(50);
        }
        // A final idle renders list and text updates posted after the "ai" event.
        idle(100);

        RecyclerView list = panel.findViewById(R.id.listView);
        // getChildCount counts only laid-out rows, so rows scrolled off screen are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("search result: " + ((TextView) list.getChildAt(i).findViewById(R.id.text_content)).getText());
        }
        System.out.println("AI reply: " + ((TextView) panel.findViewById(R.id.aiT)).getText());
        module.close();
        server.stop();
    }

    /**
     * This advances the paused main looper's clock by millis and runs every task that falls due in
     * that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
