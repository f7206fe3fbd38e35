package com.solleto.ailtfx;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and writes the clipboard on the calling (main) thread. Callers make their window
 * focusable first, since the system lets only the focused app read the clipboard.
 */
public class ClipboardServiceHelper {

    public interface ClipboardReadCallback {
        void onClipboardReadSuccess(String content);

        void onClipboardReadError();
    }

    public interface ClipboardWriteCallback {
        void onClipboardWriteSuccess();

        void onClipboardWriteError();
    }

    /** An empty clipboard gives "", a refused read onClipboardReadError(). */
    public static void readClipboard(Context context, ClipboardReadCallback callback) {
        String content;
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(context);
            content = text == null ? "" : text.toString();
        } catch (SecurityException e) {
            callback.onClipboardReadError();
            return;
        }
        callback.onClipboardReadSuccess(content);
    }

    public static void writeClipboard(Context context, String text, ClipboardWriteCallback callback) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        } catch (SecurityException e) {
            callback.onClipboardWriteError();
            return;
        }
        callback.onClipboardWriteSuccess();
    }
}
