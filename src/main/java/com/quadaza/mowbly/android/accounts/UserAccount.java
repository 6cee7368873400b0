package com.quadaza.mowbly.android.accounts;

import com.quadaza.mowbly.accounts.Account;

/**
 * A user of the app: an Android account of the app's type. Its details are read from the
 * account's user data when the manager hands it out.
 */
public class UserAccount implements Account {

    /** The token type the app's accounts authenticate with. */
    public static final String AUTH_TOKEN_TYPE = "authtoken";
    /** User data keys. */
    public static final String KEY_BLOCKED = "blocked";
    public static final String KEY_PIN_INFO = "pinInfo";
    public static final String KEY_PIN_ATTEMPTS = "pinAttempts";

    private final String username;
    private final String password;
    private final boolean blocked;
    private final String pinInfo;
    private final int pinAttempts;
    private boolean newAccount;

    public UserAccount(String username, String password, boolean blocked, String pinInfo, int pinAttempts) {
        this.username = username;
        this.password = password;
        this.blocked = blocked;
        this.pinInfo = pinInfo;
        this.pinAttempts = pinAttempts;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * True when the account is blocked and may not open its home page.
     */
    public boolean getStatus() {
        return blocked;
    }

    public void setNewAccount(boolean newAccount) {
        this.newAccount = newAccount;
    }

    /**
     * The account's PIN settings as text; "null" when it has none.
     */
    public String getPinInfoString() {
        return String.valueOf(pinInfo);
    }

    /**
     * The failed PIN entries so far.
     */
    public int getPinAttempts() {
        return pinAttempts;
    }

    @Override
    public String toString() {
        return username;
    }
}
