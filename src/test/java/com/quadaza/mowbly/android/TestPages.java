package com.quadaza.mowbly.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadaza.mowbly.android.feature.FeatureBinder;
import com.peldalin.simplysave.SimplySaveCustomEnterprisePageActivity;
import com.quadaza.mowbly.android.ui.CustomEnterprisePageActivity;
import com.quadaza.mowbly.android.ui.PageShell;
import com.quadaza.mowbly.android.ui.PageView;


import java.util.concurrent.Callable;

/** Opens the page activity as the app starts it and calls features as a page's script would. */
public final class TestPages {

    /** Starts the app's launcher as Android would (splash, system install) until its first page is open. */
    public static CustomEnterprisePageActivity open() throws Exception {
        return PageShell.start(SimplySaveCustomEnterprisePageActivity.class, null).get();
    }

    /** Adds a signed-in account of the app's type with the given user data. */
    public static void addAccount(String name, android.os.Bundle userData) {
        android.accounts.Account account = PageShell.addAccount(name, "token");
        for (String key : userData == null ? new java.util.HashSet<String>() : userData.keySet()) {
            android.accounts.AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication())
                    .setUserData(account, key, userData.getString(key));
        }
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
