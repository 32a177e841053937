/*
 * Locks the screen along the path a user takes. tapNotification turns the main screen's switch on,
 * reads the service intent saved in notification 10, and starts TouchControlService with it. The
 * controller is kept in a field so destroyService can tear the service down after each test.
 * grantEverything sets up device admin, overlay permission and the accessibility entry first.
 * assertLocked checks four signs of the lock together, and tap sends one down/up pair to the lock
 * icon. Tests cover unlocking by double tap and by TimerCompleteEvent, and start-ups that lock
 * nothing when the admin or overlay permission is missing.
 */
package com.dm.apps.touchscreenlock.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.Switch;

import com.dm.apps.touchscreenlock.R;
import com.dm.apps.touchscreenlock.StartActivity;
import com.dm.apps.touchscreenlock.StoredPreferencesValue;
import com.dm.apps.touchscreenlock.events.TimerCompleteEvent;
import com.dm.apps.touchscreenlock.receivers.MDeviceAdminReceiver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

/** The touch lock from the notification tap, and its unlock. */
@RunWith(RobolectricTestRunner.class)
public class TouchLockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName startActivity = new ComponentName(app, StartActivity.class);
    private ServiceController<TouchControlService> controller;

    @After
    public void destroyService() {
        // Because this runs after every test, a service left locked is destroyed even when an
        // assertion failed.
        if (controller != null) {
            controller.destroy();
        }
    }

    private void grantEverything() {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, MDeviceAdminReceiver.class));
        ShadowSettings.setCanDrawOverlays(true);
        // The accessibility check needs both the global flag on and this app's service listed, so
        // both secure settings are written.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.dm.apps.touchscreenlock/com.dm.apps.touchscreenlock.shake.MyAccessibilityService");
    }

    /** Turns the switch on and taps the ongoing notification, as a user would. */
    private TouchControlService tapNotification() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.enable_switch)).setChecked(true);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(notificationManager).getNotification(10).contentIntent).getSavedIntent();
        // create followed by startCommand with flags 0 and startId 1 runs the service's start with
        // the tapped intent.
        controller = Robolectric.buildService(TouchControlService.class, tap).create().startCommand(0, 1);
        return controller.get();
    }

    /**
     * Locked means fullView and lockIcon are both attached to a parent, KEY_LOCKED is stored as
     * true, and StartActivity's component is disabled; unlocked means each of these reversed, with
     * the component enabled again.
     */
    private void assertLocked(TouchControlService service, boolean locked) {
        assertEquals(locked, service.fullView.getParent() != null);
        assertEquals(locked, service.lockIcon.getParent() != null);
        assertEquals(locked, StoredPreferencesValue.getKeyLocked(StoredPreferencesValue.KEY_LOCKED, app));
        assertEquals(locked ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(startActivity));
    }

    private void tap(TouchControlService service, long downTime) {
        service.lockIcon.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The up event keeps the down event's downTime and comes 50 ms later, making one short
        // tap.
        service.lockIcon.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void notificationTapLocksAndDoubleTapOnLockIconUnlocks() {
        grantEverything();
        TouchControlService service = tapNotification();
        assertLocked(service, true);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification lockNotification = shadowOf(notificationManager).getNotification(10);
        // While locked, notification 10 is replaced by "Screen Locked!", which is also the
        // foreground notification, and its tap opens an activity instead of the service.
        assertEquals("Screen Locked!", shadowOf(lockNotification).getContentText());
        assertEquals(10, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(shadowOf(lockNotification.contentIntent).isActivityIntent());

        long now = SystemClock.uptimeMillis();
        // Two taps 150 ms apart unlock the screen, after which the service stops itself and
        // removes notification 10.
        tap(service, now);
        tap(service, now + 150);
        assertLocked(service, false);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(notificationManager).getNotification(10));
    }

    @Test
    public void timerCompleteEventUnlocks() {
        grantEverything();
        TouchControlService service = tapNotification();
        // Posting TimerCompleteEvent on the default EventBus reaches the running service, which
        // then unlocks and stops.
        EventBus.getDefault().post(new TimerCompleteEvent());
        assertLocked(service, false);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void missingAdminOrOverlayPermissionOpensItsScreenAndLocksNothing() {
        // Overlays are allowed but no admin is active, so the service starts StartActivity, builds
        // no fullView and stops itself.
        ShadowSettings.setCanDrawOverlays(true);
        TouchControlService service = tapNotification();
        assertEquals(startActivity, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(service.fullView);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroyed here because the controller field is about to be replaced.
        controller.destroy();

        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, MDeviceAdminReceiver.class));
        ShadowSettings.setCanDrawOverlays(false);
        // With admin active but overlays refused, a service started without an intent opens the
        // overlay-permission settings, and KEY_LOCKED stays false.
        controller = Robolectric.buildService(TouchControlService.class).create().startCommand(0, 1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(controller.get().fullView);
        assertFalse(StoredPreferencesValue.getKeyLocked(StoredPreferencesValue.KEY_LOCKED, app));
        controller.destroy();

        shadowOf(app).checkActivities(true);   // no settings screen answers the overlay intent
        // With activity checking on, starting the unresolvable settings screen fails, yet the
        // service still builds no fullView and leaves KEY_LOCKED false.
        controller = Robolectric.buildService(TouchControlService.class).create().startCommand(0, 1);
        assertNull(controller.get().fullView);
        assertFalse(StoredPreferencesValue.getKeyLocked(StoredPreferencesValue.KEY_LOCKED, app));
    }
}
