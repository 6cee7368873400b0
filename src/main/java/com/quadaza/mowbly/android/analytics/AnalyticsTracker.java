/*
 * Writes one info log line for each login or page exit under the Analytics tag; a missing account
 * shows as "null" where the username would be.
 */
package com.quadaza.mowbly.android.analytics;

import com.quadaza.mowbly.android.accounts.UserAccount;
import com.quadaza.mowbly.android.page.EnterprisePage;
import com.quadaza.mowbly.log.Logger;

/**
 * Records the users' account logins and page exits in the log.
 */
public class AnalyticsTracker {

    private static final String TAG = "Analytics";
    private static final Logger logger = Logger.getLogger();

    public void trackAccountLogin(UserAccount account) {
        logger.info(TAG, "Login: " + (account == null ? null : account.getUsername()));
    }

    public void trackPageExits(UserAccount account, EnterprisePage page) {
        // The username follows the page name in parentheses, e.g. "Page exit: home (null)" when
        // there is no account.
        logger.info(TAG, "Page exit: " + page.getName() + " (" + (account == null ? null : account.getUsername()) + ")");
    }
}
