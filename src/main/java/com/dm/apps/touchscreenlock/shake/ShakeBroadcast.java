/*
 * Turns screen on and off broadcasts into starts of IntimeToHunt; screen on is marked with the
 * extra "on" set to 1.
 */
package com.dm.apps.touchscreenlock.shake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Broadcast Receiver class which passes screen on/off events to IntimeToHunt.
 *
 */

public class ShakeBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Intent intentForeground = new Intent(context, IntimeToHunt.class);
            // IntimeToHunt reads only "on", which is missing here and so reads as 0.
            intentForeground.putExtra("off",0);
            ContextCompat.startForegroundService(context, intentForeground);

        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {

            Intent intentForeground = new Intent(context, IntimeToHunt.class);
            intentForeground.putExtra("on",1);
            ContextCompat.startForegroundService(context, intentForeground);

        }

    }

}
