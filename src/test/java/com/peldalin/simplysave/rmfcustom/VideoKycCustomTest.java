/*
 * Drives the getVideoKyc feature through the page bridge, as the page's script would, in a
 * launcher activity run under Robolectric. One test checks that the KYC app is reported "not
 * found" until its package is installed. It then checks that a getVideoKyc call carrying a
 * RequestTokenResult starts that app's registration activity with the token as the "key" extra.
 * The other test checks that getKycCallBack answers null while only a pending AdobePush is stored,
 * then hands out each success or failure result once.
 */
package com.peldalin.simplysave.rmfcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.peldalin.simplysave.AppPages;
import com.peldalin.simplysave.SimplySaveCustomEnterprisePageActivity;
import com.peldalin.simplysave.rmfcustom.model.AdobePush;
import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.ui.PageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoKycCustomTest {

    private SimplySaveCustomEnterprisePageActivity activity;
    private PageView page;

    @Before
    public void openPage() throws Exception {
        activity = AppPages.open().get();
        page = AppPages.page(activity);
    }

    /**
     * Fixes the feature name to getVideoKyc. The id is the callback id the answer is matched on,
     * so each call in a test uses a new one; otherwise an earlier answer with the same id would
     * match at once.
     */
    private String call(String method, String args, String id) throws Exception {
        return TestPages.call(page, "getVideoKyc", method, args, id);
    }

    @Test
    public void kycAppIsFoundOnceInstalledAndStartedWithTheKey() throws Exception {
        assertTrue(call("checkAppIsPresentOrNot", "{}", "a").contains("\"result\":\"not found\""));
        PackageInfo kycApp = new PackageInfo();
        kycApp.packageName = "com.karvyservices.krisp";
        // The shadow package manager makes the package visible to later lookups, which is why the
        // same query now answers "found".
        shadowOf(activity.getPackageManager()).installPackage(kycApp);
        assertTrue(call("checkAppIsPresentOrNot", "{}", "b").contains("\"result\":\"found\""));

        // Invoked on the bridge directly rather than through call(), because the outcome is a
        // started activity, not a page answer. waitFor idles the main looper until that start is
        // recorded.
        AppPages.bridge(page).invoke("getVideoKyc", "getVideoKyc", "{\"RequestTokenResult\":\"token-42\"}", "c");
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.karvyservices.krisp.Kyc_Registration", started.getComponent().getClassName());
        assertEquals("token-42", started.getStringExtra("key"));
    }

    @Test
    public void kycResultsAreAnsweredOnce() throws Exception {
        AdobePush pending = new AdobePush();
        RMFCustomSingleton.getInstance().setAdobePush(pending);
        assertTrue(call("getKycCallBack", "{}", "a").contains("{\"code\":1,\"result\":null}"));
        // Querying with nothing to report leaves the stored pending push in place.
        assertSame(pending, RMFCustomSingleton.getInstance().getAdobePush());

        // Running the success activity with bucketId B-1 leaves a result that the next call
        // returns as a JSON string inside "result". Call c then gets null, so each result is
        // answered once.
        Robolectric.buildActivity(NewUserSuccessActivity.class, new Intent().putExtra("bucketId", "B-1")).setup();
        assertTrue(call("getKycCallBack", "{}", "b").contains("\"result\":\"{\\\"status\\\":\\\"success\\\",\\\"bucketid\\\":\\\"B-1\\\"}\""));
        assertTrue(call("getKycCallBack", "{}", "c").contains("\"result\":null"));

        // The failure activity, started with no extras, yields the fixed failure reason and
        // status.
        Robolectric.buildActivity(NewUserFailureActivity.class, new Intent()).setup();
        assertTrue(call("getKycCallBack", "{}", "d").contains(
                "\"result\":\"{\\\"reason\\\":\\\"Something went wrong. Please try again.\\\",\\\"status\\\":\\\"failure\\\"}\""));
    }
}
