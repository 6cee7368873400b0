/*
 * Base class for preference stores that wraps one private SharedPreferences file, named by the
 * constructor key, and gives subclasses string and long accessors. Each write opens an editor and
 * commits synchronously, so the value is on disk when the call returns.
 */
package com.ma.chatbot.core.persistence.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BaseSharedPreference {

    private static final String TAG = BaseSharedPreference.class.getSimpleName();

    protected SharedPreferences mSharedPref;

    public BaseSharedPreference(Context context, String key) {
        mSharedPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    protected void clearData() {
        mSharedPref.edit().clear().commit();
    }

    protected void putString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    protected String getString(String key) {
        // A missing key reads as null.
        return (mSharedPref.getString(key, null));
    }

    protected void putLong(String key, Long value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    protected Long getLong(String key){
        // A missing key reads as 0, so an unset value looks the same as zero.
        return (mSharedPref.getLong(key,0));
    }
}
