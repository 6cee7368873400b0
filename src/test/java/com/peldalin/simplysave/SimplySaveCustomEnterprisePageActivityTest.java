/*
 * Drives the launcher page activity under Robolectric with Branch's network layer replaced, so
 * each session request either gets chosen link data or fails for lack of connectivity. The first
 * test checks that a campaign link sends one install event to Adobe carrying the link's values,
 * that the page can read the link data over its bridge, and that a restart logs a launch rather
 * than a second install. The second test checks that a failed session sends no install event, and
 * that a later page call for link data starts a new session and answers with that session's data.
 * Each test sets Branch's answer before opening the activity.
 */
package com.peldalin.simplysave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.ui.PageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.network.BranchRemoteInterface;

@RunWith(RobolectricTestRunner.class)
public class SimplySaveCustomEnterprisePageActivityTest {

    /**
     * Branch's service as the SDK's network layer meets it: every session request gets the link
     * data, or (null) finds no connection.
     */
    private static void branchAnswers(final String linkData) throws Exception {
        AppPages.startSdks();
        Branch.getInstance().setBranchRemoteInterface(new BranchRemoteInterface() {
            public BranchResponse doRestfulGet(String url) {
                // GET requests are answered with an empty JSON object and status 200; only POST
                // requests carry session data.
                return new BranchResponse("{}", 200);
            }

            public BranchResponse doRestfulPost(String url, JSONObject payload) throws BranchRemoteException {
                // A null argument models a device without a connection: the POST throws the SDK's
                // no-connectivity error, so the session fails.
                if (linkData == null) {
                    throw new BranchRemoteException(BranchError.ERR_BRANCH_NO_CONNECTIVITY);
                }
                // The link data goes under "data" as a quoted JSON string, so {"rcid":"r-8"}
                // becomes "data":"{\"rcid\":\"r-8\"}"; JSONObject.quote adds the escapes.
                return new BranchResponse("{\"session_id\":\"s-1\",\"identity_id\":\"i-1\","
                        + "\"device_fingerprint_id\":\"f-1\",\"link\":\"https://simplysave.app.link/x\",\"data\":"
                        + JSONObject.quote(linkData) + "}", 200);
            }
        });
    }

    /** Lets time pass (Branch waits for the install referrer) until the app has logged under the tag. */
    private static void waitForLogs(final String tag, final int count) throws Exception {
        AppPages.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The check is "at least count", so extra lines under the same tag cannot make the
                // wait miss its target.
                return ShadowLog.getLogsForTag(tag).size() >= count;
            }
        });
    }

    @Test
    public void campaignLinkSendsTheInstallEventOnce() throws Exception {
        // The clicked-link flag plus campaign fields; rcid, arncode and rmf_source are the values
        // checked later in the Adobe hit.
        branchAnswers("{\"+clicked_branch_link\":true,\"rcid\":\"r-7\",\"adgr\":\"g\",\"kwd\":\"k\","
                + "\"rmf_campaign\":\"c\",\"rmf_medium\":\"m\",\"rmf_source\":\"s\",\"arncode\":\"ARN-1\"}");
        ActivityController<SimplySaveCustomEnterprisePageActivity> launcher = AppPages.open();
        waitForLogs("Hash data after", 1);
        // Expected values are URL-encoded, so a ":" in the event name appears as %3A.
        AppPages.waitForAdobeHit("action=app%3Asimplysave%3Ainstallevent", "linkname=app%3Asimplysave%3Ainstall", "rcid=r-7",
                "arncode=ARN-1", "rmf_source=s");
        // The bridge answer holds the link data as a JSON string inside the result, which is why
        // the quotes around rcid are escaped.
        assertTrue(TestPages.call(AppPages.page(launcher.get()), "customfeature", "getBranchDeepLinkData", "{}", "a")
                .contains("\\\"rcid\\\":\\\"r-7\\\""));

        launcher.pause().stop().restart().resume();
        // The second "Hash data before" line is the one logged by the restart.
        waitForLogs("Hash data before", 2);
        // Still one "Hash data after" line after the restart, so the install event was not sent
        // again.
        assertEquals(1, ShadowLog.getLogsForTag("Hash data after").size());
        // a later start is a launch
        assertTrue(ShadowLog.getLogsForTag("Hash data before").get(1).msg.contains("linkname=app:simplysave:launch"));
    }

    @Test
    public void branchErrorSendsNoEventAndThePageGetsTheLinkDataOfALaterSession() throws Exception {
        branchAnswers(null);
        final PageView page = AppPages.page(AppPages.open().get());
        waitForLogs("SSBranch", 1);
        // The init flag is set even though the session failed.
        assertTrue(SimplySaveCustomEnterpriseMowbly.getInstance().isBranchInitExecuted());
        assertFalse(AppPages.adobeHits().contains("installevent"));

        // no link data yet: the page's call starts a session and is answered with its link data
        branchAnswers("{\"rcid\":\"r-8\"}");
        AppPages.bridge(page).invoke("customfeature", "getBranchDeepLinkData", "{}", "a");
        // The answer reaches the page asynchronously as evaluated JavaScript, so the test polls
        // the last script the page view ran.
        AppPages.runUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\\\"rcid\\\":\\\"r-8\\\""));
    }
}
