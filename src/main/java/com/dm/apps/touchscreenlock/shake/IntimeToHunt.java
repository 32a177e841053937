package com.dm.apps.touchscreenlock.shake;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * Service that keeps a ShakeBroadcast receiver registered for screen on and off broadcasts, and
 * stores the "on" extra it is started with.
 */
public class IntimeToHunt extends Service {
    BroadcastReceiver nReceiver;

    public static final String KEY_LOCKED = "isLocked";
    boolean isLocked;

    private SharedPreferences preferences;


    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        nReceiver = new ShakeBroadcast();
        registerReceiver(nReceiver, filter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int extrasOn = 0;
        try {
            // A missing "on" key yields 0. A null intent or missing extras throws, and the catch
            // swallows it, so nothing is stored.
            extrasOn = intent.getExtras().getInt("on");
            savingScreenOnOrOff(extrasOn);
        } catch (Exception e) {
        }

        // START_STICKY lets the system recreate the service with a null intent, which the catch
        // above absorbs.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nReceiver !=null){
            nReceiver = null;
        }
    }

    /**
     * Writes under "kute" in the "onoroff" file; commit blocks until the write finishes.
     */
    public void savingScreenOnOrOff(int kute) {
        SharedPreferences.Editor sharedPreferences = getSharedPreferences("onoroff", 0).edit();
        sharedPreferences.putInt("kute", kute);
        sharedPreferences.commit();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
