package com.dm.apps.touchscreenlock.firebase;

/**
 * Fired by StartActivity's daily 18:00 alarm: the same reminder as MorningReceiver, with its own
 * text and id.
 */
public class EveningReceiver extends MorningReceiver {

    @Override
    String getMessage() {
        return "Good evening! Lock the touch screen while your kids watch videos.";
    }

    @Override
    int getNotificationId() {
        return 10002;
    }
}
