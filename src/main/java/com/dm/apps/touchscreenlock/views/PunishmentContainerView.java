/*
 * Removal finds its WindowManager from the view's own context, so no manager is stored, and it
 * does nothing while the view has no parent.
 */
package com.dm.apps.touchscreenlock.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Overlay container of the touch-mode lock.
 */
public class PunishmentContainerView extends FrameLayout {

    public PunishmentContainerView(Context context) {
        super(context);
    }

    public void removeFromWindow() {
        OverlayWindow.remove(OverlayWindow.of(this), this);
    }
}
