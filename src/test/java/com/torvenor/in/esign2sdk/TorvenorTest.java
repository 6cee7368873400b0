/*
 * Tests Torvenor's entry point. init with a null environment throws 1001, and esign after a failed
 * init throws 1002. sign() runs a whole round: init against a Caller activity, then esign starts
 * TorvenorEsignActivity for a result. Its WebView loads the signing URL, and a page event through
 * the TorvenorEsign2Interface bridge finishes it with the result passed back to the caller. The
 * recreate test shows a result that arrives after the caller is rebuilt still reaches the new
 * instance.
 */
package com.torvenor.in.esign2sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TorvenorTest {

    /** A caller as the SDK expects one: public onSigningSuccess / onSigningFailure. */
    public static class Caller extends Activity {
        /**
         * The arguments of the last callback; null until a result arrives.
         */
        List<Object> result;

        public void onSigningSuccess(String id, String message) {
            result = Arrays.<Object>asList(id, message);
        }

        public void onSigningFailure(String id, int code, String message) {
            result = Arrays.<Object>asList(id, code, message);
        }
    }

    @Test
    public void unknownEnvironmentAndEsignBeforeInitThrowTheirCodes() throws Exception {
        Torvenor torvenor = new Torvenor();
        TorvenorConfig config = new TorvenorConfig();
        config.setEnvironment(null);
        try {
            // Both the activity and the environment are null here, and init fails with code 1001.
            torvenor.init(null, config);
            fail();
        } catch (TorvenorException e) {
            assertEquals(1001, e.errorCode.getErrorCode());
        }
        try {
            // init failed, so esign reports 1002, the code for use before init.
            torvenor.esign("DOC-1", "signer@example.com");
            fail();
        } catch (TorvenorException e) {
            assertEquals(1002, e.errorCode.getErrorCode());
        }
    }

    private Caller sign(String status) throws Exception {
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        TorvenorConfig config = new TorvenorConfig();
        config.setEnvironment(TorvenorEnvironment.PRODUCTION);
        Torvenor torvenor = new Torvenor();
        torvenor.init(caller, config);
        torvenor.esign("DOC-1", "signer@example.com");
        // Idling lets the posted start of the signing activity run, so it is recorded as started
        // for a result.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        TorvenorEsignActivity esign = Robolectric.buildActivity(TorvenorEsignActivity.class, started.intent).setup().get();
        String page = shadowOf(esign.webView).getLastLoadedUrl();
        // The query carries the document id and the email, with @ encoded as %40, followed by
        // mode=FP and env=PRODUCTION.
        assertTrue(page, page.startsWith("https://app.signing.example?document_id=DOC-1&email_id=signer%40example.com&mode=FP&env=PRODUCTION"));

        TorvenorEsign2Interface bridge = (TorvenorEsign2Interface) shadowOf(esign.webView).getJavascriptInterface("TorvenorEsign2Interface");
        // The fourth argument, status, decides success or failure; the second becomes the message
        // the caller gets.
        bridge.sendEsignEvent("req-1", "page says " + status, "", status, "", "");
        assertTrue(esign.isFinishing());
        // The result is handed back by hand, as the platform would on return to the caller.
        shadowOf(caller).receiveResult(started.intent, shadowOf(esign).getResultCode(), shadowOf(esign).getResultIntent());
        return caller;
    }

    @Test
    public void pageEventsEndInTheCallersSuccessAndFailureCallbacks() throws Exception {
        assertEquals(Arrays.<Object>asList("DOC-1", "page says success"), sign("success").result);
        // A failure reaches onSigningFailure with code 2 between the document id and the message.
        assertEquals(Arrays.<Object>asList("DOC-1", 2, "page says failure"), sign("failure").result);
    }

    @Test
    public void callerTurnedWhileSigningKeepsTheSigningAndGetsItsResult() throws Exception {
        ActivityController<Caller> controller = Robolectric.buildActivity(Caller.class).setup();
        TorvenorConfig config = new TorvenorConfig();
        config.setEnvironment(TorvenorEnvironment.PRODUCTION);
        Torvenor torvenor = new Torvenor();
        torvenor.init(controller.get(), config);
        torvenor.esign("DOC-1", "signer@example.com");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // recreate() destroys the caller and builds a new instance, as a rotation would.
        Caller turned = controller.recreate().get(); // the system rebuilds the caller and its fragments
        // Recreation does not start the signing activity a second time.
        assertNull(shadowOf(turned).getNextStartedActivityForResult());
        // Result code 1 with MESSAGE and DOCUMENT_ID extras ends in onSigningSuccess on the
        // rebuilt caller, with the document id and the message.
        shadowOf(turned).receiveResult(started, 1, new Intent().putExtra("MESSAGE", "signed").putExtra("DOCUMENT_ID", "DOC-1"));
        assertEquals(Arrays.<Object>asList("DOC-1", "signed"), turned.result);
    }
}
