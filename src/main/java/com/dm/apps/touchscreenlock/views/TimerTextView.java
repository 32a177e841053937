package com.dm.apps.touchscreenlock.views;

import android.content.Context;
import android.widget.TextView;

/**
 * Overlay text of the timed lock mode.
 */
public class TimerTextView extends TextView {

    public TimerTextView(Context context) {
        super(context);
    }

    public void removeFromWindow() {
        OverlayWindow.remove(OverlayWindow.of(this), this);
    }
}
