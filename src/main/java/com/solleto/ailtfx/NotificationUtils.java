/*
 * Checks whether the app may post notifications, opens the system screen where the user can change
 * that, and builds the notification used for screen capture. isNotifyEnabled picks a path by API
 * level: on 8.0 and above it asks the hidden notification service through reflection, and below
 * that it uses the public areNotificationsEnabled calls. The two paths fail in opposite ways: a
 * reflection failure counts as enabled, while an exception escaping to the dispatcher counts as
 * disabled. createNotification registers the "capture" channel on 8.0+ before building a
 * notification on that same channel id.
 */
package com.solleto.ailtfx;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.Method;

/**
 * Notification工具类
 */

public class NotificationUtils {

    /**
     * 判断是否开启了通知权限
     */
    public static boolean isNotifyEnabled(Context context) {
        // Any exception from either path, such as a null context, turns the answer into false.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return isEnableV26(context);          // >=8.0
            } else {
                return isEnabledV19(context);        //<8.0
            }
        } catch (Exception e) {
            return false;
        }
    }

    //>4.4 <8.0
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isEnabledV19(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Stays false when the system notification service cannot be obtained.
        boolean pushNotificationEnabled = false;
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pushNotificationEnabled = notificationManager.areNotificationsEnabled();
            } else {
                // Below API 24 the answer is in AppOps, which NotificationManagerCompat reads.
                pushNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            }
        }
        return pushNotificationEnabled;
    }

    // >Android 8.0
    @TargetApi(Build.VERSION_CODES.O)
    private static boolean isEnableV26(Context context) {
        // The package name and uid are the two arguments the hidden service method takes.
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // getService is not public API, so it is looked up by name and made accessible before
            // it is invoked.
            Method getServiceMethod = mNotificationManager.getClass()
                    .getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object sService = getServiceMethod.invoke(mNotificationManager);
            // The method is looked up on the service object's runtime class with a (String, int)
            // signature; if it is absent on a device, NoSuchMethodException lands in the catch
            // below.
            Method method = sService.getClass().getDeclaredMethod(
                    "areNotificationsEnabledForPackage", String.class,
                    Integer.TYPE);
            method.setAccessible(true);
            return (Boolean) method.invoke(sService, pkg, uid);
        } catch (Exception e) {
            // Any reflection failure reports notifications as enabled.
            return true;
        }
    }

    /**
     * 采用Intent的方式打开设置
     *
     */
    public static void openNoticeSetting(Context context) {
        try {
            Intent localIntent = new Intent();
            // On 8.0+ the public Settings constants open this package's notification page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                // Below 8.0 the same action is given as a literal string, with the package and uid
                // passed under the literal extra keys "app_package" and "app_uid".
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra("app_package", context.getPackageName());
                localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            // A failure to start the screen, such as no matching activity, is ignored silently.
            context.startActivity(localIntent);
        } catch (Exception e) {
        }
    }


    //  创建一个和前台服务相关联的通知
    public static Notification  createNotification(Context context, String title){
        // This id is passed to both the channel and the builder; on 8.0+ a notification on an
        // unregistered channel is not shown.
        String channelId = "capture";//定义消息通道ID
        String channelName = "capture_channel";//定义消息通道Name
        String notificationTitle = "截屏通知";
        // A null title becomes the default, and an empty title also keeps the default because only
        // a non-empty one replaces it; for example, "" yields the default title.
        if(title==null){title="截屏通知";}
        if(!title.isEmpty()){notificationTitle= title;}
        // 创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//>8.0
            // Creating a channel whose id already exists is allowed, so repeated calls do no harm,
            // but later calls do not change the importance of the existing channel.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);// 重要性
            channel.setDescription(notificationTitle);
            channel.enableLights(true);//开启指示灯
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);//开启震动
            // Pattern reads as wait 0 ms, vibrate 500 ms, pause 1000 ms.
            channel.setVibrationPattern(new long[]{0, 500, 1000});//设置震动模式
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // Below 8.0 the builder ignores the channel id; the notification is only built here and is
        // posted by the caller.
        return new NotificationCompat.Builder(context, channelId)
                .setContentTitle(notificationTitle)
                .setContentText("")
                .setSmallIcon(R.drawable.key_logo)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();
    }

}
