/*
 * On each broadcast it makes sure the notification channel exists, builds a tap intent to
 * StartActivity and posts one notification. Subclasses change only getMessage and
 * getNotificationId. That id is used both as the notification id and as the PendingIntent request
 * code, so the morning and evening reminders each replace only their own earlier post and keep
 * separate tap intents.
 */
package com.dm.apps.touchscreenlock.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dm.apps.touchscreenlock.R;
import com.dm.apps.touchscreenlock.StartActivity;

/**
 * Fired by StartActivity's daily 10:00 alarm: posts a reminder that opens StartActivity.
 * EveningReceiver does the same at 18:00.
 */
public class MorningReceiver extends BroadcastReceiver {

    /**
     * Inherited by EveningReceiver, so both reminders share one channel.
     */
    static final String CHANNEL_ID = "daily_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; calling createNotificationChannel again with the
        // same id on later broadcasts does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Daily reminder", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent startIntent = new Intent(context, StartActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context, which has no task;
        // CLEAR_TOP brings an existing StartActivity to the top rather than stacking another one.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request codes 10001 and 10002 keep the two PendingIntents apart even though their
        // intents match; FLAG_UPDATE_CURRENT refreshes one that already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, getNotificationId(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_state_notify)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(getMessage())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(getNotificationId(), builder.build());
    }

    String getMessage() {
        return "Good morning! Lock the touch screen before you hand over your phone.";
    }

    int getNotificationId() {
        return 10001;
    }
}
