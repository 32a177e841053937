/*
 * Exercises components that the system starts rather than the user: the boot receiver, the
 * accessibility key filter, the screen-on receiver with its foreground service, the push messaging
 * service, and the morning and evening reminder receivers. Broadcasts go through broadcast, which
 * idles the main looper so receivers have run before any assertion. notifications and opens read
 * the posted notifications and the class each one's tap would start. Services are built with
 * Robolectric controllers and driven through create and startCommand.
 */
package com.dm.apps.touchscreenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.touchscreenlock.firebase.EveningReceiver;
import com.dm.apps.touchscreenlock.firebase.MorningReceiver;
import com.dm.apps.touchscreenlock.firebase.MyFireBaseMessagingService;
import com.dm.apps.touchscreenlock.services.TouchControlService;
import com.dm.apps.touchscreenlock.shake.IntimeToHunt;
import com.dm.apps.touchscreenlock.shake.MyAccessibilityService;
import com.dm.apps.touchscreenlock.shake.ShakeBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

/** Receivers and services the system starts: boot, key filter, screen state, push messages and daily reminders. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversAndServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Under Robolectric, sendBroadcast only queues delivery; idling the main looper delivers it,
     * so the receiver's effects are visible on the next line.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Returns the component class name from the intent saved inside the notification's
     * PendingIntent, which is what a tap would start.
     */
    private String opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void bootRestoresLockOnlyWhenLocked() {
        // With no lock stored, boot must start no service, which shows up as a null next started
        // service.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        // The stored lock flag plus the "mom" preferences describe a lock that was running; commit
        // writes synchronously, so the receiver sees the values on the next broadcast.
        StoredPreferencesValue.setKeyLocked(StoredPreferencesValue.KEY_LOCKED, true, app);
        app.getSharedPreferences("mom", Context.MODE_PRIVATE).edit().putString("keyMode", "pattern")
                .putString("timerUnit", "hours").putString("unlockTime", "5")
                .putLong("timeConsumed", 42L).putString("keyPassword", "9876").commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TouchControlService.class.getName(), started.getComponent().getClassName());
        assertEquals("pattern", started.getStringExtra(app.getString(R.string.extra_lock_mode)));
        assertEquals("hours", started.getStringExtra(app.getString(R.string.extra_timer_unit)));
        // The single "unlockTime" string "5" comes back as the int 5 in both the timer hour and
        // the timer minute extras.
        assertEquals(5, started.getIntExtra(app.getString(R.string.extra_timer_hour), -1));
        assertEquals(5, started.getIntExtra(app.getString(R.string.extra_timer_minute), -1));
        // timeConsumed is carried through as the long 42.
        assertEquals(42L, started.getLongExtra(app.getString(R.string.extra_time_consumed), 0));
        assertEquals("9876", started.getStringExtra(app.getString(R.string.extra_password)));
    }

    @Test
    public void accessibilityServiceSwallowsVolumeUpOnlyWhileBlocking() throws Exception {
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        // onServiceConnected and onKeyEvent are protected in AccessibilityService, so the test
        // reaches them by reflection with setAccessible.
        Method connected = MyAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        Method onKey = MyAccessibilityService.class.getDeclaredMethod("onKeyEvent", KeyEvent.class);
        onKey.setAccessible(true);
        KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Callers such as TouchControlService reach the connected service through getInstance().
        MyAccessibilityService.getInstance().setShouldBlockSoftKeys(true);
        // While blocking is on, volume up is consumed (true) and raises a "Volume Up" toast, but
        // back is not consumed, so blocking covers only some keys.
        assertTrue((Boolean) onKey.invoke(service, volumeUp));
        assertEquals("Volume Up", ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) onKey.invoke(service, back));

        MyAccessibilityService.getInstance().setShouldBlockSoftKeys(false);
        // With blocking off, the same volume-up event is passed through.
        assertFalse((Boolean) onKey.invoke(service, volumeUp));
    }

    @Test
    public void screenOnStoresKute() {
        // onReceive is called directly instead of broadcasting, so the started service can be read
        // from the shadow app without idling.
        new ShakeBroadcast().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IntimeToHunt.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("on", -1));

        // Starting the service with the captured intent stores that 1 under "kute" in the
        // "onoroff" preferences and moves the service to the foreground, which shows up as its
        // last foreground notification.
        IntimeToHunt service = Robolectric.buildService(IntimeToHunt.class, started).create().startCommand(0, 1).get();
        assertEquals(1, app.getSharedPreferences("onoroff", Context.MODE_PRIVATE).getInt("kute", -1));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    private void push(String text) {
        // The same text goes under both "message" and "AnotherActivity", so the loop below can
        // match each notification's body against its own tap intent.
        Intent intent = new Intent(app, MyFireBaseMessagingService.class).putExtra("message", text)
                .putExtra("AnotherActivity", text);
        Robolectric.buildService(MyFireBaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageNotifiesUnlessAdsRemoved() {
        // With FastSave's REMOVE_ADS set, a push posts no notification at all.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        push("New lock modes");
        assertTrue(notifications().isEmpty());

        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        push("New lock modes");
        List<Notification> posted = notifications();
        // One allowed push gives exactly one notification; its text is the message, and its tap
        // opens StartActivity.
        assertEquals(1, posted.size());
        assertEquals("New lock modes", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals(StartActivity.class.getName(), opens(posted.get(0)));

        push("Timer lock");   // each notification opens with its own message's extras
        // With two notifications posted, each one's content text must equal the AnotherActivity
        // extra in its own saved intent, so the second push's extras do not overwrite the first's.
        for (Notification n : notifications()) {
            assertEquals(shadowOf(n).getContentText().toString(),
                    shadowOf(n.contentIntent).getSavedIntent().getStringExtra("AnotherActivity"));
        }
    }

    @Test
    public void dailyRemindersOpenStartActivity() {
        // Explicit intents aim at each receiver class directly; together the two receivers post
        // two notifications.
        broadcast(new Intent(app, MorningReceiver.class));
        broadcast(new Intent(app, EveningReceiver.class));
        List<Notification> posted = notifications();
        assertEquals(2, posted.size());
        assertEquals(StartActivity.class.getName(), opens(posted.get(0)));
        assertEquals(StartActivity.class.getName(), opens(posted.get(1)));
        // The two texts differ, so the morning and evening reminders are separate messages.
        assertNotEquals(shadowOf(posted.get(0)).getContentText(), shadowOf(posted.get(1)).getContentText());
    }
}
