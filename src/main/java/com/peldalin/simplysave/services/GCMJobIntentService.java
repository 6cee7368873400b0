/*
 * Handles messaging intents as queued background work. enqueueWork places an intent in the
 * JobIntentService queue under a fixed job id, and onHandleWork asks GoogleCloudMessaging for its
 * type. Only ordinary messages go further: their extras are wrapped under "data" in an ordered
 * broadcast whose action comes from a string resource. Send-error and deleted notices are dropped.
 */
package com.peldalin.simplysave.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;

import androidx.annotation.NonNull;

import com.quadaza.mowbly.android.Intents;
import com.quadaza.mowbly.android.gcm.GcmBroadcastReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMJobIntentService extends JobIntentService {
        /**
         * JobIntentService expects the same job id for every enqueue of one service class, so this
         * value must stay fixed.
         */
        static final int SERVICE_JOB_ID = 50;

        public static void enqueueWork(Context context, Intent work) {
            enqueueWork(context, GCMJobIntentService.class, SERVICE_JOB_ID, work);
        }

        @Override
        protected void onHandleWork(@NonNull Intent intent) {
            onHandleIntent(intent);
        }

    private void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle

            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

            // The getMessageType() intent parameter must be the intent you received

            // in your BroadcastReceiver.

            String messageType = gcm.getMessageType(intent);


            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

                // nothing

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

                // nothing

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // a notification received from GCM

                onNotificationMessage(extras);

            }

        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.

        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }



    protected void onNotificationMessage(Bundle extras) {

        Intent notificationIntent = new Intent(Intents.getIntentString(getApplicationContext(),

                com.quadaza.mowbly.enterprise.R.string.intent_PUSH_NOTIFICATION));

        notificationIntent.putExtra("data", extras);

        // An ordered broadcast reaches receivers one at a time in priority order, and any of them
        // can abort it before lower ones see it. The null permission lets any receiver of the
        // action get it.
        sendOrderedBroadcast(notificationIntent, null);

    }
}
