/*
 * Each test gets a fresh Host, which registers a launcher activity and points the module at the
 * Robolectric application. It also gets a ReplyServer with the test salt, a quota of 5 and token
 * "t1". tearDown closes the module and dismisses the toast window before stopping the server, so
 * no floating window or static FloatKeyboard state leaks into the next test. Tests start through
 * Host.start, which calls show() with the server's addresses and idles the main looper.
 */
package com.solleto.ailtfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replyserver.ReplyServer;

@RunWith(RobolectricTestRunner.class)
public class FloatKeyboardModuleTest {
    private final Host host = new Host();
    private ReplyServer server;

    @Before
    public void setUp() throws Exception {
        // The token "t1" here must match what host.start passes, or the server would refuse the
        // token.
        server = new ReplyServer(Host.SALT, 5, "t1");
    }

    @After
    public void tearDown() {
        host.end();
        server.stop();
    }

    /** The settings are stored where init() reads them, and the launcher icon shows. */
    @Test
    public void showStoresSettingsAndPutsUpIcon() {
        host.start("t1", Host.SALT, server);

        String stored = host.app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("value", null);
        // The stored value is the whole options JSON, so its token is read back from it.
        assertEquals("t1", com.alibaba.fastjson.JSON.parseObject(stored).getString("token"));
        View icon = Host.window(FloatKeyboard.TAG);
        assertNotNull(icon.findViewById(R.id.float_icon));
        assertEquals(View.VISIBLE, icon.getVisibility());
        // A non-null parent shows the icon view was actually added to a window, not just inflated.
        assertNotNull(icon.getParent());
    }

    /** close() takes the icon and panel down and resets the shared state. */
    @Test
    public void closeDismissesWindowsAndResetsState() {
        host.start("t1", Host.SALT, server);
        host.module.showBig();
        // Idling lets the panel's window be created before it is looked up.
        Host.idle();
        assertNotNull(Host.window(FloatKeyboard.TAG2));
        // Both statics are set away from their defaults so the asserts below prove close() resets
        // them, rather than just seeing the initial values.
        FloatKeyboard.index = 1;
        FloatKeyboard.Loading = true;

        host.module.close();

        // A null lookup means the window was dismissed, not just hidden.
        assertNull(Host.window(FloatKeyboard.TAG));
        assertNull(Host.window(FloatKeyboard.TAG2));
        assertEquals(0, FloatKeyboard.index);
        assertFalse(FloatKeyboard.Loading);
    }
}
