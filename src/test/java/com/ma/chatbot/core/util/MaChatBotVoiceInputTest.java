package com.ma.chatbot.core.util;

import static com.ma.chatbot.core.ChatScreensTestSupport.freshChatBotState;
import static com.ma.chatbot.core.ChatScreensTestSupport.installSpeechRecognizer;
import static com.ma.chatbot.core.ChatScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.activity.IciciPruChatBotActivity;
import com.ma.chatbot.core.customView.MaChatBotScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MaChatBotVoiceInputTest {

    private static Bundle recognized(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        return bundle;
    }

    @Test
    public void micListensThroughSpeech_errorAsksAgain_partialShown_resultBecomesTheQuery() throws Exception {
        freshChatBotState();
        installSpeechRecognizer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // this screen's observer asks for no opening query
        IciciPruChatBotActivity activity = Robolectric.buildActivity(IciciPruChatBotActivity.class).setup().get();
        MaChatBotScreenView screen = new MaChatBotScreenView(activity, null);
        activity.setContentView(screen);
        new MaChatBot.Builder(activity).setChatBotScreenView(screen).build().activate(activity, false);

        screen.findViewById(R.id.fab_mic).performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("en-IN", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(activity.getString(R.string.did_not_catch_you_please_say_it_again), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.fab_mic).performClick();
        shadowOf(recognizer).triggerOnPartialResults(recognized("what is my"));
        assertEquals("what is my ", ((TextView) screen.findViewById(R.id.tv_speech_to_text_partial_results)).getText().toString());
        shadowOf(recognizer).triggerOnResults(recognized("what is my balance"));
        final RecyclerView list = screen.findViewById(R.id.rv_chat_message);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("what is my balance", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
    }
}
