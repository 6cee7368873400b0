package com.quadaza.mowbly.android.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands Android the authenticator of the app's account type (declared in the manifest).
 */
public class AuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
