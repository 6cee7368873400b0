package com.quadaza.mowbly.android.service;

import android.content.Context;

import com.quadaza.mowbly.android.accounts.UserAccount;

/**
 * The app's settings service.
 */
public class CustomEnterprisePreferenceService extends EnterprisePreferenceService {

    public static final String FIRST_TIME = "firstTime_";

    public CustomEnterprisePreferenceService(Context context) {
        super(context);
    }

    /**
     * Marks the account as starting for the first time again (after an app update).
     */
    public void resetAccountFirstTime(UserAccount account) {
        getDefaultPreferences().edit().putBoolean(FIRST_TIME + account.getUsername(), true).apply();
    }
}
