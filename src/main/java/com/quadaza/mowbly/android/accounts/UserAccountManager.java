package com.quadaza.mowbly.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quadaza.mowbly.android.service.EnterprisePreferenceService;
import com.quadaza.mowbly.enterprise.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's users: the Android accounts of type R.string.account_type. One of them is active;
 * its name is kept in the preferences (a single account is active without being chosen). The
 * listener hears of accounts added and deleted in Android's AccountManager and of the active
 * account changing.
 */
public class UserAccountManager implements OnAccountsUpdateListener {

    private final Context context;
    private final AccountManager accountManager;
    private final EnterprisePreferenceService preferences;
    private final String accountType;
    private final Set<String> knownAccounts = new HashSet<>();
    private AccountActivityListener listener;

    public UserAccountManager(Context context, EnterprisePreferenceService preferences) {
        this.context = context.getApplicationContext();
        this.accountManager = AccountManager.get(this.context);
        this.preferences = preferences;
        this.accountType = this.context.getString(R.string.account_type);
        for (Account account : accountManager.getAccountsByType(accountType)) {
            knownAccounts.add(account.name);
        }
        accountManager.addOnAccountsUpdatedListener(this, new Handler(Looper.getMainLooper()), false);
    }

    /**
     * The page activity attaches itself on every creation; the latest listener replaces the
     * earlier one.
     */
    public void attachListener(AccountActivityListener listener) {
        this.listener = listener;
    }

    public List<UserAccount> getAccounts() {
        List<UserAccount> accounts = new ArrayList<>();
        for (Account account : accountManager.getAccountsByType(accountType)) {
            accounts.add(toUserAccount(account));
        }
        return accounts;
    }

    /**
     * The active account; with no stored choice, the only account when there is exactly one;
     * else null.
     */
    public UserAccount getActiveAccount() {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        Account active = getNativeAccountByName(preferences.getActiveAccountName());
        if (active != null) {
            return toUserAccount(active);
        }
        if (accounts.length == 1) {
            preferences.setActiveAccountName(accounts[0].name);
            return toUserAccount(accounts[0]);
        }
        return null;
    }

    /**
     * Makes the account the active one and tells the listener.
     */
    public void setActiveAccount(UserAccount account) {
        Account oldAccount = getNativeAccountByName(preferences.getActiveAccountName());
        UserAccount old = oldAccount == null ? null : toUserAccount(oldAccount);
        preferences.setActiveAccountName(account.getUsername());
        if (listener != null) {
            listener.onSetActiveAccount(old, account);
        }
    }

    public Account getNativeAccountByName(String name) {
        for (Account account : accountManager.getAccountsByType(accountType)) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Asks Android for the account's auth token; the result holds it, or an intent to sign in.
     */
    public void getNativeAuthToken(UserAccount account, AccountManagerCallback<Bundle> callback) {
        accountManager.getAuthToken(getNativeAccountByName(account.getUsername()), UserAccount.AUTH_TOKEN_TYPE,
                null, false, callback, null);
    }

    /**
     * Asks Android to add an account of the app's type (the app's authenticator answers).
     */
    public void addNativeAccount(AccountManagerCallback<Bundle> callback) {
        accountManager.addAccount(accountType, UserAccount.AUTH_TOKEN_TYPE, null, null, null, callback, null);
    }

    @Override
    public void onAccountsUpdated(Account[] all) {
        Set<String> current = new HashSet<>();
        for (Account account : accountManager.getAccountsByType(accountType)) {
            current.add(account.name);
        }
        String activeName = preferences.getActiveAccountName();
        for (String name : new ArrayList<>(knownAccounts)) {
            if (!current.contains(name)) {
                knownAccounts.remove(name);
                boolean wasActive = name.equals(activeName);
                if (wasActive) {
                    preferences.setActiveAccountName(null);
                }
                if (listener != null) {
                    listener.onAccountDeleted(new UserAccount(name, null, false, null, 0), wasActive);
                }
            }
        }
        for (String name : current) {
            if (knownAccounts.add(name)) {
                UserAccount added = toUserAccount(getNativeAccountByName(name));
                if (listener != null) {
                    listener.onAccountAdded(added);
                }
                if (preferences.getActiveAccountName() == null) {
                    setActiveAccount(added);
                }
            }
        }
    }

    private UserAccount toUserAccount(Account account) {
        String attempts = accountManager.getUserData(account, UserAccount.KEY_PIN_ATTEMPTS);
        return new UserAccount(account.name, accountManager.getPassword(account),
                Boolean.parseBoolean(accountManager.getUserData(account, UserAccount.KEY_BLOCKED)),
                accountManager.getUserData(account, UserAccount.KEY_PIN_INFO),
                attempts == null ? 0 : Integer.parseInt(attempts));
    }
}
