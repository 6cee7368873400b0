package com.ma.chatbot.core;

import static com.ma.chatbot.core.ChatScreensTestSupport.freshChatBotState;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ma.chatbot.core.adapter.ChatMsgAdapter;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.helper.LocaleHelper;

import localservices.LocalServicesServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Shared steps of the conversation tests: the local stand-in of the outside services, a fresh
 * chat-bot state in English, and what a chat list shows.
 */
public final class ConversationTestSupport {

    private ConversationTestSupport() {
    }

    public static void startConversation() throws Exception {
        LocalServicesServer.start();
        freshChatBotState();
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "en");
        Locale.setDefault(Locale.US);
    }

    /**
     * Lets the main looper's clock run with real time (the screens post delayed work) until the
     * condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached in 60 s");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The row of the list at that position, scrolled into view.
     */
    public static View row(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * "type:text" of each message in the list, the user's own prefixed with "me:".
     */
    public static List<String> shown(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (ChatMsgBean bean : ((ChatMsgAdapter) list.getAdapter()).getChatMsgBeanList())
                shown.add((bean.isMine() ? "me:" : "") + bean.getType() + ":" + bean.getTranslatedMessage());
        }
        return shown;
    }
}
