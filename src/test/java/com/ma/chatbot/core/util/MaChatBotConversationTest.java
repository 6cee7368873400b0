/*
 * Drives a MaChatBot attached to a MaChatBotView through Robolectric's speech recognizer and
 * text-to-speech shadows. Speech before the wake-up command must not be sent; after it, queries
 * are sent and each reply spoken once; a user-defined request delivers the reply's custom payload
 * to the observer. startConversation prepares the conversation backend before the activity is
 * built.
 */
package com.ma.chatbot.core.util;

import static com.ma.chatbot.core.ChatScreensTestSupport.installSpeechRecognizer;
import static com.ma.chatbot.core.ConversationTestSupport.startConversation;
import static com.ma.chatbot.core.ConversationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.ma.chatbot.core.activity.IciciPruChatBotActivity;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.callback.IMaChatBotObserver;
import com.ma.chatbot.core.customView.MaChatBotView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaChatBotConversationTest {

    /**
     * Delivers one recognized text to the latest recognizer, then advances the main looper 200 ms,
     * past the 100 ms restart, so the next call reaches a listening recognizer.
     */
    private static void hear(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
        // continuous listening starts again 100 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Texts spoken so far by the last text-to-speech instance; that instance is null until
     * something is spoken, so callers check it first.
     */
    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void backgroundBotWakesOnItsWordListensOnAndSpeaksTheReplies_userDefinedRequestDeliversThePayload() throws Exception {
        startConversation();
        installSpeechRecognizer();
        // Recording permission is granted before the bot is activated; the test then waits for a
        // recognizer to exist.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        IciciPruChatBotActivity activity = Robolectric.buildActivity(IciciPruChatBotActivity.class).setup().get();
        MaChatBotView view = new MaChatBotView(activity, null);
        activity.setContentView(view);
        final List<String> payloads = new ArrayList<>();
        MaChatBot bot = new MaChatBot.Builder(activity).setChatBotView(view)
                .setWakeUpCommands(Collections.singletonList("hey bot")).build();

        // The observer returns null for the opening query, so no query is sent before the wake-up
        // command, and it records each custom payload as a JSON string.
        bot.activate(new IMaChatBotObserver() {
            @Override
            public BotRequest getChatInitializationQuery(Activity hostActivity, Long sessionCount) {
                return null;
            }

            @Override
            public void onCustomPayloadReceived(Activity hostActivity, JSONObject jsonObject) {
                payloads.add(jsonObject.toString());
            }
        }, true);
        waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);

        // before the wake-up word, speech is not sent
        hear("what is my balance");
        hear("hey bot");
        // isBotAllowedToSendQuery turns true once the wake-up command has been heard; the next
        // utterance is then sent as a query.
        waitFor(bot::isBotAllowedToSendQuery);
        hear("what is my balance");
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null && spoken().contains("Your balance is ₹ 12,500."));
        // The reply must be spoken exactly once, not once per recognizer restart.
        assertEquals(1, Collections.frequency(spoken(), "Your balance is ₹ 12,500."));

        BotRequest request = new BotRequest();
        request.setQuery("Invest");
        // sendUserDefinedBotRequest reports success on sending; the reply and its payload arrive
        // later, so the test waits for the observer.
        assertTrue(bot.sendUserDefinedBotRequest(request).isSuccess());
        waitFor(() -> payloads.size() == 1);
        assertTrue(spoken().contains("Here are funds you can invest in."));
        // The observer receives the payload as a whole JSON object, compared here in compact form
        // with keys in order.
        assertEquals("{\"target\":\"host\",\"action\":\"openScreen\",\"data\":{\"screen\":\"invest\"}}", payloads.get(0));
    }
}
