/*
 * Drives RssChatBotController and UpayChatBotV2Controller against the conversation fixture inside
 * an IciciPruChatBotActivity host. Each controller gets the chat list and query input views of its
 * matching screen view, is activated, and receives a typed query. The rows shown in its list are
 * then compared in order. The third test checks that activating again after deActivate shuts down
 * the earlier TextToSpeech engine, and that playing a second sound through mMediaPlayerHelper
 * releases the first MediaPlayer.
 */
package com.ma.chatbot.core.controller;

import static com.ma.chatbot.core.ChatScreensTestSupport.installSpeechRecognizer;
import static com.ma.chatbot.core.ConversationTestSupport.shown;
import static com.ma.chatbot.core.ConversationTestSupport.startConversation;
import static com.ma.chatbot.core.ConversationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.activity.IciciPruChatBotActivity;
import com.ma.chatbot.core.customView.rss.RssChatBotScreenView;
import com.ma.chatbot.core.customView.upay.UpayChatBotScreenView;

import localservices.LocalServicesServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatBotControllersConversationTest {

    private IciciPruChatBotActivity activity;

    @Before
    public void setUp() throws Exception {
        startConversation();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The speech recognizer and the microphone grant are both set up before the host activity
        // is built.
        installSpeechRecognizer();
        // this host's observer asks for no opening query
        activity = Robolectric.buildActivity(IciciPruChatBotActivity.class).setup().get();
    }

    /**
     * Sets the query text and clicks the screen's own send button. The RSS screen uses iv_send and
     * the Upay screen fab_send.
     */
    private static void type(View screen, String text, int sendButton) {
        ((EditText) screen.findViewById(R.id.et_message)).setText(text);
        screen.findViewById(sendButton).performClick();
    }

    @Test
    public void rssControllerSendsTheTypedQueryToDialogflowV1AndShowsTheRssCard() throws Exception {
        RssChatBotScreenView screen = new RssChatBotScreenView(activity, null);
        // Made the content view so the screen's views are attached before the controller takes
        // them over.
        activity.setContentView(screen);
        RssChatBotController controller = new RssChatBotController(activity);
        controller.setChatListView(screen.getChatListView());
        controller.setQueryInputView(screen.getQueryInputView());
        // Both conversation tests hand the list and input views to the controller before calling
        // activate.
        controller.activate(activity, false);
        final ViewGroup sessions = screen.findViewById(R.id.lin_lay_session_container);
        // The RSS screen adds one child per session to this container. Once activated, a single
        // child holds the current chat.
        waitFor(() -> sessions.getChildCount() == 1);

        type(screen, "What is my current value?", R.id.iv_send);
        // The message list lives inside the first session child, not directly in the screen.
        RecyclerView list = sessions.getChildAt(0).findViewById(R.id.rv_chat_message);
        waitFor(() -> shown(list).size() == 2);
        // The reply is rendered as a CURRENT_VALUE row instead of plain text.
        assertEquals(Arrays.asList("me:TEXT:What is my current value?", "CURRENT_VALUE:Your current value is 13,200 rupees"), shown(list));
    }

    @Test
    public void upayControllerSendsTheTypedQueryToDialogflowV2AndShowsTheReply() throws Exception {
        UpayChatBotScreenView screen = new UpayChatBotScreenView(activity, null);
        activity.setContentView(screen);
        UpayChatBotV2Controller controller = new UpayChatBotV2Controller(activity);
        controller.setChatListView(screen.getChatListView());
        controller.setQueryInputView(screen.getQueryInputView());
        controller.activate(activity, false);

        type(screen, "Invest", R.id.fab_send);
        RecyclerView list = screen.findViewById(R.id.rv_chat_message);
        waitFor(() -> shown(list).size() == 3);
        assertEquals(Arrays.asList("me:TEXT:Invest", "TEXT:Here are funds you can invest in.", "IMAGE_LIST:1st Equity Fund ##@##2nd Debt Fund ##@##"), shown(list));
    }

    @Test
    public void activateAfterDeActivateShutsTheEarlierSpeechEngineDown_aSecondSoundReleasesTheFirstPlayer() throws Exception {
        UpayChatBotV2Controller controller = new UpayChatBotV2Controller(activity);
        controller.activate(activity, false);
        // Captured right after the first activate, so it is the engine that must be shut down
        // later.
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        controller.deActivate();
        controller.activate(activity, false);
        assertTrue(shadowOf(first).isShutdown());

        String sound = LocalServicesServer.BASE_URL + "/sounds/chime.wav";
        // Registers a duration of 60000 ms and no preparation delay for this URL.
        // ShadowMediaPlayer needs media info for a data source before a player can use it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer in creation order, so index 0 is the first sound's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller.mMediaPlayerHelper.playMedia(sound, null);
        controller.mMediaPlayerHelper.playMedia(sound, null);
        // END is the state a player reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
