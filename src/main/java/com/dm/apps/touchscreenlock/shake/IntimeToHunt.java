/*
 * Runs a foreground service that listens for the screen turning on and off and stores which event
 * came last. onCreate registers a ShakeBroadcast receiver. Each screen event makes that receiver
 * start this same service again, which reaches onStartCommand. onStartCommand writes 1 for screen
 * on and 0 for screen off into the "onoroff" preferences under "kute". onDestroy unregisters the
 * receiver.
 */
package com.dm.apps.touchscreenlock.shake;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dm.apps.touchscreenlock.R;

public class IntimeToHunt extends Service {
    BroadcastReceiver nReceiver;

    public static final String KEY_LOCKED = "isLocked";
    boolean isLocked;

    private SharedPreferences preferences;


    @Override
    public void onCreate() {
        super.onCreate();

        // Screen on and off broadcasts reach only receivers registered in code, so the receiver is
        // registered here for as long as the service lives.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        nReceiver = new ShakeBroadcast();
        registerReceiver(nReceiver, filter);

        // ShakeBroadcast starts this service with startForegroundService, so from O on it has to
        // go foreground, or the system stops the app. Once foreground, later starts need nothing more.
        // The channel is the lock notification's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    "lockNotificationChannel", "Touch Screen Lock Unlock", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Id 11 names this notification; a foreground notification id must not be 0.
        startForeground(11, new NotificationCompat.Builder(this, "lockNotificationChannel")
                .setContentTitle("Touch Screen Lock Unlock")
                .setContentText("Shake lock is on")
                .setSmallIcon(R.drawable.ic_lock)
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int extrasOn = 0;
        try {
            // ShakeBroadcast sets "on" to 1 for screen on but puts "off" for screen off, so the
            // missing "on" key then reads as 0. A null intent or null extras throws and is caught,
            // which leaves the stored value unchanged.
            extrasOn = intent.getExtras().getInt("on");
            savingScreenOnOrOff(extrasOn);
        } catch (Exception e) {
        }

        // The system recreates the service after killing it and calls this method again with a
        // null intent.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nReceiver !=null){
            unregisterReceiver(nReceiver);
            nReceiver = null;
        }
    }

    public void savingScreenOnOrOff(int screenOn) {
        SharedPreferences.Editor editor = getSharedPreferences("onoroff", MODE_PRIVATE).edit();
        editor.putInt("kute", screenOn);
        editor.commit();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
