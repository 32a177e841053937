/*
 * The caller must call initParamsAndListeners with a WindowManager before addToWindow or
 * removeFromWindow, because both use the stored manager and params. The icon goes in as a
 * wrap-content overlay in the top end corner. Its touch listener hands every event to a
 * GestureDetector, which turns a double tap into an UnlockEvent on the default EventBus.
 */
package com.dm.apps.touchscreenlock.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dm.apps.touchscreenlock.R;
import com.dm.apps.touchscreenlock.events.UnlockEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The lock icon shown above the blocking overlay. A double tap on it posts UnlockEvent.
 */
public class HandGestureImageView extends ImageView {

    /**
     * Both null until initParamsAndListeners runs.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;

    public HandGestureImageView(Context context) {
        super(context);
        setImageResource(R.drawable.ic_lock);
    }

    public void initParamsAndListeners(WindowManager windowManager) {
        this.windowManager = windowManager;
        params = OverlayWindow.params(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouch return true for it; otherwise the view
                // gets no later events of the gesture and a double tap is never seen.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only posts the event; this view stays in the window until removeFromWindow is
                // called.
                EventBus.getDefault().post(new UnlockEvent());
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Skipped when the view already has a parent, so calling it twice does not add it twice.
     */
    public void addToWindow() {
        OverlayWindow.add(windowManager, this, params);
    }

    public void removeFromWindow() {
        OverlayWindow.remove(windowManager, this);
    }
}
