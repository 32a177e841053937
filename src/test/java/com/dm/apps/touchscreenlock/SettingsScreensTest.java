/*
 * Reaches the settings screen the way a user does: it clicks relative_app_setting on the launched
 * StartActivity and builds AppSettingsActivity from the intent that was started. One test checks
 * that the sensitivity seek bar and each switch write their own key to the default shared
 * preferences. It also checks that turning on shake lock sends the package-scoped "shake.detector"
 * broadcast and starts IntimeToHunt. The other test opens the remove-admin screen from settings
 * and checks that cancel keeps the device admin and OK revokes it.
 */
package com.dm.apps.touchscreenlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.dm.apps.touchscreenlock.receivers.MDeviceAdminReceiver;
import com.dm.apps.touchscreenlock.shake.IntimeToHunt;
import com.dm.apps.touchscreenlock.shake.RemoveAdminActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.List;

/** The settings screen, from relative_app_setting, and the remove-admin screen opened from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reuses StartActivityControlsTest's launch and lastStarted helpers, so the settings screen
     * gets exactly the intent the main screen sends.
     */
    private Activity settings() {
        StartActivity start = StartActivityControlsTest.launch();
        start.findViewById(R.id.relative_app_setting).performClick();
        Intent i = StartActivityControlsTest.lastStarted(start);
        assertEquals(AppSettingsActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(AppSettingsActivity.class, i).setup().get();
    }

    @Test
    public void eachControlSavesItsKeyAndShakeLockStartsDetection() {
        Activity a = settings();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SeekBar seek = a.findViewById(R.id.seekbar_sensitivity);
        // Progress starts at 70; moving it to 35 is stored under "key" at once, with no separate
        // save step.
        assertEquals(70, seek.getProgress());
        seek.setProgress(35);
        assertEquals(35, prefs.getInt("key", 0));

        int[] ids = {R.id.switch_shake_unlock, R.id.switch_volume_unlock, R.id.switch_volume_double, R.id.switch_shake_lock};
        String[] keys = {"isUnLock", "isVolume", "isVolumeDouble", "isLock"};
        // Every switch starts off, so one click stores true for its key; shake lock is clicked
        // last, so its broadcast and service start are the newest entries read below.
        for (int k = 0; k < ids.length; k++) {
            a.findViewById(ids[k]).performClick();
            assertTrue(keys[k], prefs.getBoolean(keys[k], false));
        }
        // Turning on shake lock also sets "isShake".
        assertTrue(prefs.getBoolean("isShake", false));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("shake.detector", sent.get(sent.size() - 1).getAction());
        // The detector broadcast is limited to this app's package.
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(IntimeToHunt.class.getName(), started.get(started.size() - 1).getComponent().getClassName());

        // A second click on the same switch writes false, which is why the default of true is not
        // returned.
        a.findViewById(R.id.switch_volume_unlock).performClick();
        assertFalse(prefs.getBoolean("isVolume", true));
    }

    @Test
    public void removeAdminOkRevokesCancelKeeps() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, MDeviceAdminReceiver.class);
        // The admin is made active before settings opens, so the remove-admin button has something
        // to revoke.
        shadowOf(dpm).setActiveAdmin(admin);
        Activity a = settings();
        a.findViewById(R.id.btn_remove_admin).performClick();
        Intent i = StartActivityControlsTest.lastStarted(a);
        assertEquals(RemoveAdminActivity.class.getName(), i.getComponent().getClassName());

        // A fresh RemoveAdminActivity is built from the same intent for each branch, because
        // cancel finishes the first one.
        Activity r = Robolectric.buildActivity(RemoveAdminActivity.class, i).setup().get();
        r.findViewById(R.id.btnRemoveCancel).performClick();
        assertTrue(r.isFinishing());
        // Cancel finishes the screen but leaves the admin active.
        assertTrue(dpm.isAdminActive(admin));

        r = Robolectric.buildActivity(RemoveAdminActivity.class, i).setup().get();
        r.findViewById(R.id.btnRemoveOK).performClick();
        assertTrue(r.isFinishing());
        assertFalse(dpm.isAdminActive(admin));
    }
}
