/*
 * Robolectric tests that drive the float icon's screen-capture path from the icon tap, through the
 * consent activity, to ScreenCaptureService, along with the Xiaomi privacy-dialog branch and the
 * NotificationUtils helpers. Before each test a ReplyServer is started that accepts only token
 * "t1" with a quota of 5, and the host is started with that token and salt. A receiver then
 * records into stops each broadcast whose action is the package name plus
 * ".ACTION_CAPTURE_STOPPED". The capture tests share tapIconAndOpenConsent, feed its consent
 * activity a result, and then check the toast, the stop count and the icon's visibility. After
 * each test the host is ended and then the server is stopped.
 */
package com.solleto.ailtfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import replyserver.ReplyServer;

/** The launcher icon's capture flow and the notification helpers. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {
    /**
     * JUnit 4 makes a new test instance for each test, so host and stops start fresh every time
     * and nothing carries over between tests.
     */
    private final Host host = new Host();
    /**
     * Each ended capture attempt is expected to add exactly one intent here, so the tests assert a
     * size of 1 and never more.
     */
    private final List<Intent> stops = new ArrayList<>();
    private ReplyServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReplyServer(Host.SALT, 5, "t1");
        host.start("t1", Host.SALT, server);
        // Registered on the host's application, so that broadcasts the app sends during the test
        // are delivered to this receiver.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stops.add(intent);
            }
        }, new IntentFilter(host.app.getPackageName() + ".ACTION_CAPTURE_STOPPED"));
    }

    @After
    public void tearDown() {
        host.end();
        server.stop();
    }

    /** Taps the icon and returns the consent activity it starts, with its consent request. */
    private Activity tapIconAndOpenConsent() {
        Host.window(FloatKeyboard.TAG).findViewById(R.id.float_icon).performClick();
        Host.idle();
        Host.idle();
        Host.idle();
        // The tap must hide the icon window before the consent screen is opened; the tests later
        // expect it VISIBLE again once the attempt ends.
        assertEquals(View.GONE, Host.window(FloatKeyboard.TAG).getVisibility());
        // This takes the first activity start recorded on the application's shadow, which must be
        // the consent activity.
        Intent start = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ProjectionPermissionActivity.class.getName(), start.getComponent().getClassName());
        // The activity is built from the same intent the tap started, so it gets that intent's
        // extras. setup() runs it through create, start and resume, and during that it asks for
        // consent with startActivityForResult.
        return Robolectric.buildActivity(ProjectionPermissionActivity.class, start).setup().get();
    }

    /** A denial gives the toast and the stop broadcast, and shows the icon again. */
    @Test
    public void deniedConsentShowsIconAgain() {
        Activity activity = tapIconAndOpenConsent();
        // The pending request intent is read back so that receiveResult can match the reply to it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        // RESULT_CANCELED with null data is how a user's denial arrives.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        Host.idle();

        assertEquals("您拒绝了截屏权限申请，无法截屏。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stops.size());
        assertEquals(View.VISIBLE, Host.window(FloatKeyboard.TAG).getVisibility());
        // The consent activity finishes itself once it has handled the result, whatever the
        // outcome.
        assertTrue(activity.isFinishing());
    }

    /**
     * A grant starts the capture service in the foreground. Robolectric has no media projection
     * to give, so the service reports that, stops, and shows the icon again.
     */
    @Test
    public void grantedConsentRunsCaptureService() {
        Activity activity = tapIconAndOpenConsent();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK with an empty Intent as data stands for a grant.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        Host.idle();
        Host.idle();
        Host.idle();
        Host.idle();
        // The consent result must be passed on in the service start: the service class is checked,
        // and resultCode must be RESULT_OK rather than the default of 0.
        Intent start = shadowOf(host.app).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), start.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("resultCode", 0));

        // startCommand(0, 1) delivers the start intent with flags 0 and startId 1, after create()
        // has run.
        ServiceController<ScreenCaptureService> service = Robolectric.buildService(ScreenCaptureService.class, start).create().startCommand(0, 1);
        Host.idle();

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("capture"));
        // The service must have entered the foreground as a media-projection service on the
        // "capture" channel before it gives up.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.get().getForegroundServiceType());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // The failure is reported to the host as a "capture" event with code -1.
        assertEquals(-1, (int) host.event("capture").getInteger("code"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, stops.size());
        assertEquals(View.VISIBLE, Host.window(FloatKeyboard.TAG).getVisibility());
    }

    /** On a Xiaomi with screen-sharing protection on, the explanation comes before the consent. */
    @Test
    public void xiaomiWithProtectionShowsPrivacyDialog() {
        // Robolectric resets ShadowBuild after each test, so the manufacturer change does not leak
        // into other tests.
        ShadowBuild.setManufacturer("Xiaomi");
        // Both conditions are needed to take the dialog branch: a Xiaomi manufacturer and this
        // system setting set to 1.
        Settings.System.putInt(host.app.getContentResolver(), "screen_share_protection_on", 1);

        Host.window(FloatKeyboard.TAG).findViewById(R.id.float_icon).performClick();
        Host.idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("AI截屏分析权限说明", shadowOf(dialog).getTitle().toString());
        // The positive button must open MIUI's privacy activity, which is matched by its class
        // name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("com.miui.privacy.PrivacySafeActivity", shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        // No second start is recorded, so on this branch the consent screen is not opened
        // alongside the privacy screen.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    /** The notification goes to the channel it creates, with the given or the default title. */
    @Test
    public void createNotificationUsesCaptureChannel() {
        Notification titled = NotificationUtils.createNotification(host.app, "开始截屏");
        // An empty title falls back to the default "截屏通知", as the last assertion checks.
        Notification untitled = NotificationUtils.createNotification(host.app, "");

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("capture"));
        assertEquals("capture", titled.getChannelId());
        assertEquals("开始截屏", titled.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("截屏通知", untitled.extras.getString(Notification.EXTRA_TITLE));
    }

    /** Below API 24 the check reads AppOps, where notifications are allowed by default. */
    @Test
    public void notifyEnabledBelowApi24ReadsAppOps() {
        // SDK_INT is a static final field that only reflection can change. It is set back to 35 in
        // the finally block, so that a failed assertion can't leave later tests running as API 23.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            assertTrue(NotificationUtils.isNotifyEnabled(host.app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /** openNoticeSetting opens this app's notification settings. */
    @Test
    public void openNoticeSettingOpensAppNotificationSettings() {
        // A plain activity is used so that the start made by openNoticeSetting is recorded on this
        // activity's own shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        NotificationUtils.openNoticeSetting(activity);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(host.app.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
