/*
 * Opens the launcher page before each test and calls its "customfeature" bridge methods, checking
 * their answers and their effects on Adobe hits, preferences, Campaign registrations, toasts, logs
 * and signing. Methods that answer are called with a callback id and their answer is read from the
 * page's JavaScript; methods that answer nothing are sent under the id "none" and awaited through
 * a condition on their effect. The signing helper follows the page's request into the e-sign
 * activity, fires its JavaScript interface's event and hands the result back to the launcher.
 */
package com.peldalin.simplysave.rmfcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.mobile.Config;
import com.neolane.android.v1.Neolane;
import com.peldalin.simplysave.AppPages;
import com.peldalin.simplysave.SimplySaveCustomEnterprisePageActivity;
import com.peldalin.simplysave.rmfcustom.model.AdobePush;
import com.peldalin.simplysave.rmfcustom.util.PrefUtil;
import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.ui.PageView;
import com.torvenor.in.esign2sdk.TorvenorEsign2Interface;
import com.torvenor.in.esign2sdk.TorvenorEsignActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdobeCustomeTest {

    private SimplySaveCustomEnterprisePageActivity activity;
    private PageView page;

    @Before
    public void openPage() throws Exception {
        activity = AppPages.open().get();
        page = AppPages.page(activity);
    }

    private String call(String method, String args, String id) throws Exception {
        // Returns the JavaScript the page ran for this callback id, which holds the JSON answer.
        return TestPages.call(page, "customfeature", method, args, id);
    }

    /** Calls a method that answers nothing, then waits until its work is seen. */
    private void send(String method, String args, Callable<Boolean> done) throws Exception {
        // The id "none" is used for calls whose answer the test does not read.
        AppPages.bridge(page).invoke("customfeature", method, args, "none");
        TestPages.waitFor(done);
    }

    @Test
    public void trackersAnswerOneForFlatDataAndNullEntriesAndZeroForNested() throws Exception {
        // Three data shapes: all string values, some null values, and a nested object as a value.
        String flat = "{\"appname\":\"ss\",\"platform\":\"android\",\"channel\":\"c\",\"subsection1\":\"s1\",\"amount\":\"500\"}";
        String nulls = "{\"appname\":\"ss\",\"platform\":null,\"channel\":\"c\",\"subsection1\":\"s1\",\"pan\":null,\"amount\":null}";
        String nested = "{\"appname\":{\"x\":\"y\"}}";
        // Each of these seven trackers must answer code 1 for flat or null-valued data and code 0
        // when any value is a nested object.
        for (String tracker : new String[]{"trackAdobeState", "trackAdobeAction", "firebase", "firebaseTransaction",
                "facebooklogs", "facebooktransactionlogs", "trackFBInitiateTransacton"}) {
            // Only trackAdobeAction reads its name under "Action"; the others read "state".
            String name = tracker.equals("trackAdobeAction") ? "Action" : "state";
            // Ids differ per tracker and case, e.g. "firebase1", "firebasen", "firebase0", so no
            // answer is mistaken for another.
            assertTrue(tracker, call(tracker, "{\"" + name + "\":\"app_test\",\"data\":" + flat + "}", tracker + "1")
                    .contains("{\"code\":1,"));
            assertTrue(tracker, call(tracker, "{\"" + name + "\":\"app_test\",\"data\":" + nulls + "}", tracker + "n")
                    .contains("{\"code\":1,"));
            assertTrue(tracker, call(tracker, "{\"" + name + "\":\"app_test\",\"data\":" + nested + "}", tracker + "0")
                    .contains("{\"code\":0,"));
        }
        // The flat data's Adobe state hit carries pageName=app_test and amount=500.
        AppPages.waitForAdobeHit("pageName=app_test", "amount=500");
    }

    @Test
    public void loggedUserIsStoredReadAndCleared() throws Exception {
        send("setLoggedUserIdAdobe", "{\"username\":\"user-7\"}", new Callable<Boolean>() {
            public Boolean call() {
                return "user-7".equals(PrefUtil.getLoggedinUserName(activity));
            }
        });
        assertTrue(call("getLoggedUserIdAdobe", "{}", "a").contains("{\"code\":1,\"result\":\"user-7\"}"));
        send("clearAdobePref", "{}", new Callable<Boolean>() {
            public Boolean call() {
                return PrefUtil.getLoggedinUserName(activity) == null;
            }
        });
        // After clearing, the stored user reads back as a JSON null rather than an empty string.
        assertTrue(call("getLoggedUserIdAdobe", "{}", "b").contains("{\"code\":1,\"result\":null}"));
    }

    @Test
    public void pushCallToActionIsGivenOnce() throws Exception {
        AdobePush push = new AdobePush();
        push.setCta("https://example.org/offer");
        RMFCustomSingleton.getInstance().setAdobePush(push);
        assertTrue(call("getCTAlink", "{}", "a").contains("\"result\":\"https://example.org/offer\""));
        // The call-to-action link is handed out once; the next call answers null until a push is
        // set again.
        assertTrue(call("getCTAlink", "{}", "b").contains("\"result\":null"));
        push.setCtaType("NFO");
        RMFCustomSingleton.getInstance().setAdobePush(push);
        // With a type set, the result is a JSON string holding ctatype and ctalink, with the URL's
        // slashes escaped as \/.
        assertTrue(call("getCTAlink", "{}", "c").contains("{\\\"ctatype\\\":\\\"NFO\\\",\\\"ctalink\\\":\\\"https:\\\\/\\\\/example.org\\\\/offer\\\"}"));
    }

    @Test
    public void campaignRegistrationSendsTheUserUnderTheFirebaseToken() throws Exception {
        // Cleared first, so the counts below start from zero.
        Neolane.getInstance().getRegistrations().clear();
        AppPages.firebaseToken("fcm-token-1");
        // An empty user name only logs once under "registerInAdobe" and registers nothing, so the
        // single registration checked below comes from "user-9".
        send("adobeRegisterAdobeCompaign", "{\"text\":\"\"}", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowLog.getLogsForTag("registerInAdobe").size() == 1;
            }
        });
        send("adobeRegisterAdobeCompaign", "{\"text\":\"user-9\"}", new Callable<Boolean>() {
            public Boolean call() {
                return "user-9".equals(PrefUtil.getLoggedinUserName(activity));
            }
        });
        assertEquals(1, Neolane.getInstance().getRegistrations().size());
        // Each registration is a pair: the Firebase token first, then the user name.
        assertEquals("fcm-token-1", Neolane.getInstance().getRegistrations().get(0)[0]);
        assertEquals("user-9", Neolane.getInstance().getRegistrations().get(0)[1]);
    }

    @Test
    public void toastAndLogReachTheUserAndTheLog() throws Exception {
        send("getCustomToast", "{\"text\":\"Saved\"}", new Callable<Boolean>() {
            public Boolean call() {
                return "Saved".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        send("logData", "{\"state\":\"page-title\",\"data\":\"x=1\"}", new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("page-title").isEmpty();
            }
        });
        // logData logs under the tag given as "state" with the message "Data::" followed by the
        // data.
        assertEquals("Data::x=1", ShadowLog.getLogsForTag("page-title").get(0).msg);
    }

    /** Issue 10: the page starts the signing; the signing page's event ends in the launcher. */
    private void sign(final String status) throws Exception {
        // The page starts the signing with the document id and the customer's email.
        AppPages.bridge(page).invoke("customfeature", "initiateTorvenor",
                "{\"documentid\":\"MANDATE-1\",\"customerIdentifier\":\"cust@example.com\"}", "s");
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(TorvenorEsignActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MANDATE-1", intent.getStringExtra("DOCUMENT_ID"));
        assertEquals("cust@example.com", intent.getStringExtra("EMAIL_ID"));
        // BASE_URL is not in the page's arguments; it is set by the launcher.
        assertEquals("https://app.signing.example", intent.getStringExtra("BASE_URL"));
        TorvenorEsignActivity esign = Robolectric.buildActivity(TorvenorEsignActivity.class, intent).setup().get();
        // The e-sign activity's content holds its WebView as the first child; its JavaScript
        // interface is called directly to fire the signing event.
        WebView webView = (WebView) ((ViewGroup) esign.findViewById(android.R.id.content)).getChildAt(0);
        ((TorvenorEsign2Interface) shadowOf(webView).getJavascriptInterface("TorvenorEsign2Interface"))
                .sendEsignEvent("req-1", "signed", "", status, "", "");
        // The e-sign activity's result code and intent are delivered back to the launcher as its
        // activity result.
        shadowOf(activity).receiveResult(intent, shadowOf(esign).getResultCode(), shadowOf(esign).getResultIntent());
    }

    @Test
    public void signingSuccessShowsTheDialogAndTracksTheMandate() throws Exception {
        Config.setDebugLogging(true);
        sign("success");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On "success" the launcher shows a dialog whose message starts with the mandate-received
        // text.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Your Debit Mandate request is received"));
        // The success state hit carries the document id as mandateid.
        AppPages.waitForAdobeHit("pageName=app%3Asimplysave%3Aemandate%3Asuccess", "mandateid=MANDATE-1");
    }

    @Test
    public void signingFailureShowsTheErrorAndTracksIt() throws Exception {
        Config.setDebugLogging(true);
        sign("failure");
        // On any other status, here "failure", the dialog shows a fixed error text and the failure
        // state is tracked with the same mandateid.
        assertEquals("Error occurred.Please try again later",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AppPages.waitForAdobeHit("pageName=app%3Asimplysave%3Aemandate%3Afailure", "mandateid=MANDATE-1");
    }
}
