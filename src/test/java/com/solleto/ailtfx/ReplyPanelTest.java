package com.solleto.ailtfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replyserver.ReplyServer;

/** The reply panel, through the module, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReplyPanelTest {
    private static final String MESSAGE = "今天好累，想你了";
    private final Host host = new Host();
    private ReplyServer server;

    @After
    public void tearDown() {
        host.end();
        server.stop();
    }

    /** Starts the plug-in with this token and salt, and opens the panel as the host would. */
    private void open(String token, String salt, int quota) throws Exception {
        server = new ReplyServer(Host.SALT, quota, "t1");
        host.start(token, salt, server);
        host.module.showBig();
        Host.idle();
        if (!token.isEmpty()) host.module.login(token);
        Host.idle();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void paste(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("msg", text));
        Host.panel(R.id.pasteB).performClick();
    }

    private String aiText() {
        return ((TextView) Host.panel(R.id.aiT)).getText().toString();
    }

    private RecyclerView list(int id) {
        return Host.panel(id);
    }

    /** Pastes the message and waits until the search list and the whole AI reply show. */
    private void pasteAndAnswer() {
        paste(MESSAGE);
        assertTrue(Host.waitUntil(() -> host.event("ai") != null && list(R.id.listView).getChildCount() > 0));
        Host.idle();
    }

    /** With no token the panel opens on the login prompt. */
    @Test
    public void showBigWithoutTokenShowsLoginPrompt() throws Exception {
        open("", Host.SALT, 5);

        assertEquals(View.VISIBLE, Host.panel(R.id.loginL).getVisibility());
        assertEquals(View.GONE, Host.panel(R.id.gridL).getVisibility());
    }

    /** The login button tells the host, closes the panel and raises the host app. */
    @Test
    public void loginButtonSendsLoginEventAndRaisesHost() throws Exception {
        open("", Host.SALT, 5);

        Host.panel(R.id.loginB).performClick();
        Host.idle();

        assertEquals("请先登录", Host.toast());
        assertEquals(-1, (int) host.event("login").getInteger("code"));
        assertNull(Host.window(FloatKeyboard.TAG2));
        assertTrue(host.raised("login"));
    }

    /** Login from the host shows the style grid with one cell per style. */
    @Test
    public void loginShowsStyleGrid() throws Exception {
        open("t1", Host.SALT, 5);

        assertEquals(View.GONE, Host.panel(R.id.loginL).getVisibility());
        assertEquals(View.VISIBLE, Host.panel(R.id.gridL).getVisibility());
        RecyclerView grid = list(R.id.recycler_view);
        assertEquals(2, grid.getChildCount());
        assertEquals("温柔", ((TextView) grid.getChildAt(1).findViewById(R.id.grid_item_label)).getText().toString());
        assertTrue(grid.getChildAt(0).findViewById(R.id.grid_item_label).isSelected());
    }

    /** Paste reads the clipboard, lists matching replies and streams the AI reply in the chosen style. */
    @Test
    public void pasteShowsSearchListAndAiReply() throws Exception {
        open("t1", Host.SALT, 5);

        pasteAndAnswer();

        TextView first = list(R.id.listView).getChildAt(0).findViewById(R.id.text_content);
        assertTrue(first.getText().toString().contains("想你了"));
        assertTrue(aiText(), aiText().startsWith("（幽默）关于“" + MESSAGE + "”"));
        assertEquals(0, (int) host.event("ai").getInteger("code"));
        assertFalse(FloatKeyboard.Loading);
    }

    /** An empty clipboard is refused with a toast and asks nothing. */
    @Test
    public void pasteWithEmptyClipboardShowsToast() throws Exception {
        open("t1", Host.SALT, 5);

        paste("");
        Host.idle();

        assertEquals("请先复制Ta说的话，再点击粘贴", Host.toast());
        assertEquals("", aiText());
        assertTrue(host.events.isEmpty());
    }

    /** Another style asks the AI again in that style and leaves the search list as it was. */
    @Test
    public void pickingAnotherStyleAsksAiAgain() throws Exception {
        open("t1", Host.SALT, 5);
        pasteAndAnswer();
        RecyclerView.Adapter<?> results = list(R.id.listView).getAdapter();
        host.events.clear();

        list(R.id.recycler_view).getChildAt(1).performClick();

        assertEquals(1, FloatKeyboard.index);
        assertTrue(Host.waitUntil(() -> host.event("ai") != null));
        Host.idle();
        assertTrue(aiText(), aiText().startsWith("（温柔）"));
        assertSame(results, list(R.id.listView).getAdapter());
    }

    /** Tapping a result copies it and reports its id. */
    @Test
    public void tappingResultCopiesIt() throws Exception {
        open("t1", Host.SALT, 5);
        pasteAndAnswer();
        host.events.clear();

        View row = list(R.id.listView).getChildAt(0);
        String content = ((TextView) row.findViewById(R.id.text_content)).getText().toString();
        row.performClick();

        assertEquals(content, clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", Host.toast());
        JSONObject copy = host.event("copy");
        assertEquals(content, copy.getString("msg"));
        assertTrue(copy.getInteger("code") > 0);
    }

    /** The copy button copies the AI reply. */
    @Test
    public void copyButtonCopiesAiReply() throws Exception {
        open("t1", Host.SALT, 5);
        pasteAndAnswer();

        Host.panel(R.id.aiGetB).performClick();

        assertEquals(aiText(), clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", Host.toast());
    }

    /** Once the quota is spent the reply carries the VIP marker, and tapping it goes to the host. */
    @Test
    public void spentQuotaReplyRoutesToVipPage() throws Exception {
        open("t1", Host.SALT, 1);
        pasteAndAnswer();
        host.events.clear();
        list(R.id.recycler_view).getChildAt(1).performClick();
        assertTrue(Host.waitUntil(() -> aiText().endsWith("【点击开通VIP会员】")));
        host.raised("none");

        Host.panel(R.id.aiT).performClick();

        assertEquals("openvip", host.events.get(host.events.size() - 1).getString("type"));
        assertTrue(host.raised("openvip"));
    }

    /** -100 clears the token and asks for login. */
    @Test
    public void searchRejectingTokenAsksForLogin() throws Exception {
        open("gone", Host.SALT, 5);

        paste(MESSAGE);

        assertTrue(Host.waitUntil(() -> "请重新登录".equals(Host.toast())));
        assertEquals(View.VISIBLE, Host.panel(R.id.loginL).getVisibility());
        assertTrue(host.raised("login"));
        assertTrue(Host.waitUntil(() -> host.event("ai") != null));
        Host.idle();
        paste(MESSAGE);
        assertNotNull(host.event("login"));
    }

    /** -10 (quota spent) tells the host and opens its VIP page. */
    @Test
    public void searchWithSpentQuotaOpensVipPage() throws Exception {
        open("t1", Host.SALT, 0);

        paste(MESSAGE);

        assertTrue(Host.waitUntil(() -> host.event("search") != null));
        assertEquals(-10, (int) host.event("search").getInteger("code"));
        assertTrue(host.raised("openvip"));
    }

    /** -1 (a bad key) shows the error toast. */
    @Test
    public void searchWithBadKeyShowsErrorToast() throws Exception {
        open("t1", "wrong-salt", 5);

        paste(MESSAGE);

        assertTrue(Host.waitUntil(() -> host.event("search") != null));
        assertEquals(-1, (int) host.event("search").getInteger("code"));
        assertEquals("发生错误了", Host.toast());
    }

    /** Clear while a reply streams stops it and empties the panel. */
    @Test
    public void clearStopsStreamingReply() throws Exception {
        open("t1", Host.SALT, 5);
        paste(MESSAGE);
        assertTrue(Host.waitUntil(() -> aiText().startsWith("（幽默）")));
        Thread.sleep(100);

        Host.panel(R.id.clearButton).performClick();

        assertFalse(FloatKeyboard.Loading);
        assertEquals("", aiText());
        assertEquals("", ((TextView) Host.panel(R.id.editText)).getText().toString());
        assertEquals(View.GONE, Host.panel(R.id.aiL).getVisibility());
        Host.pass(1500);
        assertNull(host.event("ai"));
        assertEquals("", aiText());
        assertEquals(View.GONE, Host.panel(R.id.aiL).getVisibility());
    }

    /** The switch button folds the panel back into the launcher icon. */
    @Test
    public void switchShowsIconAgain() throws Exception {
        open("t1", Host.SALT, 5);
        Host.window(FloatKeyboard.TAG).setVisibility(View.GONE);

        Host.panel(R.id.swith).performClick();

        assertEquals(View.GONE, Host.window(FloatKeyboard.TAG2).getVisibility());
        assertEquals(View.VISIBLE, Host.window(FloatKeyboard.TAG).getVisibility());
    }
}
