/*
 * Starts ShakeIntentService as a plain started service for each broadcast this receiver gets,
 * logging each one.
 */
package com.dm.apps.touchscreenlock.shake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Broadcast Receiver class which starts ShakeIntentService.
 *
 */

public class ShakeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("ShakeBroadcastReceiver ", "ShakeBroadcastReceiver");

        // From O on, a background app may not use startService, so the foreground variant is used
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, new Intent(context, ShakeIntentService.class));
        } else {
            context.startService(new Intent(context, ShakeIntentService.class));
        }
    }

}
