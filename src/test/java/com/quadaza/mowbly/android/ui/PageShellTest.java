/*
 * Runs the launcher page activity through PageShell to check the page flow. With no account, a
 * first start installs the system files and opens AddAccount; a signed-in account opens Home; back
 * presses and account switches or deletions then move between Home, Accounts and AddAccount. Other
 * tests cover a token fetch that fails with an IOException, clearing one pack's cached page views
 * from a background thread, a changed stored version code resetting the system and rebuilding the
 * user agent, and the notification extra reaching the open page as JavaScript. Pages open
 * asynchronously on the main looper, so each step waits with runUntil or runUntilPageOpen before
 * asserting.
 */
package com.quadaza.mowbly.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.peldalin.simplysave.SimplySaveCustomEnterprisePageActivity;
import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.service.CustomEnterprisePackManager;
import com.quadaza.mowbly.enterprise.R;
import com.quadaza.mowbly.pack.Pack;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static com.quadaza.mowbly.android.ui.PageShell.activePageName;
import static com.quadaza.mowbly.android.ui.PageShell.addAccount;
import static com.quadaza.mowbly.android.ui.PageShell.runUntil;
import static com.quadaza.mowbly.android.ui.PageShell.runUntilPageOpen;
import static com.quadaza.mowbly.android.ui.PageShell.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page shell's jobs through the app's launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PageShellTest {

    /**
     * The application Robolectric builds for each test, which supplies the files directory, the
     * AccountManager and the resource strings used below.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** The account manager with the network down: fetching a token fails with an IOException. */
    @Implements(AccountManager.class)
    public static class ShadowOfflineAccountManager extends ShadowAccountManager {
        /**
         * Replaces getAuthToken only in tests configured with this shadow, and ignores the
         * handler. The callback receives the failing future and runs before getAuthToken returns,
         * so the caller sees the error at once on the calling thread.
         */
        @Implementation
        @SuppressWarnings("unchecked")
        protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
            // A dynamic proxy sends every method of the future, getResult included, to one
            // handler. getResult declares IOException, so a caller asking for the token gets that
            // exception itself.
            AccountManagerFuture<Bundle> offline = (AccountManagerFuture<Bundle>) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{AccountManagerFuture.class}, new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
                            throw new IOException("network down");
                        }
                    });
            // If the callback were not run here, code under test that waits for the callback would
            // never hear of the failure.
            callback.run(offline);
            return offline;
        }
    }

    /**
     * A first start has no accounts, so the shell passes through its splash and ends on
     * AddAccount. Afterwards three accounts are added, the active one is removed, and a fresh
     * start must still land on AddAccount.
     */
    @Test
    public void firstStartInstallsTheSystemAndOpensTheAddAccountPage() throws Exception {
        // No intent is passed, so the activity starts without extras.
        ActivityController<SimplySaveCustomEnterprisePageActivity> controller = start(SimplySaveCustomEnterprisePageActivity.class, null);
        SimplySaveCustomEnterprisePageActivity activity = controller.get();

        assertTrue(new File(app.getFilesDir(), "system/AddAccount.html").isFile());
        // After a first install the system reports build 1; the version-code test below expects it
        // to drop to 0 after a reset.
        assertEquals(1, EnterpriseMowbly.getSystemManager().getSystem().getBuild());
        assertEquals("AddAccount", activePageName(activity));
        // The page is served from the copy installed under the app's files directory.
        assertTrue(activity.getActiveFragment().getPageView().getUrl().endsWith("/files/system/AddAccount.html"));
        // an empty page configuration gives a plain page
        assertEquals(EnterprisePageFragment.class, activity.getActiveFragment().getClass());

        // no active account among several (the active one was deleted): the add-account page, no splash
        addAccount("ann", "t1");
        addAccount("bob", "t2");
        addAccount("cy", "t3");
        // Adding accounts makes the shell change pages, so this waits for a page to be open before
        // the active account is looked up.
        runUntilPageOpen(controller);
        // The active account is found by the username the app's manager reports and removed from
        // the platform AccountManager. Two accounts remain and none of them is active.
        AccountManager.get(app).removeAccountExplicitly(EnterpriseMowbly.getUserAccountManager()
                .getNativeAccountByName(EnterpriseMowbly.getUserAccountManager().getActiveAccount().getUsername()));
        // Tears the first activity down in lifecycle order before a second one is started with
        // start().
        controller.pause().stop().destroy();
        activity = start(SimplySaveCustomEnterprisePageActivity.class, null).get();
        assertEquals("AddAccount", activePageName(activity));
    }

    @Test
    public void withASignedInAccountTheHomePageOpensAndBackAndAccountChangesMoveThePages() throws Exception {
        // The account is added before start and holds a token, so it counts as signed in at launch
        // and Home opens.
        addAccount("ann", "token-ann");
        ActivityController<SimplySaveCustomEnterprisePageActivity> controller = start(SimplySaveCustomEnterprisePageActivity.class, null);
        SimplySaveCustomEnterprisePageActivity first = controller.get();
        assertEquals("Home", activePageName(first));
        // The side-menu page view is cached under "Right Page" next to Home, loaded from
        // SideMenuOpen.html.
        assertTrue(first.pageViewsCache.keySet().contains("Right Page"));
        assertTrue(first.getPageViewByName("Right Page").getUrl().endsWith("/system/SideMenuOpen.html"));

        // back on a child page goes to its parent; on a root page it opens the add-account page
        first.open("Funds", "/packs/funds/index.html", null, null);
        // open() loads Funds asynchronously; this waits until it is the resumed page.
        runUntilPageOpen(controller);
        // Funds is a child of Home, so back returns to Home without further waiting, as the next
        // assertion shows.
        first.onBackPressed();
        assertEquals("Home", activePageName(first));
        // On the root page Home, back opens AddAccount, which has to be waited for.
        first.onBackPressed();
        runUntilPageOpen(controller);
        assertEquals("AddAccount", activePageName(first));

        // switching the active account restarts onto its home page
        final Account bob = addAccount("bob", "token-bob");
        // Index 1 picks the second account added, bob, as the check at 215 confirms. Changing the
        // active account restarts the activity.
        EnterpriseMowbly.getUserAccountManager().setActiveAccount(EnterpriseMowbly.getUserAccountManager().getAccounts().get(1));
        runUntilPageOpen(controller);
        // The controller now holds a new activity instance, not the one the test started with.
        assertNotSame(first, controller.get());
        assertEquals("Home", activePageName(controller.get()));
        assertEquals("bob", EnterpriseMowbly.getUserAccountManager().getActiveAccount().getUsername());

        // the active account deleted: the accounts page; the last one deleted: the add-account page
        AccountManager.get(app).removeAccountExplicitly(bob);
        // Removing the active account bob leaves ann, so the Accounts page opens for choosing.
        runUntilPageOpen(controller);
        assertEquals("Accounts", activePageName(controller.get()));
        // Index 0 is the only account of the app's type still left. Removing it leaves none, so
        // AddAccount opens.
        AccountManager.get(app).removeAccountExplicitly(AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0]);
        runUntilPageOpen(controller);
        assertEquals("AddAccount", activePageName(controller.get()));
    }

    /**
     * The token fetch here fails through ShadowOfflineAccountManager. The account is added after
     * start, so the fetch happens while the app runs, and the count at 232 shows the failure did
     * not delete the account.
     */
    @Test
    @Config(shadows = ShadowOfflineAccountManager.class)
    public void aNetworkErrorFetchingTheFirstAccountsTokenKeepsTheAccount() throws Exception {
        ActivityController<SimplySaveCustomEnterprisePageActivity> controller = start(SimplySaveCustomEnterprisePageActivity.class, null);
        Account ann = addAccount("ann", "token-ann");
        runUntilPageOpen(controller);
        assertEquals(1, AccountManager.get(app).getAccountsByType(ann.type).length);
    }

    /**
     * Clearing a pack's page views from a thread other than the main one must still drop them from
     * the cache once the main looper runs.
     */
    @Test
    public void aPacksPagesClearedOffTheMainThreadLeaveThePageCache() throws Exception {
        addAccount("ann", "token-ann");
        final SimplySaveCustomEnterprisePageActivity activity = start(SimplySaveCustomEnterprisePageActivity.class, null).get();
        activity.open("Funds", "/packs/funds/index.html", null, null);
        // The Funds page view is cached only after the asynchronous open, so the clear must wait
        // for it.
        runUntil(new PageShell.Condition() {
            public boolean holds() {
                return activity.pageViewsCache.containsKey("Funds");
            }
        });
        Thread clearing = new Thread(new Runnable() {
            public void run() {
                // The pack is built from JSON holding only the name funds, the pack the Funds page
                // was opened from.
                activity.clearPageViewsCache(new Gson().fromJson("{\"name\":\"funds\"}", Pack.class));
            }
        });
        clearing.start();
        // The join makes sure clearPageViewsCache has returned before the looper is idled, so
        // anything it posted to the main thread runs on the next line.
        clearing.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the cleared pack's page leaves the cache; Home stays.
        assertFalse(activity.pageViewsCache.containsKey("Funds"));
        assertTrue(activity.pageViewsCache.containsKey("Home"));
    }

    @Test
    public void aNewVersionCodeReinstallsPacksResetsTheSystemAndClearsThePageCache() throws Exception {
        addAccount("ann", "token-ann");
        final SimplySaveCustomEnterprisePageActivity activity = start(SimplySaveCustomEnterprisePageActivity.class, null).get();
        assertFalse(activity.pageViewsCache.keySet().isEmpty());
        final CustomEnterprisePackManager packs = (CustomEnterprisePackManager) EnterpriseMowbly.getPackManager();

        // The stored version code 7 differs from the app's own, which is 1 as the check at 269
        // shows. setUserAgent notices the mismatch, clears the page cache, resets the system build
        // to 0, stores 1 and reinstalls the packs.
        EnterpriseMowbly.getPreferenceService().setVersionCode(7);
        ((PageActivity) activity).setUserAgent();

        assertTrue(activity.pageViewsCache.keySet().isEmpty());
        assertEquals(0, EnterpriseMowbly.getSystemManager().getSystem().getBuild());
        assertEquals(1, EnterpriseMowbly.getPreferenceService().getVersionCode());
        // Packs are reinstalled off the main thread, so the test waits until the active account
        // has any installed pack.
        runUntil(new PageShell.Condition() {
            public boolean holds() {
                return !packs.getInstalledPacks(EnterpriseMowbly.getUserAccountManager().getActiveAccount()).isEmpty();
            }
        });
        // The funds pack's files are back on disk after the reinstall.
        assertTrue(new File(app.getFilesDir(), "packs/funds/index.html").isFile());
        // "Label/versionName;framework/version;android/release;model::" then the WebView's agent
        assertEquals("SimplySave/1.0;" + app.getString(R.string.framework_name) + "/"
                + app.getString(R.string.framework_version) + ";android/" + Build.VERSION.RELEASE + ";" + Build.MODEL + "::"
                + activity.nativeUserAgent, activity.userAgent);
    }

    @Test
    public void openingFromANotificationTellsTheOpenPage() throws Exception {
        addAccount("ann", "token-ann");
        // The fromNotification extra set to true marks the launch as coming from a notification.
        Intent intent = new Intent(app, SimplySaveCustomEnterprisePageActivity.class).putExtra(EnterpriseMowbly.fromNotification, true);
        ActivityController<SimplySaveCustomEnterprisePageActivity> controller = start(SimplySaveCustomEnterprisePageActivity.class, intent);
        PageView home = controller.get().getPageViewByName("Home");
        // Once the page is open, Home is told of the notification launch through a script call.
        assertEquals("__mowbly__._onOpenFromNotification();", shadowOf(home).getLastEvaluatedJavascript());

        // An empty script is evaluated first, so the check that follows can only pass if newIntent
        // sends the call again.
        home.loadJavascript("");
        // newIntent delivers the intent to the activity already running, the path taken when it is
        // still alive.
        controller.newIntent(intent);
        assertEquals("__mowbly__._onOpenFromNotification();", shadowOf(home).getLastEvaluatedJavascript());
    }
}
