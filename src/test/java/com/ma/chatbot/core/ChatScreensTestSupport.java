package com.ma.chatbot.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.speech.RecognitionService;

import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.helper.ChatMsgDatabaseHelper;
import com.ma.chatbot.core.persistence.DataPersistence;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.util.MABotInitializer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared steps of the chat screen tests: a fresh application state, waiting for the screens'
 * background work, stored history, a speech recognition service on the device.
 */
public final class ChatScreensTestSupport {

    private ChatScreensTestSupport() {
    }

    /**
     * The library keeps its database, preferences and initializer in statics, which outlive one
     * test's application. The last test's database is dropped, not closed: a task of that test may
     * still be opening it, and Room's close (its close lock, then the open helper's monitor) and
     * first open (the other way round) then wait on each other for ever.
     */
    public static void freshChatBotState() throws Exception {
        for (Field field : new Field[]{DataPersistence.class.getDeclaredField("instance"), MABotInitializer.class.getDeclaredField("instance"),
                BotSharedPreference.class.getDeclaredField("botSharedPreference")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Runs the main looper (and lets background threads work) until the condition holds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached in 60 s");
            Thread.sleep(20);
        }
    }

    /**
     * Stores the messages as the screens do (Room refuses the main thread).
     */
    public static void storeHistory(final ChatMsgBean... messages) throws Exception {
        final ChatMsgDatabaseHelper helper = new ChatMsgDatabaseHelper(RuntimeEnvironment.getApplication());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                helper.storeChatMsg(Arrays.asList(messages));
            }
        });
        thread.start();
        thread.join();
    }

    /**
     * The texts of the stored messages, in order.
     */
    public static List<String> storedMessages() throws Exception {
        final ChatMsgDatabaseHelper helper = new ChatMsgDatabaseHelper(RuntimeEnvironment.getApplication());
        final List<String> texts = new ArrayList<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Object data = helper.getChatMsgHistory().getData();
                if (data instanceof List) {
                    for (Object message : (List<?>) data)
                        texts.add(((ChatMsgBean) message).getMessage());
                }
            }
        });
        thread.start();
        thread.join();
        return texts;
    }

    public static ChatMsgBean botText(String text) {
        ChatMsgBean bean = new ChatMsgBean(false, "TEXT", text);
        bean.setTranslatedMessage(text);
        bean.setTranslatedSpeech(text);
        bean.setSentFrom("Assistant");
        bean.setSessionId("1");
        bean.setMessageSpokenOnce(true);
        return bean;
    }

    /**
     * A device with a speech recognition service, as SpeechRecognizer.isRecognitionAvailable asks.
     */
    public static void installSpeechRecognizer() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.example.recognizer";
        info.serviceInfo.name = "com.example.recognizer.RecognizerService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
    }
}
