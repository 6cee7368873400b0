/*
 * Checks that, with the Hindi locale chosen, the DFV2 helper transliterates a Latin-typed query
 * before sending it and returns a bucket whose first message holds the English reply and its Hindi
 * translation. The local services server is started and bot state reset before the activity is
 * built and the bot initialised.
 */
package com.ma.chatbot.core.helper;

import static com.ma.chatbot.core.ChatScreensTestSupport.freshChatBotState;
import static org.junit.Assert.assertEquals;

import com.ma.chatbot.core.activity.IciciPruChatBotActivity;
import com.ma.chatbot.core.beans.ChatMsgListBucket;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.parser.generic.GenericDFV2ResponseParser;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.MABotInitializer;

import localservices.LocalServicesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BotDFV2HelperTest {

    @Test
    public void transliteratesTheQueryFirstAndSendsTheTransliteration() throws Exception {
        LocalServicesServer.start();
        freshChatBotState();
        IciciPruChatBotActivity activity = Robolectric.buildActivity(IciciPruChatBotActivity.class).setup().get();
        MABotInitializer.init(activity);
        // The locale is chosen after MABotInitializer.init, and the expected translated message
        // below depends on it being "hi".
        LocaleHelper.setLocale(activity, "hi");
        try {
            BotDFV2Helper helper = new BotDFV2Helper(activity, "dialogflow_v2_service_account_key.json", new GenericDFV2ResponseParser(activity));
            // typed in Latin letters, sent untranslated: the agent knows the word only in Devanagari
            ResponseBean response = helper.transliterateAndSendRequest(AppUtil.prepareDialogflowV2RequestBean("namaste", false));

            // The response data is cast to ChatMsgListBucket, so the helper must wrap parsed
            // messages in a bucket rather than a single bean.
            ChatMsgListBucket bucket = (ChatMsgListBucket) response.getData();
            assertEquals("Hello! How can I help you today?", bucket.getDisplayableChatMsgBeans().get(0).getMessage());
            assertEquals("नमस्ते! आज मैं आपकी क्या मदद कर सकता हूँ?", bucket.getDisplayableChatMsgBeans().get(0).getTranslatedMessage());
        } finally {
            // The default Locale is JVM-wide, so it is put back to US in finally, even when an
            // assertion fails, in case setLocale changed it for later tests.
            Locale.setDefault(Locale.US);
        }
    }
}
