/*
 * Opens the two activities that host the chat bot and checks that a typed question is sent and
 * shown in their chat views. Each test first resets the chat bot's state and grants RECORD_AUDIO
 * to the application. The shared chat helper types into the chat input and keeps pressing the
 * given send button while the text remains, until the question appears in a non-editable text
 * view. The standalone screen-view activity is also checked to finish on a payload, and the
 * chatbot page activity to show its bottom sheet panel, replacing the bot made at creation.
 */
package com.peldalin.simplysave.chatbot;

import static com.ma.chatbot.core.ChatScreensTestSupport.freshChatBotState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peldalin.simplysave.AppPages;
import com.peldalin.simplysave.R;
import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.TestPages;

import org.junit.Before;
import localservices.LocalServicesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChatActivitiesTest {

    @Before
    public void freshState() throws Exception {
        freshChatBotState();
        // Granting RECORD_AUDIO on the application shadow makes permission checks for it succeed
        // in every activity these tests open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private static boolean shows(View view, String text) {
        // EditTexts are excluded so the text still sitting in the input never counts as a shown
        // message; matching is exact and depth-first.
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Types a question in the chat input under root and sends it; the chat shows it. */
    private static void chat(final View root, final int sendId) throws Exception {
        // Started here, so every test that chats has the local services server running before the
        // question goes out.
        LocalServicesServer.start();
        final EditText input = root.findViewById(com.ma.chatbot.core.R.id.et_message);
        input.setText("What is my SIP amount?");
        AppPages.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The click is repeated on each poll while the input still holds text, since a
                // click before the bot is active leaves it there.
                if (input.length() > 0) {
                    root.findViewById(sendId).performClick(); // taken once the bot is active
                }
                return shows(root, "What is my SIP amount?");
            }
        });
    }

    @Test
    public void screenViewTestActivityOpensAndChats() throws Exception {
        // The folio number and PAN-login flag are passed as intent extras, the values this
        // activity opens its chat with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatBotScreenViewTestActivity.class)
                .putExtra("folionumber", "F-1").putExtra("PanBasedLogin", "N");
        final ChatBotScreenViewTestActivity activity = Robolectric.buildActivity(ChatBotScreenViewTestActivity.class, intent).setup().get();
        chat(activity.findViewById(R.id.chat_bot_screen_view), com.ma.chatbot.core.R.id.fab_send);
        // the bot's payload for the host ends the chat (opened by no page, it answers none)
        final EditText input = activity.findViewById(com.ma.chatbot.core.R.id.et_message);
        input.setText("invest");
        // Same retry pattern as the chat helper, but done only when the activity is finishing.
        AppPages.runUntil(() -> {
            if (input.length() > 0) {
                activity.findViewById(com.ma.chatbot.core.R.id.fab_send).performClick();
            }
            return activity.isFinishing();
        });
    }

    @Test
    public void chatbotPageActivityOpensItsPagesAndChatsInItsPanel() throws Exception {
        AppPages.startSdks();
        // The system manager is updated before the activity is built.
        EnterpriseMowbly.getSystemManager().update();
        final SimplySaveCustomEntirepriseChatbotActivity activity =
                Robolectric.buildActivity(SimplySaveCustomEntirepriseChatbotActivity.class).setup().get();
        assertSame(activity, SimplySaveCustomEntirepriseChatbotActivity.getInstance());
        // Captured before the panel opens, to check later that this text-to-speech engine is shut
        // down.
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance(); // the bot made at creation
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getActiveFragment() != null && activity.getActiveFragment().getPageView() != null;
            }
        });
        // Showing the panel with an observer built from folio, flags, key, app name, platform and
        // ARN values.
        activity.callforVisibility("true", new ChatBotObserver(null, "F-1", "N", "true", "key-1", "SimplySave", "android",
                "ARN-1", null, null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_sheet).getVisibility());
        assertTrue(shadowOf(first).isShutdown()); // replaced by the panel's bot
        AppPages.waitForAdobeHit("pageName=app%3Achat%3Ahome"); // the bot has started with the observer
        // The panel's chat uses its own send button, iv_send, where the screen-view activity uses
        // fab_send.
        chat(activity.findViewById(R.id.rss_chat_bot_screen_view), com.ma.chatbot.core.R.id.iv_send);
    }
}
