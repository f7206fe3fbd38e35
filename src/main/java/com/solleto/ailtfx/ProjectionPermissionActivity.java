/*
 * Asks the user for screen-capture consent as soon as it is created and hands a granted result to
 * ScreenCaptureService. onCreate launches the system consent dialog and registers a receiver for
 * the package's ACTION_CAPTURE_STOPPED broadcast, which closes the activity; onDestroy unregisters
 * that receiver. onActivityResult either starts the service with the result code and consent
 * Intent after a 350 ms delay, or shows a toast, sends the stop broadcast and shows the floating
 * window tagged FloatKeyboard.TAG again.
 */
package com.solleto.ailtfx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lzf.easyfloat.EasyFloat;

public class ProjectionPermissionActivity extends Activity {
    /**
     * Only this code leads to the service path; any other request code takes the failure branch.
     */
    private static final int SCREEN_CAPTURE_REQUEST_CODE = 1000;
    private MediaProjectionManager projectionManager;
    /**
     * Static field set to the application context on every onCreate.
     */
    private static Context mContext;
    private BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The result arrives later in onActivityResult, after the rest of onCreate has run.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST_CODE);
        mContext = getApplicationContext();

        // Built from the package name, so it matches the action that onActivityResult broadcasts.
        final String stopAction =  mContext.getPackageName()+".ACTION_CAPTURE_STOPPED";
        // 创建一个 BroadcastReceiver 来处理停止截屏的广播
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (stopAction.equals(intent.getAction())) {
                    Log.d("BroadcastReceiver",stopAction+" receiver....");
                    //关闭自己
                    finish();
                }
            }
        };

        IntentFilter filter = new IntentFilter(stopAction);
        try {
            // A failed registration is ignored.
            registerReceiver(receiver, filter);
        }catch (Exception e){}
    }

    /**
     * Launches the same consent request that onCreate sends.
     */
    private void startProjection() {
        startActivityForResult(projectionManager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SCREEN_CAPTURE_REQUEST","requestCode"+SCREEN_CAPTURE_REQUEST_CODE);
        Log.d("SCREEN_CAPTURE_REQUEST RESULTCODE","RESULTCODE"+resultCode);
        // On cancel, a stop broadcast is sent and the launcher icon (FloatKeyboard.TAG) is shown
        // again.
        if (requestCode == SCREEN_CAPTURE_REQUEST_CODE) {
            // The user declined the dialog.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "您拒绝了截屏权限申请，无法截屏。", Toast.LENGTH_SHORT).show();
                final String stopAction = getPackageName()+".ACTION_CAPTURE_STOPPED";
                //创建一个 Intent 来广播停止通知
                Intent stopIntent = new Intent(stopAction);
                Log.d(getPackageName(),"ACTION_CAPTURE_STOPPED1");
                // This broadcast also reaches this activity's own receiver, which calls finish.
                try {sendBroadcast(stopIntent);}catch (Exception e){}
                try {
                    EasyFloat.show(FloatKeyboard.TAG);
                }catch (Exception e){}
            }
            // Both the result code and the consent Intent go to the service as extras; RESULT_OK
            // with null data starts nothing.
            if (resultCode == RESULT_OK && data!=null) {
                Intent serviceIntent = new Intent(this, ScreenCaptureService.class);
                Log.e("resultCode",""+ resultCode);
                serviceIntent.putExtra("resultCode", resultCode);
                serviceIntent.putExtra("data", data);
                // The task leaves recents first, and the Handler, bound to the main looper, starts
                // the service 350 ms later.
                finishAndRemoveTask();
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // A service started this way must call startForeground within
                                    // a few seconds, or the system stops it.
                                    startForegroundService(serviceIntent);
                                } else {
                                    startService(serviceIntent);
                                }
                            }
                        },
                        350);
            }
        } else {
            // Reached only for a request code other than SCREEN_CAPTURE_REQUEST_CODE.
            Toast.makeText(this, "未获取到截屏权限", Toast.LENGTH_SHORT).show();
            final String stopAction = getPackageName()+".ACTION_CAPTURE_STOPPED";
            //创建一个 Intent 来广播停止通知
            Intent stopIntent = new Intent(stopAction);
            Log.d(getPackageName(),"ACTION_CAPTURE_STOPPED1");
            try {sendBroadcast(stopIntent);}catch (Exception e){}
            try {
                EasyFloat.show(FloatKeyboard.TAG);
            }catch (Exception e){}

        }

            // Runs on every path, including after finishAndRemoveTask.
            finish();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消注册 receiver
        if (receiver != null) {
            // Undoes the registration made in onCreate.
            unregisterReceiver(receiver);
        }

    }


}
