/*
 * Checks that SpeechTranscriptor.recognize sends raw clip bytes to the speech service prepared by
 * startConversation and returns its StreamingRecognizeResponse, whose first result's first
 * alternative holds transcript and confidence.
 */
package com.ma.chatbot.core.util;

import static com.ma.chatbot.core.ConversationTestSupport.startConversation;
import static org.junit.Assert.assertEquals;

import com.ma.chatbot.core.backend.googleSpeechApi.beans.StreamingRecognizeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SpeechTranscriptorTest {

    @Test
    public void sendsTheRecordedClipToTheSpeechServiceAndReturnsItsTranscript() throws Exception {
        startConversation();
        MABotInitializer.init(RuntimeEnvironment.getApplication());
        // an AMR-WB clip that the stand-in recogniser can read
        byte[] clip = "#!AMR-WB\nwhat is my balance".getBytes(StandardCharsets.UTF_8);

        // recognize runs on the test thread and returns the response directly; null is passed as
        // the second constructor argument.
        StreamingRecognizeResponse response = new SpeechTranscriptor(RuntimeEnvironment.getApplication(), null).recognize(clip);

        StreamingRecognizeResponse.Alternative best = response.getResults().get(0).getAlternatives().get(0);
        assertEquals("what is my balance", best.getTranscript());
        // Confidence is a float, so it is compared within a 0.001 tolerance.
        assertEquals(0.9f, best.getConfidence(), 0.001f);
    }
}
