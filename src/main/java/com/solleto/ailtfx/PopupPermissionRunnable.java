/*
 * Runnable asking ClipBoardUtil for background popup permission, using FloatKeyboard's shared
 * context.
 */
package com.solleto.ailtfx;

class PopupPermissionRunnable implements Runnable {
    PopupPermissionRunnable() {
    }

    @Override
    public void run() {
        ClipBoardUtil.requestBackgroundPopupPermission(FloatKeyboard.mContext);
    }
}
