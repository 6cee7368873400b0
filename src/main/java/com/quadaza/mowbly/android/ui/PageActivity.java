package com.quadaza.mowbly.android.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quadaza.mowbly.android.Mowbly;
import com.quadaza.mowbly.android.page.Page;
import com.quadaza.mowbly.android.service.PreferenceService;
import com.quadaza.mowbly.android.util.MapLruCache;
import com.quadaza.mowbly.enterprise.R;
import com.quadaza.mowbly.log.Logger;

import java.util.HashMap;

/**
 * The activity that hosts the pages. Each open page is a fragment on a back stack; its page view
 * stays in a cache by page name, so a page opened again (or preloaded) shows at once. On create
 * it works out the user agent (and notices an app update), then opens the splash when it
 * should; a splash that completes restarts the activity.
 */
public class PageActivity extends AppCompatActivity {

    /**
     * Set while the app opens one of its own activities, so that coming back is no new start.
     */
    public static boolean IS_APP_BACKGROUND_BY_INTERNAL_ACTIVITY = false;

    protected static final int SPLASH_REQUEST_CODE = 9001;
    private static final int PAGE_VIEWS_CACHE_SIZE = 10;

    protected static final Logger logger = Logger.getLogger();

    protected PageFragment activeFragment;
    protected MapLruCache pageViewsCache = new MapLruCache(PAGE_VIEWS_CACHE_SIZE);
    /** The fragments of the open pages by page name. */
    protected HashMap<String, PageFragment> fragmentsBundle = new HashMap<>();
    protected FragmentManager fragmentManager;
    /** The page shown in the in-app browser, null when none is. */
    protected Page childBrowserPage;

    protected String applicationName;
    protected String packageName;
    protected int versionCode;
    protected String versionName;
    protected String appUserAgent;
    protected String UASeparator = ";";
    protected String AndroidVersion = Build.VERSION.RELEASE;
    protected String PhoneModel = Build.MODEL;
    protected String nativeUserAgent;
    protected String userAgent;

    private GestureDetector mGestureDetector;
    private boolean isSplashOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mowbly.setPageActivity(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.page_container);
        setContentView(container);
        fragmentManager = getSupportFragmentManager();
        setUserAgent();
        if (shouldOpenSplash()) {
            isSplashOpen = true;
            startActivityForResult(getSplashIntent(), SPLASH_REQUEST_CODE);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!isSplashOpen) {
            enterTheDragon();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPLASH_REQUEST_CODE) {
            isSplashOpen = false;
            if (resultCode == RESULT_OK) {
                restart();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Mowbly.getPageActivity() == this) {
            Mowbly.setPageActivity(null);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Whether the splash is to be shown before any page.
     */
    protected boolean shouldOpenSplash() {
        return false;
    }

    protected Intent getSplashIntent() {
        return new Intent(this, DefaultSplashActivity.class);
    }

    /**
     * Runs what was asked for while no page could be opened, once the activity is active again.
     */
    protected void enterTheDragon() {
    }

    protected PageFragment createPageFragment(Page page) {
        PageFragment fragment = Mowbly.createPageFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("page", page);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Works out the user agent of the page views: "Label/versionName", the framework name and
     * version, "android/" with the OS version and the phone model, separated by UASeparator and
     * ended by "::", then the WebView's own agent. A version code other than the stored one is
     * an app update: onVersionChange is told before the new code is stored.
     */
    protected void setUserAgent() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            applicationName = String.valueOf(pm.getApplicationLabel(getApplicationInfo()));
            packageName = info.packageName;
            versionCode = info.versionCode;
            versionName = info.versionName;
            appUserAgent = applicationName + "/" + versionName + UASeparator + getString(R.string.framework_name) + "/"
                    + getString(R.string.framework_version) + UASeparator + "android" + "/" + AndroidVersion
                    + UASeparator + PhoneModel + "::";
            PreferenceService preferenceService = Mowbly.getPreferenceService();
            int oldVersionCode = preferenceService.getVersionCode();
            if (oldVersionCode != versionCode) {
                onVersionChange(oldVersionCode, versionCode);
                preferenceService.setVersionCode(versionCode);
                preferenceService.setOld_versionCode(oldVersionCode);
            }
            WebView webView = new WebView(this);
            nativeUserAgent = webView.getSettings().getUserAgentString();
            userAgent = appUserAgent + nativeUserAgent;
            webView.destroy();
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("PageActivity", "Name Not Found");
        }
    }

    /**
     * Told on the first start after the app's version code changed (from 0 on the first start
     * ever).
     */
    public void onVersionChange(int oldVersionCode, int newVersionCode) {
        logger.info("PageActivity", "Version " + oldVersionCode + " -> " + newVersionCode);
    }

    /**
     * Starts the activity over: the pages are preloaded and opened anew.
     */
    public void restart() {
        clearPageViewsCache();
        recreate();
    }

    public void openHomePage() {
        popAllAndOpen(getString(R.string.page_home_name), getString(R.string.page_home_url), null,
                getString(R.string.page_home_configuration));
    }

    /**
     * Opens a page on top of the open ones; its parent is the page that was active.
     */
    public void open(String name, String url, String data, String configuration) {
        Page page = Mowbly.createPage().setName(name).setUrl(url).setData(data).setConfiguration(configuration)
                .setParent(activeFragment != null ? activeFragment.getPage() : null);
        PageFragment fragment = createPageFragment(page);
        fragmentsBundle.put(name, fragment);
        fragmentManager.beginTransaction()
                .replace(R.id.page_container, fragment, name)
                .addToBackStack(name)
                .commitAllowingStateLoss();
        activeFragment = fragment;
    }

    /**
     * Closes every open page and opens this one as the root page. False, with nothing done, while
     * no page can be opened (the splash is open, the activity is stopped or going away).
     */
    public boolean popAllAndOpen(String name, String url, String data, String configuration) {
        if (isSplashOpen || isFinishing() || isDestroyed() || fragmentManager.isStateSaved()) {
            return false;
        }
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentsBundle.clear();
        activeFragment = null;
        open(name, url, data, configuration);
        return true;
    }

    /**
     * Closes the active page and shows the one below it; on the last page the activity finishes.
     *
     * @param discard whether the closed page's view leaves the cache too
     */
    public void close(boolean discard) {
        if (activeFragment == null || fragmentManager.getBackStackEntryCount() <= 1) {
            finish();
            return;
        }
        String name = activeFragment.getPage().getName();
        fragmentManager.popBackStackImmediate();
        fragmentsBundle.remove(name);
        if (discard) {
            pageViewsCache.remove(name);
        }
        activeFragment = (PageFragment) fragmentManager.findFragmentById(R.id.page_container);
    }

    public void goBack() {
        close(true);
    }

    public void loadJavascriptOnCurrentPage(String javascript) {
        PageView pageView = activeFragment != null ? activeFragment.getPageView() : null;
        if (pageView != null) {
            pageView.loadJavascript(javascript);
        }
    }

    /**
     * The cached page view of the page, made and loaded when there is none.
     */
    public PageView getPageView(Page page) {
        PageView pageView = pageViewsCache.get(page.getName());
        if (pageView == null) {
            pageView = new PageView(this, page);
            pageView.load(page.getUrl());
            pageViewsCache.putPageView(page.getName(), pageView);
        }
        return pageView;
    }

    public PageView getPageViewByName(String name) {
        return pageViewsCache.get(name);
    }

    /**
     * Drops every cached page view; pages made afterwards load anew.
     */
    public void clearPageViewsCache() {
        pageViewsCache.evictAll();
    }

    public PageFragment getActiveFragment() {
        return activeFragment;
    }

    public void setmGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }
}
