/*
 * Lets other code switch key blocking on or off through a static instance. The instance is set
 * when the system connects the service and cleared in onDestroy, so getInstance returns null while
 * the service is off and callers must check. setShouldBlockSoftKeys asks for key filtering only
 * when blocking is on. While filtering is on, onKeyEvent shows a toast for volume up and consumes
 * the key.
 */
package com.dm.apps.touchscreenlock.shake;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

/**
 * AccessibilityService that reacts to the volume up key and can block key events while the screen is locked.
 */
public class MyAccessibilityService extends AccessibilityService {

    private static MyAccessibilityService myAccessibilityService;
    private boolean shouldBlockSoftKeys = false;

    public static MyAccessibilityService getInstance(){
        return myAccessibilityService;
    }

   @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
       myAccessibilityService = this;

    }

    @Override
    public void onDestroy() {
        myAccessibilityService = null;
    }

    public void setShouldBlockSoftKeys(boolean shouldBlockSoftKeys) {
        this.shouldBlockSoftKeys = shouldBlockSoftKeys;

        // Key event filtering needs API 18; below that, the field changes but the service info
        // stays as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            info.eventTypes =
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED : AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            info.flags = shouldBlockSoftKeys
                    ? AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS : AccessibilityServiceInfo.DEFAULT;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
            setServiceInfo(info);
        }
    }

    @Override
    public void onAccessibilityEvent(final AccessibilityEvent event) {


    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        if (keycode == KeyEvent.KEYCODE_VOLUME_UP) {
            runAction(keycode, "SingleClick");
            // Returning true consumes the key so no other app gets it; with blocking off it passes
            // on.
            return shouldBlockSoftKeys;
        }

        return super.onKeyEvent(event);
    }

    private boolean runAction(int keycode, String extra) {
        try {
            Toast.makeText(getApplicationContext(), "Volume Up", Toast.LENGTH_SHORT).show();

            return true;
        } catch (Exception e) {
            e.toString();
        }
        return false;
    }

}
