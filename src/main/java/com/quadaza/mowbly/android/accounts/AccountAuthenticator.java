/*
 * Answers Android's AccountManager for the app's account type, keeping no state beyond the
 * context. Signing in goes through the app's own launch intent, which carries the caller's
 * response so the opened page can reply later. Tokens come first from AccountManager's cache;
 * after that, the presence of a stored password decides between issuing a new token and asking for
 * sign-in.
 */
package com.quadaza.mowbly.android.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * The authenticator of the app's account type. Signing in happens on the app's add-account page,
 * so adding an account, or a token for an account that never signed in, answers with the intent
 * that opens the app; an account that signed in (its password is stored) gets a fresh token.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    private Bundle signInIntent(AccountAuthenticatorResponse response) {
        // This is null when the package declares no launcher activity, and the bundle then carries
        // a null intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // Lets the opened page report the outcome back to the AccountManager caller.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        }
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return signInIntent(response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        AccountManager accountManager = AccountManager.get(context);
        String token = accountManager.peekAuthToken(account, authTokenType);
        // For example, with no cached token and getPassword returning null, the caller gets
        // KEY_INTENT to open the app instead of a token.
        if (token == null && accountManager.getPassword(account) == null) {
            return signInIntent(response);
        }
        if (token == null) {
            // signed in before: the stored credentials get a fresh token
            token = UUID.randomUUID().toString();
        }
        // The reply carries the account name and type along with the token, which are the keys
        // AccountManager reads from a successful getAuthToken.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Every request to edit properties ends in this exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // No credentials are checked, and null is returned for every request.
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type itself serves as its label.
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return signInIntent(response);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query answers false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
