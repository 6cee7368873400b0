/*
 * Exercises the app's Firebase messaging services under Robolectric. A RemoteMessage bundle goes
 * into MyFirebaseMessagingService, and the tests read the posted notification from the shadow
 * NotificationManager, plus the receipts, opens and registrations recorded by Neolane and the push
 * and deep-link state kept in RMFCustomSingleton. A tap is imitated by opening the launcher with
 * the intent saved in the notification's content intent. Because those singletons outlive a test,
 * clearCampaign resets them before each one.
 */
package com.peldalin.simplysave.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.neolane.android.v1.Neolane;
import com.peldalin.simplysave.AppPages;
import com.peldalin.simplysave.SimplySaveCustomEnterprisePageActivity;
import com.peldalin.simplysave.rmfcustom.RMFCustomSingleton;
import com.peldalin.simplysave.rmfcustom.util.PrefUtil;
import com.quadaza.mowbly.android.TestPages;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearCampaign() {
        // Without this reset, entries from earlier tests would break the get(0), size and isEmpty
        // checks below.
        Neolane.getInstance().getReceipts().clear();
        Neolane.getInstance().getOpens().clear();
        Neolane.getInstance().getRegistrations().clear();
        RMFCustomSingleton.getInstance().setAdobePush(null);
        RMFCustomSingleton.getInstance().setAdobeDeepLinkParameter(null);
    }

    /**
     * Creates a fresh service for every message, then returns whatever notification is posted
     * under the given id. The tests expect id 0 for text pushes and id 1 for the picture push.
     */
    private Notification receive(Bundle message, int id) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void campaignPushNotifiesAndItsTapOpensTheLauncherWithTheCampaign() throws Exception {
        Bundle message = new Bundle();
        message.putString("msg", "Your SIP is due");
        message.putString("title", "Simply Save");
        message.putString("_mId", "m-1");
        message.putString("_dId", "d-1");
        // The rcid, rmf_source and rmf_campaign pairs in dld are checked later in the deep-link
        // parameter and the hit. dldtype comes back as the cta from getCTAlink.
        message.putString("dld", "rcid=r-1&adgr=g&kwd=k&rmf_campaign=c&rmf_medium=m&rmf_source=s");
        message.putString("dldtype", "sschild");
        Notification notification = receive(message, 0);
        assertEquals("Your SIP is due", notification.extras.getString(Notification.EXTRA_TEXT));
        // One receipt is expected, holding _mId then _dId in that order.
        assertEquals(Arrays.asList("m-1", "d-1"), Arrays.asList(Neolane.getInstance().getReceipts().get(0)));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SimplySaveCustomEnterprisePageActivity.class.getName(), tap.getComponent().getClassName());
        // Creating the launcher from the tap intent is expected to record an open for the same two
        // ids. It should also store the parsed dld, with rcid r-1, marked as sent.
        ActivityController<SimplySaveCustomEnterprisePageActivity> controller = AppPages.open(tap);
        SimplySaveCustomEnterprisePageActivity launcher = controller.get();
        assertEquals(Arrays.asList("m-1", "d-1"), Arrays.asList(Neolane.getInstance().getOpens().get(0)));
        assertEquals("r-1", RMFCustomSingleton.getInstance().getAdobeDeepLinkParameter().getRcid());
        assertTrue(RMFCustomSingleton.getInstance().getAdobeDeepLinkParameter().isSentToDaw());
        AppPages.waitForAdobeHit("rcid=r-1", "rmf_source=s", "rmf_campaign=c");
        assertTrue(TestPages.call(AppPages.page(launcher), "customfeature", "getCTAlink", "{}", "a")
                .contains("\"result\":\"{\\\"cta\\\":\\\"sschild\\\"}\""));

        // a re-creation (rotation, account switch) is no second tap
        controller.recreate();
        // After the re-creation the open count is still 1 and the pending push is null, so only
        // the first creation consumes the campaign.
        assertEquals(1, Neolane.getInstance().getOpens().size());
        assertNull(RMFCustomSingleton.getInstance().getAdobePush());
    }

    /**
     * Minimal campaign message whose _dId is derived from the id; for example m-2 gives d-m-2, so
     * a tap's extras show which push they came from.
     */
    private static Bundle campaign(String messageId) {
        Bundle message = new Bundle();
        message.putString("msg", "Your SIP is due");
        message.putString("_mId", messageId);
        message.putString("_dId", "d-" + messageId);
        return message;
    }

    @Test
    public void aTapCarriesItsOwnPushWhileAnEarlierOneIsPending() {
        receive(campaign("m-1"), 0);
        // Both pushes use notification id 0, so the second replaces the first. Its tap intent is
        // expected to carry m-2's own ids, not those of the earlier push.
        Intent tap = shadowOf(receive(campaign("m-2"), 0).contentIntent).getSavedIntent();
        assertEquals("m-2", tap.getStringExtra("_mId"));
        assertEquals("d-m-2", tap.getStringExtra("_dId"));
    }

    @Test
    public void campaignPushWithAnImageShowsThePictureAndATextPushBesideItOpensItsOwn() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the img
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // Encodes a 4x4 PNG on each request so the download gets a decodable image.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            }
        });
        server.start();
        try {
            Bundle message = campaign("M-701");
            message.putString("msg", "Gold fund offer");
            message.putString("dldtype", "SSGOLD");
            message.putString("img", "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png");
            // With an img URL the push is expected under id 1 with a picture and an "RMF" channel.
            // The text push can then stay alongside it under id 0.
            Notification picture = receive(message, 1);
            assertNotNull(picture.extras.getParcelable(Notification.EXTRA_PICTURE));
            assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("RMF"));

            // a text push shows beside it (id 0); each tap opens its own push
            Notification text = receive(campaign("M-702"), 0);
            Intent pictureTap = shadowOf(picture.contentIntent).getSavedIntent();
            assertEquals(Arrays.asList("M-701", "d-M-701", "SSGOLD"), Arrays.asList(pictureTap.getStringExtra("_mId"),
                    pictureTap.getStringExtra("_dId"), pictureTap.getStringExtra("dldtype")));
            assertEquals("d-M-702", shadowOf(text.contentIntent).getSavedIntent().getStringExtra("_dId"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void pushWithoutMessageIdShowsOnlyItsPlainNotification() {
        Bundle message = new Bundle();
        message.putString("msg", "no id");
        // This push has gcm.n body keys and no _mId. It is expected to get the default title, a
        // tap intent without _mId, and no receipt.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Markets are open");
        Notification notification = receive(message, 0);
        assertEquals("Simply Save", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Markets are open", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("_mId"));
        assertTrue(Neolane.getInstance().getReceipts().isEmpty());
    }

    /** The SDK tells the app of a new token; Android runs the service that the app starts then. */
    private void newToken(String token) {
        AppPages.firebaseToken(token);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        // the service that onNewToken started (the SDKs start others from their own threads)
        Intent started;
        // Dequeues started services in order until the one with the INSTANCE_ID_EVENT action,
        // skipping the others in the queue. If none matches, getNextStartedService returns null
        // and getAction ends the test with an exception.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"com.google.firebase.INSTANCE_ID_EVENT".equals(started.getAction()));
        // Runs the found intent through MyFirebaseInstanceIDService's start command, the path that
        // leads to registration.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void newTokenIsRegisteredForTheStoredUserOnly() throws Exception {
        AppPages.startSdks();
        // The first token arrives while no user name is stored. Since exactly one registration is
        // expected, it must be for fcm-token-2 and user-3.
        newToken("fcm-token-1");
        PrefUtil.storeLoggedinUserName(context, "user-3");
        newToken("fcm-token-2");
        // Registration is awaited by idling the main looper and sleeping between checks, up to
        // about 10 s.
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Neolane.getInstance().getRegistrations().isEmpty();
            }
        });
        assertEquals(1, Neolane.getInstance().getRegistrations().size());
        assertEquals(Arrays.asList("fcm-token-2", "user-3"), Arrays.asList(Neolane.getInstance().getRegistrations().get(0)));
    }
}
