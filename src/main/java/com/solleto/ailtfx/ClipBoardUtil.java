package com.solleto.ailtfx;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Host and system helpers: raising the host app, MIUI's background-popup permission and
 * screen-sharing protection, and emptying the clipboard.
 */
public class ClipBoardUtil {
    /** MIUI's app op for opening windows from the background. */
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;
    /** MIUI's system setting that blanks other apps' screen captures while it is on. */
    private static final String SCREEN_PROTECTION_SETTING = "screen_share_protection_on";

    /** Brings the host app to the front, telling it why through the extras. */
    public static void backApp(Context context, String type, int code, String msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("code", code);
        intent.putExtra("msg", msg);
        context.startActivity(intent);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Whether MIUI lets this app open windows from the background; where the op doesn't exist it
     * counts as allowed. Where it isn't allowed, a dialog asks the user to allow it.
     */
    public static boolean isMiuiPopupAllowed(Context context) {
        boolean allowed;
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (int) checkOp.invoke(ops, OP_BACKGROUND_START_ACTIVITY, context.getApplicationInfo().uid, context.getPackageName());
            allowed = mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            allowed = true;
        }
        if (!allowed) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("开启后台弹出界面权限")
                    .setMessage("请允许【" + getAppName(context) + "】后台弹出界面，才能打开截屏授权")
                    .setPositiveButton("去开启", (d, which) -> new PopupPermissionRunnable().run())
                    .setNegativeButton("取消", null)
                    .create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            dialog.show();
        }
        return allowed;
    }

    /** Opens MIUI's permission editor for this app, or the app's details where it can't start. */
    public static void requestBackgroundPopupPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }

    /** Whether MIUI's screen-sharing protection is on; false where the setting doesn't exist. */
    public static boolean hasScreenPrivacy(Context context) {
        return Settings.System.getInt(context.getContentResolver(), SCREEN_PROTECTION_SETTING, 0) == 1;
    }

    /** Opens the screen where that protection is turned off, or the privacy settings. */
    public static void openMiPrivacySafe(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.miui.securitycenter", "com.miui.privacy.PrivacySafeActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent privacy = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
            privacy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(privacy);
        }
    }

    /** Empties the clipboard; false when there is none to empty or it kept its clip. */
    public static boolean clear(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return false;
        clipboard.clearPrimaryClip();
        return !clipboard.hasPrimaryClip();
    }
}
