package com.quadaza.mowbly.android.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device helpers.
 */
public class AndroidUtils {

    /**
     * The device's ANDROID_ID, stable for the app on this device; "" when the device gives none.
     */
    public String getDeviceUniqueIdentifier(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
