/*
 * Foreground service that locks the device. It lays a touch-blocking overlay and a hand-gesture
 * icon over all windows, tells the accessibility service to block soft keys and disables the
 * StartActivity component. onCreate first checks the device admin, overlay and accessibility
 * permissions; if one is missing it opens the matching settings and stops, and onStartCommand then
 * returns without locking. Otherwise onStartCommand posts the ongoing notification and calls
 * freez. An UnlockEvent or TimerCompleteEvent on EventBus reverses those steps, clears the stored
 * locked flag and stops the service.
 */
package com.dm.apps.touchscreenlock.services;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dm.apps.touchscreenlock.R;
import com.dm.apps.touchscreenlock.StartActivity;
import com.dm.apps.touchscreenlock.StoredPreferencesValue;
import com.dm.apps.touchscreenlock.events.TimerCompleteEvent;
import com.dm.apps.touchscreenlock.events.UnlockEvent;
import com.dm.apps.touchscreenlock.receivers.MDeviceAdminReceiver;
import com.dm.apps.touchscreenlock.shake.MyAccessibilityService;
import com.dm.apps.touchscreenlock.views.HandGestureImageView;
import com.dm.apps.touchscreenlock.views.PunishmentContainerView;
import com.dm.apps.touchscreenlock.views.TimerTextView;
import com.dm.apps.touchscreenlock.views.TransparentBlockingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TouchControlService extends Service {

    private static final String TAG = "TouchControlService";
    WindowManager windowManager;
    TransparentBlockingView fullView;
    HandGestureImageView lockIcon;
    /**
     * True only between freez and unlock; it decides whether unlock has views to remove.
     */
    boolean isLocked;
    private String lockMode;
    private SharedPreferences preferences;
    private ComponentName mDeviceAdmin;                 // Holds DevicePolicy Administrator info
    private DevicePolicyManager mDPM;
    private TimerTextView timerTextView;
    private PunishmentContainerView punishmentContainerView;
    private PendingIntent pendingIntent;
    /**
     * Set in onCreate when a prerequisite is missing, so that the onStartCommand call that follows
     * does nothing.
     */
    private boolean permissionRequired = false;

    //notification
    static NotificationCompat.Builder builder;
    static NotificationManager notificationManager;
    private int NOTIFICATION_ID = 10;
    String channel_id;


    public TouchControlService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isLocked = false;

        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdmin = new ComponentName(this, MDeviceAdminReceiver.class);
        // The same file BootReceiver reads the lock settings from.
        preferences = this.getSharedPreferences("mom", Context.MODE_PRIVATE);

        // The early return skips creating the views and registering on EventBus, so no lock can be
        // shown.
        if (!hasPreRequisitePerms()) {
            permissionRequired = true;
            stopForeground(true);
            stopSelf();
            return;
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        fullView = new TransparentBlockingView(this);
        lockIcon = new HandGestureImageView(this);
        timerTextView = new TimerTextView(this);
        punishmentContainerView = new PunishmentContainerView(this);

        // The views get their parameters and listeners here, before freez adds them to the window.
        fullView.initParamsAndListeners(windowManager);
        lockIcon.initParamsAndListeners(windowManager);
        // Registering lets the @Subscribe methods receive unlock events; onDestroy unregisters.
        EventBus.getDefault().register(this);

    }

    /**
     * Checks run in order: device admin, then overlay permission, then accessibility. Only the
     * first missing one opens its settings screen. An exception in any check ends in false, so the
     * service does not lock without its prerequisites.
     */
    private boolean hasPreRequisitePerms() {
        try {
            //check if admin active
            if (!isAdminActive()) {
                Intent intent = new Intent(TouchControlService.this, StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return false;
            }
            //check if can draw overlays
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
                return false;
            }

            //check if accessibility service on
            if (!isAccessibilitySettingsOn(this)) {
                Toast.makeText(getApplicationContext(),"Enable Key Lock",Toast.LENGTH_LONG).show();
                Intent settingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
                return false;
            }

        }catch (Exception d){
            d.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (permissionRequired) {
            return START_NOT_STICKY;
        }

        // Posting the foreground notification first satisfies startForegroundService, which
        // BootReceiver uses and which requires startForeground soon after the start.
        runAsForeground("Touch Screen Lock Unlock", "Screen Locked!");
        // Each start command calls freez again and re-adds the views.
        freez();

        // START_STICKY lets the system recreate the service after killing it; the intent is not
        // read, so a null restart intent is harmless.
        return START_STICKY;
    }

    // Determine if Administration has been enabled for this app
    private boolean isAdminActive() {
        // False when the policy service could not be obtained as well as when admin is off.
        return (mDPM != null && mDPM.isAdminActive(mDeviceAdmin));
    }

    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        // Enabled services are stored as "package/class" entries separated by ':', e.g.
        // "com.dm.apps.touchscreenlock/com.dm.apps.touchscreenlock.shake.MyAccessibilityService",
        // so this string is built in that form.
        final String service = getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    // The comparison ignores case; the first matching entry ends the search with
                    // true.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    @Override
    public void onDestroy() {
        Log.d("test","service destroy");
        /** unregister from the EventBus */
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }


    @Subscribe
    public void onUnlockEvent(UnlockEvent event) {
        Log.d(TAG, "touch unlock event");
        unlock();
    }

    @Subscribe
    public void onTimerCompleteEvent(TimerCompleteEvent event) {
        Log.d(TAG, "touch unlock event with timer");
        unlock();
    }
    private void unlock() {
        //enable the Activity component
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, StartActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // Views are removed only if freez added them, so an unlock before any lock skips removal.
        if (isLocked) {

            fullView.removeFromWindow();
            lockIcon.removeFromWindow();
            if (getString(R.string.touch).equals(lockMode)) {
                timerTextView.removeFromWindow();
                ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pendingIntent);
            } else if (getString(R.string.touch_mode).equals(lockMode)) {
                punishmentContainerView.removeFromWindow();
                ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pendingIntent);
            }
        }
        isLocked = false;
        // Clearing the flag stops BootReceiver from restarting the lock after a reboot.
        StoredPreferencesValue.setKeyLocked(StoredPreferencesValue.KEY_LOCKED,false,this);
        //stop blocking the soft keys before stopping
        MyAccessibilityService theService = MyAccessibilityService.getInstance();
        // getInstance returns null when the accessibility service isn't running; then there is
        // nothing to tell.
        if (theService != null) {
            theService.setShouldBlockSoftKeys(false);
        }
        // Removes the ongoing notification before the service stops.
        stopForeground(true);
        stopSelf();
    }

    private void freez() {
        //disable the Activity component
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, StartActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        MyAccessibilityService theService = MyAccessibilityService.getInstance();
        if (theService != null) {
            theService.setShouldBlockSoftKeys(true);
        }
        fullView.addToWindow();
        lockIcon.addToWindow();
        // Set only after the views are added, so unlock removes them only once they are really in
        // the window.
        isLocked = true;
        // save the lock state
        StoredPreferencesValue.setKeyLocked(StoredPreferencesValue.KEY_LOCKED,true,this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported; the service is driven only through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }



    private void runAsForeground(String notiTitle, String notiText){

        builder = new NotificationCompat.Builder(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, StartActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setOngoing(true)
                .setContentTitle(notiTitle)
                .setContentText(notiText)
                .setSmallIcon(R.drawable.ic_lock)
                .setContentIntent(pendingIntent);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the notification is shown only on a registered channel, so the
            // channel is created before startForeground.
            channel_id = "lockNotificationChannel";
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, notiTitle, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription(notiText);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);

            builder.setChannelId(channel_id);

        }

        // The fixed id 10 means repeated calls update the same notification instead of adding new
        // ones. As the foreground notification, stopForeground(true) removes it on unlock.
        startForeground(NOTIFICATION_ID, builder.build());
    }

}
