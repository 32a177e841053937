/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. Token refreshes are only logged.
 * For a message, the data payload's "message" text and "AnotherActivity" value are read, and the
 * launcher icon is decoded as the large image. A notification that opens StartActivity with that
 * extra is then posted, unless the FastSave flag REMOVE_ADS is true. Each notification gets a
 * random id from 0 to 999, which is also its PendingIntent request code.
 */
package com.dm.apps.touchscreenlock.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.touchscreenlock.R;
import com.dm.apps.touchscreenlock.StartActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FireBaseMessageService";

    public static final String FIRE_BASE_TOKEN = "fire_base_token";

    Bitmap bitmap;
    String channel_id = "";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "Refreshed token: " + s);
        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String s) {
        // Only logs the token; nothing is sent anywhere.
        Log.d("token", "" + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());
        // The data payload and the notification body are logged only; the posted text comes from
        // the data key "message".
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
        }

        //Check if the message contains a notification
        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }

        //Gets the parameters passed in the notification data
        String messageBody = message.getData().get("message");
        String imageUrl = message.getData().get("image");
        String anotherActivity = message.getData().get("AnotherActivity");

        // Decoded again on every message and kept in the field, overwriting the previous bitmap.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        try {
            // FastSave must be initialised before getInstance. Any exception from here or from
            // sendNotification is caught and logged, so a failed notification does not stop the
            // service.
            FastSave.init(getApplicationContext());
            // When REMOVE_ADS is true no notification is posted at all.
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                sendNotification(messageBody, bitmap, anotherActivity);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Notification:", "App Crash!");
        }

    }

    private void sendNotification(String messageBody, Bitmap image, String anotherActivity) {
        // Set before the builder is made, so the pre-O builder carries the same id that the O+
        // branch registers.
        channel_id = "id_product";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            channel_id = "id_product";
            // Registering a channel whose id already exists does not add a second one, so creating
            // it on every message is harmless.
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, "Product", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Notifications regarding our products");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);

            builder.setChannelId(channel_id);
        }

        Intent intent = new Intent(this, StartActivity.class);
        // CLEAR_TOP brings an existing StartActivity to the top and closes the activities above
        // it, rather than stacking a new copy over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AnotherActivity", anotherActivity);
        // The notification's id is its request code, so each notification keeps its own extras.
        // FLAG_ONE_SHOT lets it fire only once.
        int notificationId = getRandomInteger(1000, 0);
        // With FLAG_UPDATE_CURRENT, if two messages draw the same random id, the later extras
        // replace the earlier ones in the pending intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int icon = getNotificationIcon();

        builder.setLargeIcon(image);
        builder.setSmallIcon(icon);
        builder.setContentTitle(getApplication().getResources().getString(R.string.app_name));
        builder.setContentText(messageBody);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setSound(defaultSoundUri);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId /* ID of notification */, builder.build());
    }

    /**
     * Math.random() is in [0, 1), so the result runs from min to max - 1; with (1000, 0), 0.4567 *
     * 1000 = 456.7 truncates to 456. Note that max comes first.
     */
    public int getRandomInteger(int max, int min) {
        double d = Math.random() * (max - min);
        return (int) d + min;
    }

    /**
     * Lollipop and later get the ic_state_notify drawable; older versions fall back to the
     * launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_state_notify : R.mipmap.ic_launcher;
    }
}
