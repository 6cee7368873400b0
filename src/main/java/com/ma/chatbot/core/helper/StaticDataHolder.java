package com.ma.chatbot.core.helper;

import android.graphics.Bitmap;

/**
 * Static data holding shared between classes.
 */

public class StaticDataHolder {
    /**
     * A single process-wide slot. Each assignment replaces the previous bitmap, which stays
     * referenced until overwritten or set to null.
     */
    public static Bitmap bitmapImageDetails;
}
