package com.quadaza.mowbly.android.accounts;

/**
 * Told by the {@link UserAccountManager} when the app's accounts change.
 */
public interface AccountActivityListener {

    void onAccountAdded(UserAccount account);

    void onAccountUpdated(UserAccount account);

    /**
     * @param isCurrentAccountDeleted whether the deleted account was the active one
     */
    void onAccountDeleted(UserAccount deletedAccount, boolean isCurrentAccountDeleted);

    /**
     * @param oldAccount the account active before, null when none was
     */
    void onSetActiveAccount(UserAccount oldAccount, UserAccount newAccount);
}
