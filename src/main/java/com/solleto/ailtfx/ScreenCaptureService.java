/*
 * onStartCommand goes foreground and then turns the consent into a MediaProjection. capture()
 * mirrors the screen into a one-image ImageReader through a virtual display. The first frame that
 * arrives is saved, and finish() reports code 0 with the file path; any failure reports -1 with a
 * message instead. finish() is the single exit: it releases the display, reader and projection
 * held in the fields, notifies the activity by broadcast, reshows the icon and stops the service.
 */
package com.solleto.ailtfx;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.lzf.easyfloat.EasyFloat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Started by ProjectionPermissionActivity with the consent's resultCode and data: captures one
 * frame of the screen into a PNG in the cache folder, hands its path to the host as a "capture"
 * event, then stops and shows the launcher icon again.
 */
public class ScreenCaptureService extends Service {
    private static final int NOTIFICATION_ID = 1;
    /**
     * These three are kept so finish() can release them. They are null before capture() and again
     * after finish().
     */
    private MediaProjection projection;
    private VirtualDisplay display;
    private ImageReader reader;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Going foreground with the media-projection type comes before getMediaProjection, which
        // recent Android versions refuse otherwise.
        startForeground(NOTIFICATION_ID, NotificationUtils.createNotification(this, "正在截屏"),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        try {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // A missing resultCode defaults to RESULT_CANCELED, for which getMediaProjection
            // returns null, so the consent is treated as refused.
            projection = manager.getMediaProjection(intent.getIntExtra("resultCode", Activity.RESULT_CANCELED),
                    intent.getParcelableExtra("data"));
        } catch (RuntimeException e) {
            // A throw such as a SecurityException is treated the same as no projection.
            projection = null;
        }
        if (projection == null) {
            finish(-1, "无法获取截屏权限");
            // NOT_STICKY keeps the system from restarting the service with a null intent that has
            // no consent in it.
            return START_NOT_STICKY;
        }
        capture();
        return START_NOT_STICKY;
    }

    private void capture() {
        // The image listener, the projection callback and finish() all run on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels, height = metrics.heightPixels;
        // The reader is sized to the full screen in pixels, for example 1080 by 2400, and holds at
        // most one image.
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        reader.setOnImageAvailableListener(r -> {
            try (Image image = r.acquireLatestImage()) {
                // acquireLatestImage can return null when no frame is ready. The try block closes
                // any image it does get.
                if (image == null) return;
                finish(0, save(image, width, height).getAbsolutePath());
            } catch (Exception e) {
                // Any failure while saving is reported as -1 instead of leaving the service
                // running.
                finish(-1, "截屏失败");
            }
        }, handler);
        // An empty callback is registered before createVirtualDisplay, which recent Android
        // versions require.
        projection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        // AUTO_MIRROR copies the main display's content into the reader's surface, and that
        // triggers the listener above.
        display = projection.createVirtualDisplay("capture", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
    }

    private File save(Image image, int width, int height) throws Exception {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        // Rows can be padded past the screen width. For example, a rowStride of 4352 with a
        // pixelStride of 4 gives 1088 pixels for a 1080-wide screen, so the bitmap must be that
        // wide for copyPixelsFromBuffer to match the buffer's size.
        int rowWidth = plane.getRowStride() / plane.getPixelStride();
        Bitmap bitmap = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // The millisecond timestamp gives each capture its own file in the cache folder.
        File file = new File(getCacheDir(), "capture_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Cropping to width by height drops the padding columns. PNG is lossless, so the
            // quality of 100 has no effect.
            Bitmap.createBitmap(bitmap, 0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Reports the result, stops the capture, tells the activity and shows the icon again. */
    private void finish(int code, String msg) {
        // The result is sent before anything is released, through the instance fetched with a null
        // callback.
        FloatKeyboard.getInstance(this, null).sendEvent("capture", code, msg);
        // The order is display, then the reader it writes into, then the projection. Nulling the
        // fields afterwards stops a second finish() from releasing them again.
        if (display != null) display.release();
        if (reader != null) reader.close();
        if (projection != null) projection.stop();
        display = null;
        reader = null;
        projection = null;
        // The stop broadcast goes out whether the capture succeeded or failed.
        sendBroadcast(new Intent(getPackageName() + ".ACTION_CAPTURE_STOPPED"));
        EasyFloat.show(FloatKeyboard.TAG);
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }
}
