package com.ma.chatbot.core.speech;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Helpers for devices without a usable speech recognizer.
 */
public class SpeechUtil {

    private static final String GOOGLE_APP_PACKAGE = "com.google.android.googlequicksearchbox";

    /**
     * Opens the Google app's store page (which brings the recognition service), in the store app
     * when there is one, else in the browser.
     */
    public static void redirectUserToGoogleAppOnPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_APP_PACKAGE))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + GOOGLE_APP_PACKAGE));
            context.startActivity(intent);
        }
    }
}
