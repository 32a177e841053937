package com.dm.apps.touchscreenlock.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Window parameters, adding and removing shared by the lock overlays. A view added to the window
 * has a parent at once, before it is laid out and attached.
 */
@SuppressWarnings("deprecation")
class OverlayWindow {

    static WindowManager.LayoutParams params(int width, int height, int gravity) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    static void add(WindowManager windowManager, View view, WindowManager.LayoutParams params) {
        if (view.getParent() == null) {
            windowManager.addView(view, params);
        }
    }

    static void remove(WindowManager windowManager, View view) {
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }
    }

    static WindowManager of(View view) {
        return (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
