/*
 * Opens a private SharedPreferences file under a fixed name and wraps string access to it. Reads
 * of absent keys yield "", and writes use commit(), so they reach storage before returning.
 */
package com.ma.chatbot.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class MahindraChatbotSharedPref {

    private static final String TAG = MahindraChatbotSharedPref.class.getSimpleName();
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    public MahindraChatbotSharedPref(Context context) {
        this.mContext = context;
        mSharedPreferences = mContext.getSharedPreferences("BIGBASKET_CHATBOT", Context.MODE_PRIVATE);
    }

    private void setString(String key, String val) {
        mSharedPreferences.edit().putString(key, val).commit();
    }

    private String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }
}
