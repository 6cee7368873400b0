package com.quadaza.mowbly.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadaza.mowbly.android.feature.FeatureBinder;
import com.quadaza.mowbly.android.ui.CustomEnterprisePageActivity;
import com.quadaza.mowbly.android.ui.PageView;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Opens the page activity as the app starts it and calls features as a page's script would. */
public final class TestPages {

    /** Installs the system bundle and opens the page activity on its first page. */
    public static CustomEnterprisePageActivity open() throws Exception {
        EnterpriseMowbly.getSystemManager().update();
        final CustomEnterprisePageActivity activity = Robolectric.buildActivity(CustomEnterprisePageActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getActiveFragment() != null && activity.getActiveFragment().getPageView() != null;
            }
        });
        return activity;
    }

    /** Adds a signed-in account of the app's type (password, auth token, user data). */
    public static android.accounts.Account addAccount(String name, android.os.Bundle userData) {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.accounts.AccountManager manager = android.accounts.AccountManager.get(context);
        android.accounts.Account account = new android.accounts.Account(name,
                context.getString(com.quadaza.mowbly.enterprise.R.string.account_type));
        manager.addAccountExplicitly(account, "secret-password", userData);
        manager.setAuthToken(account, "authtoken", "token");
        return account;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met", condition.call());
    }

    /** The last JavaScript the page view ran, once it contains the text. */
    public static String lastJavascript(final PageView pageView, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String js = shadowOf(pageView).getLastEvaluatedJavascript();
                return js != null && js.contains(text);
            }
        });
        return shadowOf(pageView).getLastEvaluatedJavascript();
    }

    /** Calls a feature method through the page's bridge; the answer the page gets back. */
    public static String call(PageView pageView, String feature, String method, String args, String callbackId) throws Exception {
        FeatureBinder bridge = (FeatureBinder) shadowOf(pageView).getJavascriptInterface(FeatureBinder.JS_INTERFACE_NAME);
        bridge.invoke(feature, method, args, callbackId);
        return lastJavascript(pageView, "_onFeatureResult(\"" + callbackId + "\"");
    }
}
