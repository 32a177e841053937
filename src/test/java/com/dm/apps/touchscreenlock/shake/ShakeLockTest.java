/*
 * Tests the shake service under Robolectric, covering lock and unlock by shake and unlock by the
 * volume key. Setup stores the lock and shake flags and registers a shadow accelerometer. It then
 * sends the broadcast and runs the main looper so that the receiver starts the service, and builds
 * the service from the intent it started. Tests feed z-axis readings through the shadow sensor
 * manager and check the locked state through three separate signals. Teardown destroys the service
 * and checks that every listener is gone, so each test also checks cleanup.
 */
package com.dm.apps.touchscreenlock.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.VolumeProvider;
import android.media.session.MediaSession;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.dm.apps.touchscreenlock.AppSettingsActivity;
import com.dm.apps.touchscreenlock.StoredPreferencesValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Shake lock and unlock, and the volume-key unlock, from the "shake.detector" broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ShakeLockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The sensor is added in setup, and the same instance is passed with each event so that the
     * service's listener receives it.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShakeIntentService service;

    @Before
    public void startShakeDetection() {
        // As AppSettingsActivity leaves it when lock on shake is turned on.
        StoredPreferencesValue.setKeyLock(StoredPreferencesValue.KEY_LOCK, true, app);
        StoredPreferencesValue.setKeyShake(StoredPreferencesValue.KEY_SHAKE, true, app);
        // The sensor is registered before the broadcast, so it already exists when the service
        // starts.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        app.sendBroadcast(new Intent("shake.detector").setPackage(app.getPackageName()));
        // Idling delivers the queued broadcast, which lets getNextStartedService see the intent
        // the receiver used.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The start ID is 1 here, and the first test restarts with start ID 2.
        service = Robolectric.buildService(ShakeIntentService.class, started).create().startCommand(0, 1).get();
    }

    @After
    public void destroyingStopsShakeDetection() {
        // The service is destroyed directly because it is held as a plain object and not through
        // its controller.
        service.onDestroy();
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    /**
     * Only z carries the reading, so the vector length equals magnitude.
     */
    private void move(float magnitude) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, magnitude}).build(), accelerometer);
    }

    /** Two seconds at rest: the filtered sum settles after a shake. */
    private void rest() {
        for (int i = 0; i < 10; i++) {
            // GRAVITY_EARTH is about 9.8, so 10.5 is 0.7 over rest and 20 is about 10.2 over it.
            move(SensorManager.GRAVITY_EARTH);
        }
    }

    private void assertLocked(boolean locked) {
        // Locked means fullView is attached to a parent.
        assertEquals(locked, service.fullView.getParent() != null);
        // The shake flag is cleared while locked and set again on unlock.
        assertEquals(!locked, StoredPreferencesValue.getKeyShake(StoredPreferencesValue.KEY_SHAKE, app));
        // The settings activity is disabled while locked and enabled after unlock.
        assertEquals(locked ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AppSettingsActivity.class)));
    }

    private void pressVolumeUp() {
        // Reflection reaches the service's private session and then the framework session's volume
        // provider, so these field names must match both classes.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        VolumeProvider provider = ReflectionHelpers.getField((MediaSession) session.getMediaSession(), "mVolumeProvider");
        // A direction of 1 is a volume-up press.
        provider.onAdjustVolume(1);
    }

    @Test
    public void shakePastThresholdLocksAndNextShakeUnlocksOnlyWithUnlockOn() {
        // A null intent is the form a restarted service receives.
        service.onStartCommand(null, 0, 2);   // a restart keeps the one listener
        assertEquals(1, shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().size());
        move(10.5f);   // 0.7 over rest: below the threshold of 1.5 at the default sensitivity 70
        // DEFAULT means the weak shake has not touched the component state at all.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AppSettingsActivity.class)));
        rest();
        move(20f);
        assertLocked(true);

        rest();
        move(20f);
        assertLocked(true);   // isUnLock off: the shake does not unlock

        // Unlock on shake is turned on while the screen is still locked.
        StoredPreferencesValue.setKeyUnLock(StoredPreferencesValue.KEY_UNLOCK, true, app);
        move(20f);
        assertLocked(true);   // the same shake held: it toggled once, not again
        rest();
        move(20f);
        assertLocked(false);
    }

    @Test
    public void higherSensitivityLocksOnASmallerShake() {
        // At sensitivity 0 the reading of 12 is 12 minus 9.8, which is 2.2 over rest.
        StoredPreferencesValue.setKeySensorValue(StoredPreferencesValue.KEY_SENSOR_PROGRESS, 0, app);
        move(12f);   // 2.2 over rest: below the threshold of 5 at sensitivity 0
        assertNull(service.fullView.getParent());
        // After sensitivity is raised to 60, the same reading of 12 crosses the lower threshold of
        // 2.
        StoredPreferencesValue.setKeySensorValue(StoredPreferencesValue.KEY_SENSOR_PROGRESS, 60, app);
        rest();
        move(12f);   // past the threshold of 2 at sensitivity 60
        assertLocked(true);
    }

    @Test
    public void volumeUpUnlocksWithOnePressOrTwoWithinASecond() {
        // The main looper clock is advanced a minute before the first shake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        move(20f);
        assertLocked(true);
        pressVolumeUp();
        assertLocked(false);

        // From here on, two presses are needed to unlock.
        StoredPreferencesValue.setKeyVolumeDouble(StoredPreferencesValue.KEY_VOLUME_DOUBLE, true, app);
        rest();
        move(20f);
        assertLocked(true);
        pressVolumeUp();
        // This gap of 1200 ms is longer than the one-second window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        pressVolumeUp();
        assertLocked(true);   // 1.2 s apart: no double press
        // The next press comes 500 ms after the previous one, which is inside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        pressVolumeUp();
        assertLocked(false);
    }
}
