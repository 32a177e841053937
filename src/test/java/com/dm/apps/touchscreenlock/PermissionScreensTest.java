/*
 * Drives the overlay-permission and device-admin screens under Robolectric. Each screen test
 * clicks Enable, checks which system screen was requested for result, changes the shadowed
 * permission state, and then answers the request so the screen checks the permission again. The
 * skip button's text and the Enable button's visibility together show whether the permission is
 * now granted. A third test writes the secure accessibility settings directly and checks
 * AppClass.isAccessibilitySettingsOn against each combination.
 */
package com.dm.apps.touchscreenlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.dm.apps.touchscreenlock.receivers.MDeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;

/** The overlay and device-admin screens, and the accessibility-service check. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * skip is the expected label text, and enable is a View visibility constant such as
     * View.VISIBLE or View.GONE.
     */
    private static void assertButtons(Activity a, String skip, int enable) {
        assertEquals(skip, ((Button) a.findViewById(R.id.accessibility_btn_skip)).getText().toString());
        assertEquals(enable, a.findViewById(R.id.accessibility_btn_Enable).getVisibility());
    }

    /** Clicks Enable, checks the request code of the screen it opens for result, and answers it. */
    private static IntentForResult enable(Activity a, int requestCode) {
        a.findViewById(R.id.accessibility_btn_Enable).performClick();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        // The answer is RESULT_OK with no data, so the screen decides from the shadowed permission
        // state alone; that is why the first answer still leaves Skip shown.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        return r;
    }

    @Test
    public void overlayScreenOffersEnableAgainWhenRefusedAndPostsNotificationWhenGranted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity a = Robolectric.buildActivity(AccessibilityActivity.class).setup().get();
        // On this first pass the overlay permission is still off, so the screen must keep offering
        // Enable and post no notification.
        Intent settings = enable(a, 1000).intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings intent points at this app through a package: URI built from the
        // application's package name.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertButtons(a, "Skip", View.VISIBLE);
        assertEquals(0, shadowOf(nm).size());

        // Granting overlays before the second answer switches the screen to Next with Enable
        // hidden, and posts notification 10, whose tap intent starts TouchControlService.
        ShadowSettings.setCanDrawOverlays(true);
        enable(a, 1000);
        assertButtons(a, "Next", View.GONE);
        Intent tap = shadowOf(shadowOf(nm).getNotification(10).contentIntent).getSavedIntent();
        assertEquals("com.dm.apps.touchscreenlock.services.TouchControlService", tap.getComponent().getClassName());
    }

    @Test
    public void adminScreenShowsNextOnlyOnceAdminIsActive() {
        Activity a = Robolectric.buildActivity(DeviceAdminAccessibilityActivity.class).setup().get();
        // This is the admin component the screen must request; it is compared with the
        // EXTRA_DEVICE_ADMIN extra on the add-admin intent.
        ComponentName admin = new ComponentName(app, MDeviceAdminReceiver.class);
        Intent add = enable(a, 2000).intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        assertEquals(admin, add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertButtons(a, "Skip", View.VISIBLE);

        // Marking the admin active in the shadow policy manager is the change that the second
        // answer reacts to.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        enable(a, 2000);
        assertButtons(a, "Next", View.GONE);
    }

    @Test
    public void accessibilityServiceOnOnlyWhenSwitchedOnAndListed() {
        ContentResolver cr = app.getContentResolver();
        // The entry is written in a different letter case from the real package and class names,
        // so the first check passing shows that the match ignores case.
        String self = "COM.DM.APPS.TOUCHSCREENLOCK/com.dm.apps.touchscreenlock.shake.myaccessibilityservice";
        // Entries are separated by colons, and this app's entry sits between two others, so the
        // check has to search the whole list.
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a.b/a.b.S:" + self + ":c.d/c.d.T");
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertTrue(AppClass.isAccessibilitySettingsOn(app));
        // Switching the global flag off makes the result false even though the service is still
        // listed.
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertFalse(AppClass.isAccessibilitySettingsOn(app));
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // With the flag back on but the app's entry removed, the result is false, so both
        // conditions are required.
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a.b/a.b.S:c.d/c.d.T");
        assertFalse(AppClass.isAccessibilitySettingsOn(app));
    }
}
