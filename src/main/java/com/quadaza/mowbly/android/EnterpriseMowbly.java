package com.quadaza.mowbly.android;

import com.quadaza.mowbly.android.accounts.UserAccountManager;
import com.quadaza.mowbly.android.analytics.AnalyticsTracker;
import com.quadaza.mowbly.android.page.EnterprisePage;
import com.quadaza.mowbly.android.page.Page;
import com.quadaza.mowbly.android.push.PushNotificationManager;
import com.quadaza.mowbly.android.service.EnterprisePreferenceService;
import com.quadaza.mowbly.android.service.PreferenceService;
import com.quadaza.mowbly.android.service.SystemService;
import com.quadaza.mowbly.android.ui.EnterprisePageFragment;
import com.quadaza.mowbly.android.ui.MowblyListFragment;
import com.quadaza.mowbly.android.ui.PageFragment;
import com.quadaza.mowbly.pack.PackManager;
import com.quadaza.mowbly.policy.PolicyStore;

/**
 * The application of the enterprise framework: pages belong to packs, users are accounts, and a
 * system bundle is installed. The app registers its pack manager (and may register its own
 * preference service) by overriding the create methods.
 */
public abstract class EnterpriseMowbly extends Mowbly {

    /** The Boolean extra of an intent that opens the app from a notification. */
    public static String fromNotification = "fromNotification";

    private PackManager packManager;
    private UserAccountManager userAccountManager;
    private SystemService systemManager;
    private PushNotificationManager pushNotificationManager;
    private PolicyStore policyStore;
    private AnalyticsTracker analyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        packManager = newPackManager();
        systemManager = new SystemService(this);
        userAccountManager = new UserAccountManager(this, (EnterprisePreferenceService) getPreferenceService());
        pushNotificationManager = new PushNotificationManager();
        policyStore = new PolicyStore();
        analyticsTracker = new AnalyticsTracker();
    }

    protected abstract PackManager newPackManager();

    @Override
    protected PreferenceService newPreferenceService() {
        return new EnterprisePreferenceService(this);
    }

    @Override
    protected Page newPage() {
        return new EnterprisePage();
    }

    @Override
    protected PageFragment newPageFragment() {
        return new EnterprisePageFragment();
    }

    private static EnterpriseMowbly get() {
        return (EnterpriseMowbly) instance;
    }

    public static PackManager getPackManager() {
        return get().packManager;
    }

    public static UserAccountManager getUserAccountManager() {
        return get().userAccountManager;
    }

    public static SystemService getSystemManager() {
        return get().systemManager;
    }

    public static PushNotificationManager getPushNotificationManager() {
        return get().pushNotificationManager;
    }

    public static PolicyStore getPolicyStore() {
        return get().policyStore;
    }

    public static AnalyticsTracker getAnalyticsTracker() {
        return get().analyticsTracker;
    }

    /**
     * The fragment of a page configured as a "mowbly_list".
     */
    public static MowblyListFragment createMowblyListFragment() {
        return new MowblyListFragment();
    }
}
