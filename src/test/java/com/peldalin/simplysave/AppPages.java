package com.peldalin.simplysave;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.feature.FeatureBinder;
import com.quadaza.mowbly.android.ui.PageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import io.branch.referral.Branch;
import io.branch.referral.PrefHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the app's launcher on its first page, as the app starts it; reads what the SDKs logged. */
public final class AppPages {

    private static Application sdksStartedFor;

    /**
     * Starts the SDKs as a fresh process does: the manifest's init providers (Android runs them at
     * process start, Robolectric does not) and Branch as the application starts it. Robolectric
     * keeps the SDKs' statics of an earlier test's application, so those are dropped first.
     */
    public static void startSdks() throws Exception {
        if (sdksStartedFor == RuntimeEnvironment.getApplication()) {
            return;
        }
        sdksStartedFor = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        for (Field field : FirebaseInstanceId.class.getDeclaredFields()) {
            // the instance id store, a static over the first application's preferences
            if (Modifier.isStatic(field.getModifiers()) && field.getType().getPackage() == FirebaseInstanceId.class.getPackage()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        Field branch = Branch.class.getDeclaredField("branchReferral_");
        branch.setAccessible(true);
        branch.set(null, null);
        Field branchPrefs = PrefHelper.class.getDeclaredField("prefHelper_"); // its link data of an earlier test
        branchPrefs.setAccessible(true);
        branchPrefs.set(null, null);
        Branch.getAutoInstance(RuntimeEnvironment.getApplication());
        // Adobe's lifecycle of an earlier test's application is still running: the next start is a launch
        Field lifecycle = Class.forName("com.adobe.mobile.Lifecycle").getDeclaredField("lifecycleHasRun");
        lifecycle.setAccessible(true);
        lifecycle.set(null, false);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.peldalin.simplysave.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.peldalin.simplysave.FacebookInitProvider");
    }

    public static ActivityController<SimplySaveCustomEnterprisePageActivity> open() throws Exception {
        return open(null);
    }

    /** Opens the launcher with the intent that starts it (null: from the home screen). */
    public static ActivityController<SimplySaveCustomEnterprisePageActivity> open(Intent intent) throws Exception {
        startSdks();
        EnterpriseMowbly.getSystemManager().update();
        final ActivityController<SimplySaveCustomEnterprisePageActivity> controller =
                Robolectric.buildActivity(SimplySaveCustomEnterprisePageActivity.class, intent).setup();
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return controller.get().getActiveFragment() != null && controller.get().getActiveFragment().getPageView() != null;
            }
        });
        return controller;
    }

    public static PageView page(SimplySaveCustomEnterprisePageActivity activity) {
        return activity.getActiveFragment().getPageView();
    }

    /** Lets time pass (Robolectric's clock moves only when told) until the condition holds. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("condition not met", condition.call());
    }

    /** The bridge object the page calls features through. */
    public static FeatureBinder bridge(PageView page) {
        return (FeatureBinder) shadowOf(page).getJavascriptInterface(FeatureBinder.JS_INTERFACE_NAME);
    }

    /** Gives Firebase a push token, as its instance id store keeps one once issued. */
    public static void firebaseToken(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|100000000000|*", "{\"token\":\"" + token + "\",\"appVersion\":\"1\",\"timestamp\":"
                        + System.currentTimeMillis() + "}").commit();
    }

    /** The Adobe hits queued so far (the SDK's debug log), e.g. to look for a context value. */
    public static String adobeHits() {
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
            if (item.msg.contains("Analytics - Request Queued")) {
                hits.append(item.msg).append('\n');
            }
        }
        return hits.toString();
    }

    /** Waits until an Adobe hit holds all the texts. */
    public static void waitForAdobeHit(final String... texts) throws Exception {
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String hit : adobeHits().split("\n")) {
                    boolean all = true;
                    for (String text : texts) {
                        all &= hit.contains(text);
                    }
                    if (all) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
