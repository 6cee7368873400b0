package com.quadaza.mowbly.android.service;

import android.content.Context;

/**
 * Settings of the enterprise framework: the active account and whether the app was opened from a
 * notification before a page was open to be told.
 */
public class EnterprisePreferenceService extends PreferenceService {

    private static final String OPENED_FROM_NOTIFICATION = "openedFromNotification";
    private static final String ACTIVE_ACCOUNT = "activeAccount";

    public EnterprisePreferenceService(Context context) {
        super(context);
    }

    public void setOpenedFromNotification() {
        getDefaultPreferences().edit().putBoolean(OPENED_FROM_NOTIFICATION, true).apply();
    }

    /**
     * Whether the app was opened from a notification since the last call; clears the mark.
     */
    public boolean takeOpenedFromNotification() {
        boolean opened = getDefaultPreferences().getBoolean(OPENED_FROM_NOTIFICATION, false);
        if (opened) {
            getDefaultPreferences().edit().remove(OPENED_FROM_NOTIFICATION).apply();
        }
        return opened;
    }

    public String getActiveAccountName() {
        return getDefaultPreferences().getString(ACTIVE_ACCOUNT, null);
    }

    public void setActiveAccountName(String username) {
        getDefaultPreferences().edit().putString(ACTIVE_ACCOUNT, username).apply();
    }
}
