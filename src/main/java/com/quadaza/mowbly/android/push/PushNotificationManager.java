package com.quadaza.mowbly.android.push;

/**
 * Hands received push messages to the listener, the open page activity.
 */
public class PushNotificationManager {

    private PushNotificationListener listener;

    public void setPushNotificationListener(PushNotificationListener listener) {
        this.listener = listener;
    }

    /**
     * Gives the message to the listener; false when there is none.
     */
    public boolean onMessage(InboxMessage message) {
        PushNotificationListener current = listener;
        if (current == null) {
            return false;
        }
        current.onReceive(message);
        return true;
    }
}
