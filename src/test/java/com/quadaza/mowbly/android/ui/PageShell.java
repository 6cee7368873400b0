package com.quadaza.mowbly.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quadaza.mowbly.android.accounts.UserAccount;
import com.quadaza.mowbly.enterprise.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts a page activity as Android would, runs the splash it opens and delivers
 * its result, and runs the main thread until a page is open.
 */
public final class PageShell {

    private PageShell() {
    }

    public static <T extends PageActivity> ActivityController<T> start(Class<T> activityClass, Intent intent) throws Exception {
        final ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        ShadowActivity.IntentForResult splash = shadowOf(controller.get()).getNextStartedActivityForResult();
        if (splash != null) {
            Class<? extends Activity> splashClass = Class.forName(splash.intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            final Activity splashActivity = Robolectric.buildActivity(splashClass, splash.intent).setup().get();
            runUntil(new Condition() {
                public boolean holds() {
                    return splashActivity.isFinishing();
                }
            });
            shadowOf(controller.get()).receiveResult(splash.intent, shadowOf(splashActivity).getResultCode(),
                    shadowOf(splashActivity).getResultIntent());
        }
        runUntilPageOpen(controller);
        return controller;
    }

    public static void runUntilPageOpen(final ActivityController<? extends PageActivity> controller) throws Exception {
        runUntil(new Condition() {
            public boolean holds() {
                PageFragment page = controller.get().getActiveFragment();
                return page != null && page.isResumed();
            }
        });
    }

    /** Runs the main looper (and waits for background work) until the condition holds; 10 s at most. */
    public static void runUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Adds an account of the app's type, signed in (with an auth token) when a token is given. The
     * shadow AccountManager is told of the app's authenticator, which the manifest declares.
     */
    public static Account addAccount(String name, String authToken) {
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        String type = RuntimeEnvironment.getApplication().getString(R.string.account_type);
        shadowOf(accountManager).addAuthenticator(type);
        Account account = new Account(name, type);
        accountManager.addAccountExplicitly(account, "secret-" + name, null);
        if (authToken != null) {
            accountManager.setAuthToken(account, UserAccount.AUTH_TOKEN_TYPE, authToken);
        }
        return account;
    }

    public static String activePageName(PageActivity activity) {
        return activity.getActiveFragment().getPage().getName();
    }

    public interface Condition {
        boolean holds();
    }
}
