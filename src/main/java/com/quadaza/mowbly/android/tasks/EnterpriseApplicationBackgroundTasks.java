package com.quadaza.mowbly.android.tasks;

import android.content.SharedPreferences;

import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.service.CustomEnterprisePackManager;
import com.quadaza.mowbly.android.service.CustomEnterprisePreferenceService;

import java.util.Map;

/**
 * The tasks run when accounts went away: what the app kept for accounts that no longer exist
 * (their installed-pack records and first-time marks) is removed.
 */
public class EnterpriseApplicationBackgroundTasks implements Runnable {

    @Override
    public void run() {
        SharedPreferences preferences = EnterpriseMowbly.getPreferenceService().getDefaultPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            for (String prefix : new String[]{CustomEnterprisePackManager.INSTALLED, CustomEnterprisePreferenceService.FIRST_TIME}) {
                if (key.startsWith(prefix) && EnterpriseMowbly.getUserAccountManager()
                        .getNativeAccountByName(key.substring(prefix.length())) == null) {
                    editor.remove(key);
                }
            }
        }
        editor.apply();
    }
}
