package com.quadaza.mowbly.android.gcm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.push.InboxMessage;
import com.quadaza.mowbly.android.service.SystemService;
import com.quadaza.mowbly.enterprise.R;

import java.io.File;

/**
 * Takes the push broadcast (action R.string.intent_PUSH_NOTIFICATION, the push data as the
 * bundle "data"). A push of type "wipe" wipes the accounts' data; any other push goes to the
 * push notification manager as an inbox message.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    public static final String DATA = "data";
    public static final String TYPE = "type";
    public static final String TYPE_WIPE_DATA = "wipe";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra(DATA);
        if (bundle == null) {
            return;
        }
        if (TYPE_WIPE_DATA.equals(bundle.getString(TYPE))) {
            performWipeAction(context, bundle);
        } else {
            EnterpriseMowbly.getPushNotificationManager().onMessage(new InboxMessage(bundle));
        }
    }

    /**
     * Removes the app's accounts, its databases and its files, then calls onWipeDataComplete.
     */
    protected void performWipeAction(Context context, Bundle bundle) {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(context.getString(R.string.account_type))) {
            accountManager.removeAccountExplicitly(account);
        }
        for (String database : context.databaseList()) {
            context.deleteDatabase(database);
        }
        File[] files = context.getFilesDir().listFiles();
        for (File file : files == null ? new File[0] : files) {
            SystemService.delete(file);
        }
        onWipeDataComplete();
    }

    protected void onWipeDataComplete() {
    }
}
