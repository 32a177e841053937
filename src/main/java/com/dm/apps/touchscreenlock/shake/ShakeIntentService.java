/*
 * Toggles a touch lock from phone shakes and lets volume up undo it. onStartCommand registers an
 * accelerometer listener that low-cut filters the acceleration magnitude; when the filtered value
 * passes a threshold set by the stored sensitivity, the lock flips. Locking hides the
 * AppSettingsActivity launcher entry, turns on key blocking in MyAccessibilityService and adds the
 * TransparentBlockingView; unlocking does the reverse. The stored KEY_SHAKE flag holds the state,
 * with true meaning unlocked. Both the sensor path and a remote-playback media session share it;
 * the session's volume provider unlocks on one or two quick volume up presses.
 */
package com.dm.apps.touchscreenlock.shake;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.media.VolumeProviderCompat;

import com.dm.apps.touchscreenlock.AppSettingsActivity;
import com.dm.apps.touchscreenlock.StoredPreferencesValue;
import com.dm.apps.touchscreenlock.views.TransparentBlockingView;

/**
 * The ShakeIntentService class that runs in the background and checks whether
 * shake threshold is reached. If so it adds or removes the touch blocking view and
 * hides or shows the settings activity in the launcher, depending upon the stored shake state.
 * A volume up press can also remove the blocking view.
 *
 */

public class ShakeIntentService extends JobIntentService {
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity

    /**
     * Set on each start before the sensor is registered, so the listener has it whenever it reads
     * the sensitivity.
     */
    Context context;
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mDeviceAdmin;
    /**
     * Last KEY_SHAKE value the sensor listener read; true means unlocked.
     */
    boolean isUnlocked;
    private SensorEventListener mSensorListener;
    private SensorManager mSensorManager;


    private SharedPreferences preferences;
    WindowManager windowManager;
    /**
     * Job id that enqueueWork passes for this class; JobIntentService expects one id for every
     * enqueue of a given class.
     */
    static final int JOB_ID = 1000;

    private int extrasOn = 0;
    private int extrasOff;


    /**
     * One overlay for the service's whole life, added on lock and removed on unlock by both the
     * sensor path and the volume path.
     */
    TransparentBlockingView fullView;

    private PowerManager.WakeLock wakeLock;

    public ShakeIntentService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("mom", MODE_PRIVATE);
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);


        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The view is created and its window params set once here, so the lock paths only add or
        // remove it.
        fullView = new TransparentBlockingView(this);
        fullView.initParamsAndListeners(windowManager);
        // One listener for the service's life: a restart re-registers it instead of adding another.
        mSensorListener = new Sensorlistener();

        //----------------Volume

        mediaSession = new MediaSessionCompat(this, "ShakeIntentService");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Reporting a playing state makes this active session one the system can send volume key
        // changes to.
        final PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 0)
                .build();

        mediaSession.setPlaybackState(state);


        // Matches the +1 that onAdjustVolume gets for a raise.
        final int VOLUME_UP = 1;

        // Relative control, so onAdjustVolume gets +1 or -1 per press. The range is 0 to 100,
        // starting at 50.
        VolumeProviderCompat myVolumeProvider =
                new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_RELATIVE, 100, 50) {

                    @Override
                    public void onAdjustVolume(int direction) {

                        // Lowering does nothing, so only volume up can unlock here.
                        if (direction == VOLUME_UP) {

                            try {
                                Log.w("Up Volume", "Volume up Key");

                                volume = StoredPreferencesValue.getKeyVolume(StoredPreferencesValue.KEY_VOLUME, ShakeIntentService.this);

                                // Read on every press, so a changed setting applies at once; true
                                // asks for a double press.
                                volume_double = StoredPreferencesValue.getKeyVolumeDouble(StoredPreferencesValue.KEY_VOLUME_DOUBLE, ShakeIntentService.this);

                                boolean isLock = StoredPreferencesValue.getKeyLock(StoredPreferencesValue.KEY_LOCK, ShakeIntentService.this);
                                // With the lock feature off in the stored settings, volume presses
                                // do nothing.
                                if (isLock) {

                                    if (volume_double) {
                                        // A second press within one second counts as a double press
                                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                            // Example: presses at 10,000 and 10,600 ms elapsed
                                            // differ by 600, so the second one unlocks. Presses at
                                            // 10,000 and 11,200 differ by 1,200, so the second one
                                            // only restarts the wait.
                                            boolean isUnlocked = StoredPreferencesValue.getKeyShake(StoredPreferencesValue.KEY_SHAKE, ShakeIntentService.this);
                                            // Only a locked state, with KEY_SHAKE false, is
                                            // undone; when already unlocked, the stored press time
                                            // is kept.
                                            if (!isUnlocked) {
                                                // Clearing the time makes a third quick press start
                                                // a new pair instead of counting as a second press.
                                                mLastClickTime = 0;
                                                // Shows the settings launcher entry again;
                                                // DONT_KILL_APP keeps the app's process running
                                                // through the change.
                                                getPackageManager().setComponentEnabledSetting(new ComponentName(ShakeIntentService.this,
                                                                AppSettingsActivity.class),
                                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                                fullView.removeFromWindow();
                                                MyAccessibilityService volumeService = MyAccessibilityService.getInstance();
                                                if (volumeService != null) {
                                                    // Key filtering goes off, so volume up reaches other
                                                    // apps again; if the accessibility service isn't
                                                    // connected, this step is skipped.
                                                    volumeService.setShouldBlockSoftKeys(false);
                                                }

                                                // Marks the state unlocked, so the next shake that
                                                // passes the threshold locks again.
                                                StoredPreferencesValue.setKeyShake(StoredPreferencesValue.KEY_SHAKE, true, ShakeIntentService.this);

                                            }
                                        } else {
                                            // A first press, or one more than a second after the
                                            // last, starts the wait.
                                            mLastClickTime = SystemClock.elapsedRealtime();
                                        }
                                    } else {

                                        boolean isUnlocked = StoredPreferencesValue.getKeyShake(StoredPreferencesValue.KEY_SHAKE, ShakeIntentService.this);
                                        // Single-press mode runs the same unlock steps at once,
                                        // also only when locked.
                                        if (!isUnlocked) {

                                            getPackageManager().setComponentEnabledSetting(new ComponentName(ShakeIntentService.this,
                                                            AppSettingsActivity.class),
                                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                            fullView.removeFromWindow();
                                            MyAccessibilityService volumeService = MyAccessibilityService.getInstance();
                                            if (volumeService != null) {
                                                volumeService.setShouldBlockSoftKeys(false);
                                            }
                                            StoredPreferencesValue.setKeyShake(StoredPreferencesValue.KEY_SHAKE, true, ShakeIntentService.this);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // An exception stops the steps where it happened; earlier ones,
                                // such as re-enabling the launcher entry, stay done.
                                e.printStackTrace();
                            }
                        }

                    }
                };


        // Volume key changes for this session go to myVolumeProvider instead of changing a local
        // audio stream.
        mediaSession.setPlaybackToRemote(myVolumeProvider);

        // Activated last, after the flags, playback state and provider are in place.
        mediaSession.setActive(true);
    }

    /**
     * Elapsed realtime of a pending first press in double-press mode; 0 means none is pending.
     */
    long mLastClickTime = 0;
    final int VOLUME_UP = 1;
    private MediaSessionCompat mediaSession;
    int count = 1;

    boolean volume;
    /**
     * Copy of the double-press setting, refreshed on each volume up.
     */
    boolean volume_double;


    /**
     * Has no body: the service acts through onStartCommand and its two listeners.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; the exception is swallowed so that the sensor
        // is still registered below.
        try {
            extrasOff = intent.getExtras().getInt("on");
            extrasOn = intent.getExtras().getInt("on");
        } catch (Exception e) {

        }
        context = getApplicationContext();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        // Reset acceleration state to resting gravity
        mAccel = 0.00f;
        // Starting both readings at gravity makes the first delta near zero for a phone at rest,
        // whose magnitude is about 9.81, so a start alone does not trip the threshold.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        // The system recreates the service after killing it and calls this method again with a
        // null intent.
        return START_STICKY;
    }

    /**
     * Keeps a running state across events in the three acceleration fields of the service.
     */
    class Sensorlistener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            mAccelLast = mAccelCurrent;
            // Length of the acceleration vector with gravity included: about 9.81 at rest,
            // whichever way the phone faces.
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = mAccelCurrent - mAccelLast;
            // Example: the magnitude going from 9.81 to 14.81 gives delta 5 and, from mAccel 0, a
            // new mAccel of 5. Falling back to 9.81 then gives 0.9 × 5 − 5 = −0.5. Older deltas
            // shrink by a tenth per event, so only a sudden jump builds a large value.
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter
            // Read on every event, so a changed sensitivity applies without a restart.
            int value = StoredPreferencesValue.getKeySensorValue(StoredPreferencesValue.KEY_SENSOR_PROGRESS, context);

            // The sensitivity 0 to 100 lowers the threshold from 5 to 0: at 60 it is 2.
            if (mAccel > (1 - value / 100f) * 5) {
                // Start the sum again, so one shake toggles the lock once and not on each event
                // that follows it.
                mAccel = 0;

                mDevicePolicyManager.isAdminActive(mDeviceAdmin);
                // True means unlocked, so this shake locks; false means locked, so this shake
                // unlocks.
                isUnlocked = StoredPreferencesValue.getKeyShake(StoredPreferencesValue.KEY_SHAKE, ShakeIntentService.this);

                if (isUnlocked) {
                    // Locking needs the lock feature on in the stored settings; otherwise a shake
                    // while unlocked changes nothing.
                    boolean isChecked = StoredPreferencesValue.getKeyLock(StoredPreferencesValue.KEY_LOCK, ShakeIntentService.this);
                    if (isChecked) {
                        Log.e("view locked ", "view locked");

                        // Hides the settings entry from the launcher while locked.
                        getPackageManager().setComponentEnabledSetting(new ComponentName(ShakeIntentService.this,
                                        AppSettingsActivity.class),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                        MyAccessibilityService volumeService = MyAccessibilityService.getInstance();
                        if (volumeService != null) {
                            // Key filtering goes on so that MyAccessibilityService consumes volume
                            // up while locked; if that service isn't connected, this step is
                            // skipped.
                            volumeService.setShouldBlockSoftKeys(true);
                        }
                        fullView.addToWindow();
                        // Stored last, after the view has been added.
                        StoredPreferencesValue.setKeyShake(StoredPreferencesValue.KEY_SHAKE, false, ShakeIntentService.this);
                    }
                } else {

                    // Shake unlocking has its own stored switch; with it off, a shake leaves the
                    // lock in place.
                    boolean isUnLock = StoredPreferencesValue.getKeyUnLock(StoredPreferencesValue.KEY_UNLOCK, ShakeIntentService.this);
                    if (isUnLock) {
                        Log.e("view unlocked ", "view unlocked");

                        getPackageManager().setComponentEnabledSetting(new ComponentName(ShakeIntentService.this,
                                        AppSettingsActivity.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        fullView.removeFromWindow();
                        MyAccessibilityService volumeService = MyAccessibilityService.getInstance();
                        if (volumeService != null) {
                            volumeService.setShouldBlockSoftKeys(false);
                        }
                        // Marks the state unlocked, so the next shake locks again.
                        StoredPreferencesValue.setKeyShake(StoredPreferencesValue.KEY_SHAKE, true, ShakeIntentService.this);
                    }
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The accelerometer stops reporting to this service.
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorListener);
        // Releasing the session ends sending volume key changes to the provider.
        mediaSession.release();
    }


    /**
     * Queues the intent as work for this class under JOB_ID.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, ShakeIntentService.class, JOB_ID, intent);


    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; clients only start this service.
        return null;
    }

}
