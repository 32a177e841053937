/*
 * Runs for each broadcast it receives and, only when the stored locked flag is true, restarts
 * TouchControlService as a foreground service. The lock settings are read from the private "mom"
 * preferences, with fallbacks when absent: mode "none", unit "minutes", time "0", consumed -1 and
 * password "1234".
 */
package com.dm.apps.touchscreenlock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dm.apps.touchscreenlock.R;
import com.dm.apps.touchscreenlock.StoredPreferencesValue;
import com.dm.apps.touchscreenlock.services.TouchControlService;

public class BootReceiver extends BroadcastReceiver {
    private SharedPreferences preferences;
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent;

        // Opened on each broadcast; this is the same "mom" file that TouchControlService opens.
        preferences = context.getSharedPreferences("mom", Context.MODE_PRIVATE);
        boolean isLocked = StoredPreferencesValue.getKeyLocked(StoredPreferencesValue.KEY_LOCKED, context);
        if (isLocked) {
            Log.d("test","boot");
            startServiceIntent = new Intent(context, TouchControlService.class);
            startServiceIntent.putExtra(context.getString(R.string.extra_lock_mode), preferences.getString("keyMode", "none"));
            startServiceIntent.putExtra(context.getString(R.string.extra_timer_unit), preferences.getString("timerUnit", "minutes"));
            // Integer.valueOf parses the stored string; the default "0" gives 0, and a non-numeric
            // stored value throws NumberFormatException.
            startServiceIntent.putExtra(context.getString(R.string.extra_timer_hour), Integer.valueOf(preferences.getString("unlockTime", "0")));
            startServiceIntent.putExtra(context.getString(R.string.extra_timer_minute), Integer.valueOf(preferences.getString("unlockTime", "0")));
            // The value is -1 when no consumed time was ever stored.
            startServiceIntent.putExtra(context.getString(R.string.extra_time_consumed), preferences.getLong("timeConsumed", -1));
            startServiceIntent.putExtra(context.getString(R.string.extra_password), preferences.getString("keyPassword", "1234"));
            // From O on a receiver may not start a background service, so the service is started
            // as a foreground one; it posts its notification in onStartCommand.
            ContextCompat.startForegroundService(context, startServiceIntent);
        }
    }
}
