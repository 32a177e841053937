/*
 * initParamsAndListeners stores the WindowManager and builds full-screen, centred params;
 * addToWindow and removeFromWindow need both. Either may be called repeatedly, because each acts
 * only when the view is detached or attached.
 */
package com.dm.apps.touchscreenlock.views;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Full-screen transparent overlay that consumes every touch while the screen is locked.
 */
public class TransparentBlockingView extends View {

    /**
     * Null until initParamsAndListeners runs.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;

    public TransparentBlockingView(Context context) {
        super(context);
    }

    public void initParamsAndListeners(WindowManager windowManager) {
        this.windowManager = windowManager;
        params = OverlayWindow.params(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch event is reported as handled, whatever its action, so the view
                // consumes every touch that reaches it.
                return true;
            }
        });
    }

    public void addToWindow() {
        OverlayWindow.add(windowManager, this, params);
    }

    public void removeFromWindow() {
        OverlayWindow.remove(windowManager, this);
    }
}
