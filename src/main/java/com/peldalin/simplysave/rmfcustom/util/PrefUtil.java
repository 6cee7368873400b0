/*
 * Keeps one string of logged-in user data in a private SharedPreferences file. apply updates
 * memory at once and writes to disk later, so a read right after a store already sees the value.
 * getLoggedinUserName returns null until a value is stored and after clearAllPref, which empties
 * every key in that file.
 */
package com.peldalin.simplysave.rmfcustom.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    private static final String PREF_NAME = "PREF_NAME_SIMPLY_SAVE";
    private static final String PREF_USER_DETAILS = "PREF_USER_DETAILS";

    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void storeLoggedinUserName(Context context, String userdata) {

        getPref(context).edit()
                .putString(PREF_USER_DETAILS, userdata)
                .apply();
    }

    public static String getLoggedinUserName(Context context) {

        return getPref(context).getString(PREF_USER_DETAILS, null);
    }

    public static void clearAllPref(Context context) {

        getPref(context).edit().clear().apply();
    }

}
