package com.quadaza.mowbly.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.quadaza.mowbly.system.System;

/**
 * The framework's settings, kept in the app's default shared preferences.
 */
public class PreferenceService {

    private static final String VERSION_CODE = "versionCode";
    private static final String OLD_VERSION_CODE = "old_versionCode";
    private static final String SYSTEM = "system";

    protected final Context context;

    public PreferenceService(Context context) {
        this.context = context.getApplicationContext();
    }

    public SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The app version code seen at the last start; 0 before the first start.
     */
    public int getVersionCode() {
        return getDefaultPreferences().getInt(VERSION_CODE, 0);
    }

    public void setVersionCode(int versionCode) {
        getDefaultPreferences().edit().putInt(VERSION_CODE, versionCode).apply();
    }

    public void setOld_versionCode(int oldVersionCode) {
        getDefaultPreferences().edit().putInt(OLD_VERSION_CODE, oldVersionCode).apply();
    }

    /**
     * The stored record of the installed system, or null when none was stored.
     */
    public System getSystem() {
        String json = getDefaultPreferences().getString(SYSTEM, null);
        return json == null ? null : new Gson().fromJson(json, System.class);
    }

    public void setSystem(System system) {
        getDefaultPreferences().edit().putString(SYSTEM, new Gson().toJson(system)).apply();
    }
}
