package com.quadaza.mowbly.android;

import android.app.Application;

import com.quadaza.mowbly.android.page.Page;
import com.quadaza.mowbly.android.service.NetworkService;
import com.quadaza.mowbly.android.service.PreferenceService;
import com.quadaza.mowbly.android.ui.PageActivity;
import com.quadaza.mowbly.android.ui.PageFragment;
import com.quadaza.mowbly.android.util.AndroidUtils;
import com.quadaza.mowbly.android.util.GsonUtils;

/**
 * The framework's application: it creates the services on start and hands them out statically,
 * with the page activity that is showing. Subclasses choose the kinds of pages, fragments and
 * services by overriding the create methods.
 */
public class Mowbly extends Application {

    /** Set once the first page of a start has been preloaded. */
    public static boolean taskComplete = false;

    protected static Mowbly instance;
    private static PageActivity pageActivity;

    private PreferenceService preferenceService;
    private GsonUtils gsonUtils;
    private AndroidUtils androidUtils;
    private NetworkService networkService;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferenceService = newPreferenceService();
        gsonUtils = new GsonUtils();
        androidUtils = new AndroidUtils();
        networkService = new NetworkService(this);
    }

    protected PreferenceService newPreferenceService() {
        return new PreferenceService(this);
    }

    protected Page newPage() {
        return new Page();
    }

    protected PageFragment newPageFragment() {
        return new PageFragment();
    }

    public static Page createPage() {
        return instance.newPage();
    }

    public static PageFragment createPageFragment() {
        return instance.newPageFragment();
    }

    public static PageActivity getPageActivity() {
        return pageActivity;
    }

    public static void setPageActivity(PageActivity activity) {
        pageActivity = activity;
    }

    public static PreferenceService getPreferenceService() {
        return instance.preferenceService;
    }

    public static GsonUtils getGsonUtils() {
        return instance.gsonUtils;
    }

    public static NetworkService getNetworkService() {
        return instance.networkService;
    }

    public static AndroidUtils getAndroidUtils() {
        return instance.androidUtils;
    }
}
