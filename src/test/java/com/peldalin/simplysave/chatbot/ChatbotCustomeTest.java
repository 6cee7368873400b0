/*
 * Opens the launcher page before each test and drives its two chatbot bridge features. The
 * dashboard feature takes a JSON message from the page, starts the dashboard activity, and the bot
 * observer builds the bot's opening queries from that message and answers the page with the bot's
 * payload, finishing the dashboard. The card-view feature shows or hides a bottom sheet chat:
 * "true" in MessageText shows it with the distributor logo and a bot, "false" hides it and shuts
 * the bot down, and payloads reaching the sheet's observer are forwarded to the page under the
 * caller's callback id.
 */
package com.peldalin.simplysave.chatbot;

import static com.ma.chatbot.core.ChatScreensTestSupport.freshChatBotState;
import static com.ma.chatbot.core.ConversationTestSupport.shown;
import static com.ma.chatbot.core.ConversationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ma.chatbot.core.activity.MainDashboardActivity;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.util.MABotInitializer;
import com.peldalin.simplysave.AppPages;
import com.peldalin.simplysave.R;
import com.peldalin.simplysave.SimplySaveCustomEnterprisePageActivity;
import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.ui.PageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChatbotCustomeTest {

    /**
     * Set in openPage before each test, along with page.
     */
    private SimplySaveCustomEnterprisePageActivity activity;
    private PageView page;

    @Before
    public void openPage() throws Exception {
        freshChatBotState();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = AppPages.open().get();
        page = AppPages.page(activity);
    }

    @Test
    public void dashboardIsOpenedAndItsObserverAnswersThePageWithTheBotPayload() throws Exception {
        // The page passes the message fields and the callback id "bot"; the dashboard's observer
        // later answers that id.
        AppPages.bridge(page).invoke("customfeatureforChatbot", "getCustomFeatureforChatbot", "{\"messagid\":\"M-1\","
                + "\"MessageText\":\"hi\",\"CustomerName\":\"Asha\",\"EarnedPercentage\":\"7\",\"SSRegisteredAmt\":\"500\","
                + "\"amount\":\"100\",\"bankId\":\"B1\",\"bankName\":\"Bank\"}", "bot");
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity consumes the intent the wait above only peeked at.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainDashboardActivity.class.getName(), started.getComponent().getClassName());

        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class, started).setup().get();
        MaBotTestObserver observer = (MaBotTestObserver) MABotInitializer.getInstance(activity).getMaBotObserver();
        // The first opening query is a fixed "Hello"; later ones carry the page's values as
        // context.
        assertEquals("Hello", observer.getChatInitializationQuery(dashboard, 1L).getQuery());
        BotRequest later = observer.getChatInitializationQuery(dashboard, 2L);
        // Only CustomerName, SSRegisteredAmt and EarnedPercentage go into DataInput, in that order
        // (Asha, 500, 7); amount, bankId and bankName are left out.
        assertEquals("{\"CustomerName\":\"Asha\",\"SSRegisteredAmt\":\"500\",\"EarnedPercentage\":\"7\"}",
                later.getContextParams().get("DataInput"));
        // messagid from the page is renamed MessageID and sent on its own as AddlPayload.
        assertEquals("{\"MessageID\":\"M-1\"}", later.getContextParams().get("AddlPayload"));

        // the bot's custom payload, as the dashboard hands a reply's payload to the observer
        observer.onCustomPayloadReceived(dashboard, new JSONObject("{\"action\":\"invest\"}"));
        // The page gets code 1 with the payload object as a JSON string in result, and the
        // dashboard finishes.
        assertTrue(TestPages.lastJavascript(page, "\"bot\"").contains("{\"code\":1,\"result\":\"{\\\"action\\\":\\\"invest\\\"}\"}"));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void chatSheetShowsWithItsLogoAndBotAndHides() throws Exception {
        File logo = File.createTempFile("distributor-logo", ".png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(logo));
        AppPages.bridge(page).invoke("customfeatureforChatbot", "getCustomFeatureforChatbotCardView", "{\"messagid\":\"F-9\","
                + "\"MessageText\":\"true\",\"CustomerName\":\"N\",\"EarnedPercentage\":\"file://" + logo.getPath() + "\","
                + "\"SSRegisteredAmt\":\"key-1\",\"amount\":\"SimplySave\",\"bankId\":\"android\",\"bankName\":\"ARN-2\"}", "sheet");
        final View sheet = activity.findViewById(R.id.bottom_sheet);
        final ImageView logoView = activity.findViewById(R.id.distributorLogo);
        // The logo loads asynchronously, so the wait covers both the sheet's visibility and a
        // drawable on the logo view.
        AppPages.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sheet.getVisibility() == View.VISIBLE && logoView.getDrawable() != null;
            }
        });
        // the bot starts: its home analytics event goes to Adobe as a state
        AppPages.waitForAdobeHit("pageName=app%3Achat%3Ahome");

        // a reply's DataInput payload goes to the page, through the observer the feature gave the sheet
        Field observerField = SimplySaveCustomEnterprisePageActivity.class.getDeclaredField("mChatBotObserver");
        observerField.setAccessible(true);
        ChatBotObserver observer = (ChatBotObserver) observerField.get(activity);
        observer.onCustomPayloadReceived(activity, new JSONObject("{\"DataInput\":{\"goal\":\"car\"}}"));
        // The DataInput object reaches the page escaped inside the result string of the "sheet"
        // callback.
        assertTrue(TestPages.lastJavascript(page, "\"sheet\"").contains("\\\"goal\\\":\\\"car\\\""));

        activity.findViewById(R.id.close).performClick();
        // The close button hides the sheet with GONE rather than INVISIBLE.
        assertEquals(View.GONE, sheet.getVisibility());
    }

    @Test
    public void chatSheetOfAPageWithoutAFolioIsGreeted() throws Exception {
        // no messagid (the folio) nor the other values but the logo
        AppPages.bridge(page).invoke("customfeatureforChatbot", "getCustomFeatureforChatbotCardView",
                "{\"MessageText\":\"true\",\"EarnedPercentage\":\"\"}", "sheet");
        final ViewGroup sessions = (ViewGroup) activity.findViewById(R.id.lin_lay_session_container);
        // Waits for exactly one chat session whose message list shows something; its first entry
        // must be a welcome card.
        waitFor(() -> sessions.getChildCount() == 1
                && !shown((RecyclerView) sessions.getChildAt(0).findViewById(R.id.rv_chat_message)).isEmpty());
        assertTrue(shown((RecyclerView) sessions.getChildAt(0).findViewById(R.id.rv_chat_message)).get(0).startsWith("WELCOME_CARD:"));
    }

    @Test
    public void falseHidesTheSheetAndEndsItsBot() throws Exception {
        activity.callforVisibility("true", "", null);
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A second "true" replaces the bot: the first text-to-speech engine is shut down and a new
        // one made.
        activity.callforVisibility("true", "", null); // shown again: a new bot takes the sheet
        final TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(first).isShutdown());
        // MessageText "false" hides the sheet and shuts down the current bot's text-to-speech
        // engine.
        AppPages.bridge(page).invoke("customfeatureforChatbot", "getCustomFeatureforChatbotCardView", "{\"MessageText\":\"false\"}", "x");
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.bottom_sheet).getVisibility() == View.GONE && shadowOf(second).isShutdown();
            }
        });
    }
}
