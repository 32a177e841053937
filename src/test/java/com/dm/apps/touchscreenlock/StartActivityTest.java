/*
 * Launches StartActivity and checks what its first run does here. It shows the billing-unavailable
 * toast, stores a messaging token under "fire_base_token" in the FastSave preferences, and
 * schedules two alarms that repeat daily. It also starts Dexter's permission activity and shows
 * the "Administrator Access" dialog, whose positive action opens DeviceAdminAccessibilityActivity.
 * With REMOVE_ADS set, no token is stored and no alarm is scheduled. freeDexter runs before each
 * test so every launch creates its own Dexter request.
 */
package com.dm.apps.touchscreenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.karumi.dexter.Dexter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

/** The main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Robolectric never runs the DexterActivity that a launch starts, so an earlier test's launch
     *  leaves Dexter's static request pending in this JVM: start from a fresh one. */
    @Before
    public void freeDexter() {
        // Setting the static field "instance" to null lets each launch build a new Dexter instance
        // instead of reusing a pending one.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    /**
     * Returns the alarms the shadow alarm manager recorded, so the two tests can compare what each
     * launch scheduled.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    @Test
    public void launchSavesTokenSetsDailyAlarmsAndOffersAdminAccess() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.enable_switch));
        assertTrue(ShadowToast.showedToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16"));
        // The token is read straight from the "FastSave" shared preferences file the library
        // writes to.
        String token = activity.getSharedPreferences("FastSave", Context.MODE_PRIVATE).getString("fire_base_token", null);
        assertNotNull(token);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // Each alarm must fire on the hour at 10 or 18 and repeat every INTERVAL_DAY; the
        // inequality after the loop rules out both alarms being set for the same time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Calendar first = Calendar.getInstance();
            first.setTimeInMillis(alarm.getTriggerAtMs());
            assertTrue(first.get(Calendar.HOUR_OF_DAY) == 10 || first.get(Calendar.HOUR_OF_DAY) == 18);
            assertEquals(0, first.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
        assertTrue(alarms.get(0).getTriggerAtMs() != alarms.get(1).getTriggerAtMs());

        // Dexter asks for the permissions first; then OK on the admin dialog opens the admin screen.
        assertEquals("com.karumi.dexter.DexterActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Administrator Access", dialog.getTitleView().getText().toString());
        // Only the positive action leads on: clicking it starts DeviceAdminAccessibilityActivity,
        // which is the next started activity after Dexter's.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(DeviceAdminAccessibilityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removedAdsSkipTokenAndAlarms() {
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With ads removed, no token key is ever written, so the lookup falls back to null.
        assertEquals(null, activity.getSharedPreferences("FastSave", Context.MODE_PRIVATE).getString("fire_base_token", null));
        assertTrue(alarms().isEmpty());
    }
}
