/*
 * Turns incoming push messages into tray notifications that open the page activity.
 * onMessageReceived reads the data payload. When it carries both a message text and a message id,
 * receipt is reported to NeolaneUtil, and the method shows a big-picture notification if an "img"
 * URL downloads to a bitmap, or a text notification otherwise. Both styles put the message id,
 * delivery id, link and link type into the activity's extras. A message lacking those keys but
 * holding a notification payload gets a plain notification of its body. Text notifications share
 * notification id 0 and the picture one uses id 1, so each kind replaces its own predecessor.
 */
package com.peldalin.simplysave.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peldalin.simplysave.R;
import com.peldalin.simplysave.SimplySaveCustomEnterprisePageActivity;
import com.peldalin.simplysave.rmfcustom.util.Constants;
import com.peldalin.simplysave.util.NeolaneUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    private static final String TAG = "MyFirebaseMsgService";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // getData gives an empty map for a message with no data payload, so every lookup below is
        // then null and only the notification branch can run.
        Map<String,String> data = remoteMessage.getData();
        Log.e("payload data",data.toString());

        String messageId = data.get(Constants.ADOBE_PUSH_MESSAGEID);
        String deliveryId = data.get(Constants.ADOBE_PUSH_DELIVERYID);

        String messageTitle = data.get(Constants.ADOBE_PUSH_TITLE);
        String messageMsg = data.get(Constants.ADOBE_PUSH_MESG);

        String ctalink = data.get(Constants.ADOBE_PUSH_CTALINK);
        String dldType = data.get(Constants.ADOBE_PUSH_CTATYPE);

        // This key has no entry in Constants; an absent or empty value skips the download.
        String gifImageURL = data.get("img");

        // Title, delivery id, link and type may each be null here; for example,
        // {"msg":"Hi","_mId":"7"} alone passes and shows a notification without a title.
        if(messageMsg != null && messageId != null ) {

            // Receipt is reported before the image is fetched, so it is sent whichever
            // notification style follows.
            NeolaneUtil.notifyReceive(messageId, deliveryId);

            if (!TextUtils.isEmpty(gifImageURL)) {
                // The download runs on the calling thread, so the notification waits for it. A
                // null bitmap, from an IOException or undecodable bytes, falls back to the text
                // notification.
                Bitmap bmpGifImage = getBitmapFromURL(gifImageURL);
                if(bmpGifImage != null) {
                    sendAdobeBigPictureStyleNotification(bmpGifImage, messageTitle, messageMsg, messageId, deliveryId, ctalink, dldType);
                }else{
                    sendNotification(messageMsg, messageId, deliveryId, messageTitle, ctalink, dldType);
                }
            } else {
                sendNotification(messageMsg, messageId, deliveryId, messageTitle, ctalink, dldType);
            }
        }else if (remoteMessage.getNotification() != null) {
            // Reached only when the data gate fails; the body is shown with a fixed title and no
            // push extras.
            sendNotification(remoteMessage.getNotification().getBody());
        }


        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            handleNow();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }


    /**
     * A new token is registered by the token-refresh service, started as firebase-iid started it.
     */
    @Override
    public void onNewToken(String token) {
        // setPackage makes the intent explicit; startService throws IllegalArgumentException for
        // an implicit intent on Android 5.0 and later.
        startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(getPackageName()));
    }

    /**
     * Handle time allotted to BroadcastReceivers.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and display notification (notification tray) of a push message.
     *
     * @param messageBody push message body received.
     */
    private void sendNotification(String messageBody, String gcmMessageId, String deliveryId, String messageTitle, String ctalink, String dldType) {
        // "" + deliveryId turns a null delivery id into the text "null". The message id needs no
        // such guard, since the caller has checked it is not null.
        Log.e("deliveryId-service", ""+deliveryId);
        Log.e("messageId-service",gcmMessageId);

        Intent intent = new Intent(this, SimplySaveCustomEnterprisePageActivity.class);

        // The opened activity reads these push keys; the link type is added only when present.
        intent.putExtra(Constants.ADOBE_PUSH_DELIVERYID, deliveryId);
        intent.putExtra(Constants.ADOBE_PUSH_MESSAGEID, gcmMessageId);
        intent.putExtra(Constants.ADOBE_PUSH_CTALINK,ctalink);

        if(dldType != null)
        {
            intent.putExtra(Constants.ADOBE_PUSH_CTATYPE,dldType);
        }

        // NEW_TASK is needed to start an activity from a service context. With CLEAR_TOP, if the
        // activity is already in the task, the activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the tap fire only once; FLAG_UPDATE_CURRENT gives it this push's
        // extras while an earlier push's tap is still pending.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Channel "SS" is created below only on O and later, where notify needs it. Creating an
        // existing id again makes no second channel, and earlier versions ignore the channel id.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"SS")
                .setSmallIcon(R.drawable.pushsmallicon)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("SS", "Simply Save", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.

            notificationManager.createNotificationChannel(mChannel);
        }
        // Fixed id 0, so a newer text push replaces the one already in the tray instead of
        // stacking beside it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Fallback for a message with only a notification payload: no extras reach the activity, the
     * title is fixed and the channel is "Test".
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, SimplySaveCustomEnterprisePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code 0 and the component match the data-driven text notification, so both
        // resolve to one PendingIntent. FLAG_UPDATE_CURRENT then replaces its extras with this
        // intent's empty set.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String CHANNEL_ID = "Test";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.pushsmallicon)
                .setContentTitle("Simply Save")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);



        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.

            notificationManager.createNotificationChannel(mChannel);
        }
        // Id 0 is shared with the other text notification, so each replaces the other.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void sendAdobeBigPictureStyleNotification(Bitmap bigPictureImage, String messageTitle ,String messageMsg,String messageId,String deliveryId,String ctalink,String dldType )
    {
        // The builder gets channel "RMF" here and is finished inside showBigNotification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"RMF");
        Intent intent = new Intent(MyFirebaseMessagingService.this, SimplySaveCustomEnterprisePageActivity.class);
        intent.putExtra(Constants.ADOBE_PUSH_DELIVERYID, deliveryId);
        intent.putExtra(Constants.ADOBE_PUSH_MESSAGEID, messageId);
        intent.putExtra(Constants.ADOBE_PUSH_CTALINK,ctalink);
        if(dldType != null)
        {intent.putExtra(Constants.ADOBE_PUSH_CTATYPE,dldType);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1, as its notification id: it shows beside a text push (id 0) and keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On O and above the builder's channel "RMF" must exist before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel("RMF", "Simply Save", NotificationManager.IMPORTANCE_DEFAULT));
        }

        //Big Picture Style
        showBigNotification(MyFirebaseMessagingService.this, bigPictureImage,builder, R.drawable.pushsmallicon ,messageTitle, messageMsg ,
                pendingIntent,defaultSoundUri);


    }

    /**
     * Builds and posts the picture notification. NID serves as the small icon and, decoded from
     * resources, as the large icon; title and message fill both the collapsed and the expanded
     * views.
     */
    public void showBigNotification(Context mContext, Bitmap image,NotificationCompat.Builder mNotifyBuilder,int NID,String title,String message ,PendingIntent resultPendingIntent, Uri uriAlarm)
    {
        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.setBigContentTitle(title);
        // Html.fromHtml strips markup for the expanded summary only, so "<b>Hi</b>" shows as "Hi"
        // there while setContentText keeps the raw string.
        notiStyle.setSummaryText(Html.fromHtml(message).toString());
        notiStyle.bigPicture(image);

        Notification mNotification = mNotifyBuilder
                .setSmallIcon(NID)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)

                .setContentIntent(resultPendingIntent)
                .setSound(uriAlarm)
                .setStyle(notiStyle)
                .setSmallIcon(NID)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), NID))
                .setContentText(message)
                .build();
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // A later picture push reuses this id and replaces the picture notification already shown.
        int MID = 1;
        mNotificationManager.notify(MID, mNotification);

    }


    //to get bitmap of image from the url
    public  Bitmap getBitmapFromURL(String src) {
        // Returns null on any IOException. That covers a malformed URL, since
        // MalformedURLException is one, and an HTTP error status, where getInputStream throws.
        // decodeStream itself returns null for bytes it cannot decode.
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
