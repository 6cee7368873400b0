/*
 * Plays whole conversations on both dashboards against the local services server and checks,
 * through shown, the messages each reply adds. It also checks side effects of the replies: a
 * logged custom payload, a sound being played, a language switch that recreates the screen, and an
 * analytics toast. setUp starts the server with a fresh English state, grants the microphone and
 * installs a speech recognition service; tearDown turns logging off and resets the default locale.
 * Waits go through waitFor, which moves the main looper's clock on with real time, because the
 * screens post delayed work.
 */
package com.ma.chatbot.core.activity;

import static com.ma.chatbot.core.ChatScreensTestSupport.installSpeechRecognizer;
import static com.ma.chatbot.core.ConversationTestSupport.row;
import static com.ma.chatbot.core.ConversationTestSupport.shown;
import static com.ma.chatbot.core.ConversationTestSupport.startConversation;
import static com.ma.chatbot.core.ConversationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.helper.LocaleHelper;
import com.ma.chatbot.core.util.CLog;

import localservices.LocalServicesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BotDashboardConversationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Besides the server and fresh state, this sets the app language to English and the
        // default locale to US, the baseline the Hindi test departs from.
        startConversation();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Gives the device a recognition service, so that SpeechRecognizer.isRecognitionAvailable
        // finds one.
        installSpeechRecognizer();
    }

    @After
    public void tearDown() {
        // The first test turns logging on; it is turned off again here so that later tests start
        // with it off.
        CLog.disableLogging();
        Locale.setDefault(Locale.US);
    }

    /**
     * Fills the message field and presses the generic dashboard's send button; the SimplySave test
     * sends with iv_send instead.
     */
    private static void type(GenericBotDashboardActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_message)).setText(text);
        activity.findViewById(R.id.fab_send).performClick();
    }

    @Test
    public void genericSaysHelloOnFirstLaunch_suggestionAndTypedQueryGetReplies_payloadReachesTheObserver() throws Exception {
        // Needed because the custom payload is checked only in the log, under the tag
        // GenericBotDashboardActivity.
        CLog.enableLogging();
        GenericBotDashboardActivity activity = Robolectric.buildActivity(GenericBotDashboardActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        // the opening "Hello" is sent without a bubble of the user's
        waitFor(() -> shown(list).size() == 2);
        // A suggestion list's translated text holds its items joined with "##@##", as shown
        // renders it.
        assertEquals(Arrays.asList("TEXT:Hello! How can I help you today?", "SUGGESTION_LIST:1st My balance ##@##2nd Invest ##@##"), shown(list));

        // Row 1 is the suggestion list; its child 1 is the "Invest" option, whose click sends that
        // text as the user's message.
        RecyclerView options = row(list, 1).findViewById(R.id.rv_list);
        options.getChildAt(1).performClick();
        // 5 = the 2 opening messages + the user's bubble + a text reply + an image list.
        waitFor(() -> shown(list).size() == 5);
        assertEquals(Arrays.asList("me:TEXT:Invest", "TEXT:Here are funds you can invest in.", "IMAGE_LIST:1st Equity Fund ##@##2nd Debt Fund ##@##"),
                shown(list).subList(2, 5));
        // the host's payload follows once the last message, scrolled to, has been read out
        row(list, 4);
        waitFor(() -> ShadowLog.getLogsForTag("GenericBotDashboardActivity").stream()
                .anyMatch(log -> log.msg.contains("customPayload: {\"target\":\"host\",\"action\":\"openScreen\",\"data\":{\"screen\":\"invest\"}}")));

        type(activity, "What is my balance?");
        // 10 = the 5 earlier messages + the user's bubble and four replies.
        waitFor(() -> shown(list).size() == 10);
        assertEquals(Arrays.asList("me:TEXT:What is my balance?", "TEXT:Your balance is ₹ 12,500.", "BASIC_CARD:Equity ₹ 8,000 and debt ₹ 4,500",
                "SUGGESTION_LIST:1st Invest ##@##", "LINK_OUT_SUGGESTION:null"), shown(list).subList(5, 10));
        // The "Open statement" button sits on the basic card at row 7, not on the link-out row,
        // whose text is null.
        assertEquals("Open statement", ((TextView) row(list, 7).findViewById(R.id.tv_link_button)).getText().toString());
    }

    @Test
    public void inHindiTheQueryIsTranslatedBeforeSendingAndTheReplyBack() throws Exception {
        // Set before the build, so the opening greeting already arrives in Hindi.
        LocaleHelper.setLocale(app, "hi");
        GenericBotDashboardActivity activity = Robolectric.buildActivity(GenericBotDashboardActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        waitFor(() -> shown(list).size() == 2);
        assertEquals("TEXT:नमस्ते! आज मैं आपकी क्या मदद कर सकता हूँ?", shown(list).get(0));

        // the agent knows "my balance" in English only
        type(activity, "मेरा बैलेंस");
        // At least 4, since further messages may follow; only the user's bubble and the first
        // reply are checked.
        waitFor(() -> shown(list).size() >= 4);
        assertEquals(Arrays.asList("me:TEXT:मेरा बैलेंस", "TEXT:आपका बैलेंस ₹ 12,500 है।"), shown(list).subList(2, 4));
    }

    @Test
    public void playSoundPayloadPlaysTheSound_changeLanguagePayloadSwitchesAndRecreatesTheScreen() throws Exception {
        ActivityController<GenericBotDashboardActivity> controller = Robolectric.buildActivity(GenericBotDashboardActivity.class).setup();
        GenericBotDashboardActivity activity = controller.get();
        String sound = LocalServicesServer.BASE_URL + "/sounds/chime.wav";
        // Lets the shadow player prepare that source: a 60000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The screen's player cannot be reached, so every player created is collected here
        // instead.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        waitFor(() -> shown((RecyclerView) activity.findViewById(R.id.rv_chat_message)).size() == 2);

        type(activity, "Play a sound");
        // Passes only once some player has this exact source and is playing.
        waitFor(() -> players.stream().anyMatch(player ->
                DataSource.toDataSource(sound).equals(shadowOf(player).getDataSource()) && player.isPlaying()));

        type(activity, "Speak in Hindi");
        // Recreation replaces the instance the controller returns, so the wait ends when it
        // differs from the first activity.
        waitFor(() -> controller.get() != activity);
        assertEquals("hi", LocaleHelper.getLanguage(app));
        // Beyond the stored language, the new activity's own configuration must carry Hindi as its
        // first locale.
        assertEquals("hi", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void simplySaveOpensWithTheAppEventOfItsExtras_showsRssCards_analyticsReachTheObserver_suggestionSendsItsText() throws Exception {
        Intent intent = new Intent(app, SimplySaveDashboardActivity.class)
                .putExtra(SimplySaveDashboardActivity.EXTRAS_APP_NAME, "SimplySave")
                .putExtra(SimplySaveDashboardActivity.EXTRAS_FOLIO_NUMBER, "F-1001")
                .putExtra(SimplySaveDashboardActivity.EXTRAS_ARN_CODE, "ARN-7")
                .putExtra(SimplySaveDashboardActivity.EXTRAS_PLATFORM, "android")
                .putExtra(SimplySaveDashboardActivity.EXTRAS_LOGIN_KEY, "L-1")
                .putExtra(SimplySaveDashboardActivity.EXTRAS_PAN_BASED_LOGIN, "false")
                .putExtra(SimplySaveDashboardActivity.EXTRAS_SHOW_PROPENSITY, "false");
        // Built with these extras, which the opening request carries as its context.
        SimplySaveDashboardActivity activity = Robolectric.buildActivity(SimplySaveDashboardActivity.class, intent).setup().get();
        final ViewGroup sessions = activity.findViewById(R.id.lin_lay_session_container);
        waitFor(() -> sessions.getChildCount() == 1 && shown((RecyclerView) sessions.getChildAt(0).findViewById(R.id.rv_chat_message)).size() == 2);
        final RecyclerView list = sessions.getChildAt(0).findViewById(R.id.rv_chat_message);
        assertEquals(Arrays.asList("WELCOME_CARD:Welcome to SimplySave", "SUGGESTION_LIST:What would you like to do?"), shown(list));
        // The welcome card shows the ARN code given in the extras.
        assertEquals("ARN-7", ((TextView) row(list, 0).findViewById(R.id.tv_parent_code)).getText().toString());
        // the analytics event of the reply, with the folio number of the opening request
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("app:chat:welcome"));
        // The folio number from the extras reaches the analytics toast as a JSON field.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"folioNumber\":\"F-1001\""));

        // Row 1 holds the suggestions, and the first one sends "Current value".
        RecyclerView suggestions = row(list, 1).findViewById(R.id.rv_suggestions);
        suggestions.getChildAt(0).performClick();
        // 4 = the 2 opening messages + the user's bubble + the current-value card.
        waitFor(() -> shown(list).size() == 4);
        assertEquals(Arrays.asList("me:TEXT:Current value", "CURRENT_VALUE:Your current value is 13,200 rupees"), shown(list).subList(2, 4));
        // The "₹ " prefix is stripped, so the amount matches whether or not the currency sign is
        // shown.
        assertEquals("13,200", ((TextView) row(list, 3).findViewById(R.id.tv_amount)).getText().toString().replace("₹ ", ""));
    }

    @Test
    public void simplySaveWithoutItsExtrasIsGreeted_rssChatDrawsCarouselAndStatusCardReplies() throws Exception {
        // no LOGIN_KEY nor the other extras: their context values go out as nulls
        SimplySaveDashboardActivity activity = Robolectric.buildActivity(SimplySaveDashboardActivity.class).setup().get();
        final ViewGroup sessions = activity.findViewById(R.id.lin_lay_session_container);
        waitFor(() -> sessions.getChildCount() == 1 && shown((RecyclerView) sessions.getChildAt(0).findViewById(R.id.rv_chat_message)).size() == 2);
        final RecyclerView list = sessions.getChildAt(0).findViewById(R.id.rv_chat_message);
        assertTrue(shown(list).get(0).startsWith("WELCOME_CARD:Welcome to"));

        // Each query goes through the SimplySave send button, iv_send, in this order.
        for (String query : new String[]{"Invest", "Status"}) {
            final int before = shown(list).size();
            ((EditText) activity.findViewById(R.id.et_message)).setText(query);
            activity.findViewById(R.id.iv_send).performClick();
            // before + 1 would be the user's bubble alone, so the wait needs at least one reply as
            // well.
            waitFor(() -> shown(list).size() > before + 1);
        }
        // Indices 2 to 6: the Invest bubble and its two replies, then the Status bubble and its
        // card.
        assertEquals(Arrays.asList("me:TEXT:Invest", "TEXT:Here are funds you can invest in.", "IMAGE_LIST:1st Equity Fund ##@##2nd Debt Fund ##@##",
                "me:TEXT:Status", "STATUS_CARD:Your investment is being processed"), shown(list).subList(2, 7));
        // Row 4 is the image list, drawn as a carousel with one item for each of the two funds.
        RecyclerView carousel = row(list, 4).findViewById(R.id.rv_image_list);
        assertEquals(2, carousel.getAdapter().getItemCount());
        // Row 6, the status card, shows the "Processing" label.
        assertEquals("Processing", ((TextView) row(list, 6).findViewById(R.id.tv_status_msg)).getText().toString());
    }
}
