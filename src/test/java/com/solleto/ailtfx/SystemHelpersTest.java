/*
 * Robolectric tests for the module's switchInput and clearPaste and for PopupPermissionRunnable.
 * Each test checks the toast, the host event, the activity that was started and whether the icon
 * window is focusable. setUp creates only the ReplyServer; each test builds and starts its own
 * Host, so that it can first set the enabled input methods or wrap the context. tearDown ends that
 * host and stops the server.
 */
package com.solleto.ailtfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import replyserver.ReplyServer;

/** The input-method switch, the clipboard clear and the MIUI popup permission, through the module. */
@RunWith(RobolectricTestRunner.class)
public class SystemHelpersTest {
    /**
     * This is assigned in each test rather than in setUp. tearDown calls host.end(), so any new
     * test must assign it or the teardown fails with a NullPointerException.
     */
    private Host host;
    private ReplyServer server;

    @Before
    public void setUp() throws Exception {
        // The server accepts token "t1" with a quota of 5, and every test starts its host with
        // that same token and Host.SALT.
        server = new ReplyServer(Host.SALT, 5, "t1");
    }

    @After
    public void tearDown() {
        host.end();
        server.stop();
    }

    /**
     * Each call takes the next recorded start from the application's shadow and gives null once
     * none is left, which the clearPaste test relies on.
     */
    private Intent nextActivity() {
        return shadowOf(host.app).getNextStartedActivity();
    }

    /**
     * The icon counts as focusable while FLAG_NOT_FOCUSABLE is clear. In the EasyFloat stub shown,
     * update clears that flag and update2 sets it again.
     */
    private static boolean iconFocusable() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) Host.window(FloatKeyboard.TAG).getLayoutParams();
        return (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
    }

    /** With this app's input method not enabled, the user is sent to the keyboard settings. */
    @Test
    public void switchInputWithoutKeyboardOpensKeyboardSettings() {
        host = new Host();
        host.start("t1", Host.SALT, server);

        // No enabled input methods were set on the shadow, so this app's input method counts as
        // not enabled.
        host.module.switchInput();
        Host.idle();

        assertEquals("您还未启用聊天高手输入法哦", Host.toast());
        assertNotNull(host.event("open_keyboard_setting"));
        assertTrue(host.raised("open_keyboard_setting"));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, nextActivity().getAction());
        // On this path the icon must stay not focusable, because no picker is shown.
        assertFalse(iconFocusable());
    }

    /** With it enabled, the icon takes focus for the picker until the input method changes. */
    @Test
    public void inputMethodChangeEndsPickerPolling() {
        host = new Host();
        InputMethodInfo ime = new InputMethodInfo(host.app.getPackageName(), "Ime", "Ime", null);
        InputMethodManager imm = (InputMethodManager) host.app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This must be set before host.start, so that the app already sees its own input method as
        // enabled when switchInput runs.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        host.start("t1", Host.SALT, server);

        host.module.switchInput();
        // This advances the main looper's clock by 300 ms and runs the tasks that fall due within
        // it, which is enough for the icon to become focusable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(iconFocusable());
        assertEquals(null, host.event("open_keyboard_setting"));

        // The input-method-changed broadcast is what ends the polling and makes the icon not
        // focusable again.
        host.app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        Host.idle();

        assertFalse(iconFocusable());
    }

    /** clearPaste empties the clipboard. */
    @Test
    public void clearPasteEmptiesClipboard() {
        host = new Host();
        host.start("t1", Host.SALT, server);
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip is set first, so that an empty clipboard afterwards shows that clearPaste removed
        // it.
        clipboard.setPrimaryClip(ClipData.newPlainText("msg", "秘密"));

        host.module.clearPaste();

        assertFalse(clipboard.hasPrimaryClip());
        // On success no settings screen is opened.
        assertEquals(null, nextActivity());
    }

    /** Where the clipboard can't be cleared, the toast and the app's settings. */
    @Test
    public void clearPasteRefusedOpensAppSettings() {
        // The wrapper gives null only for the clipboard service and passes every other service
        // through, so that clearPaste alone meets a missing clipboard.
        host = new Host(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return Context.CLIPBOARD_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        });
        host.start("t1", Host.SALT, server);

        host.module.clearPaste();
        Host.idle();

        assertEquals("写入粘贴版失败，检查权限是否始终允许写入粘贴板！", Host.toast());
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent's Uri must carry the package name as its scheme-specific part, for
        // example "package:" followed by the package name.
        assertEquals(host.app.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    /** The permission prompt opens MIUI's permission editor for this package. */
    @Test
    public void popupPermissionOpensPermissionEditor() {
        host = new Host();
        host.start("t1", Host.SALT, server);

        // run() is called directly on the test thread, so the start is recorded without any
        // idling.
        new PopupPermissionRunnable().run();

        Intent editor = nextActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", editor.getAction());
        assertEquals(host.app.getPackageName(), editor.getStringExtra("extra_pkgname"));
    }
}
