/*
 * The callback that PushNotificationManager.onMessage hands each received push message to.
 */
package com.quadaza.mowbly.android.push;

public interface PushNotificationListener {

    void onReceive(InboxMessage inboxMessage);
}
