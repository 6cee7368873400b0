package com.quadaza.mowbly.pack;

import com.quadaza.mowbly.accounts.Account;

/**
 * Manages the packs of the active account and tells its listener about installed packs.
 */
public abstract class PackManager {

    protected PackEventListener listener;
    protected Account account;

    /**
     * The activity attaches itself on every creation; the latest listener replaces the earlier one.
     */
    public void attachListener(PackEventListener listener) {
        this.listener = listener;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * The installed pack whose pages the URL points into, or null.
     */
    public abstract Pack getPackByUrl(String url);

    protected void notifyPackInstalled(Pack pack) {
        if (listener != null) {
            listener.onPackInstalled(pack);
        }
    }
}
