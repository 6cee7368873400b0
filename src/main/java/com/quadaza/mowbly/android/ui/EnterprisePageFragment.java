package com.quadaza.mowbly.android.ui;

import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.push.InboxMessage;
import com.quadaza.mowbly.android.service.EnterprisePreferenceService;
import com.quadaza.mowbly.pack.Pack;

/**
 * A page fragment of the enterprise framework: its page may belong to a pack, and it tells its
 * page when the app was opened from a notification before any page was open.
 */
public class EnterprisePageFragment extends PageFragment {

    @Override
    public void onResume() {
        super.onResume();
        EnterprisePreferenceService preferences = (EnterprisePreferenceService) EnterpriseMowbly.getPreferenceService();
        PageView pageView = getPageView();
        if (pageView != null && preferences.takeOpenedFromNotification()) {
            pageView.loadJavascript("__mowbly__._onOpenFromNotification();");
        }
    }

    /**
     * Hands a push message to the page's inbox.
     *
     * @param isHome whether this is the home page (which gets the messages of every pack)
     */
    public void onPushNotificationReceived(InboxMessage inboxMessage, boolean isHome) {
        PageView pageView = getPageView();
        if (pageView != null) {
            pageView.loadJavascript("__mowbly__._onPushNotificationReceived(" + inboxMessage.toJson() + "," + isHome + ");");
        }
    }

    /**
     * The installed pack this page belongs to, or null for a page of the system.
     */
    public Pack getPack() {
        return EnterpriseMowbly.getPackManager().getPackByUrl(getPage().getUrl());
    }
}
