/*
 * Tests that RssBotV2Async.fetchChatHistory groups stored messages into sessions by session id and
 * appends the current session at the end. fetchSessions starts a fetch with a single
 * IProcessStatusCallback, waits for the completion bean, and unwraps its ResponseBean, asserting
 * success. The test sets the launch count to 3, then fetches once from empty history and once
 * after storing messages in sessions "1" and "2".
 */
package com.ma.chatbot.core.asyncTask.rss;

import static com.ma.chatbot.core.ChatScreensTestSupport.botText;
import static com.ma.chatbot.core.ChatScreensTestSupport.freshChatBotState;
import static com.ma.chatbot.core.ChatScreensTestSupport.storeHistory;
import static com.ma.chatbot.core.ChatScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.beans.RssChatSessionBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.persistence.dbBeans.DateConverter;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.util.GSONUtil;
import com.ma.chatbot.core.util.MABotInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RssBotV2AsyncTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<RssChatSessionBean> fetchSessions() throws Exception {
        AtomicReference<ProcessStatusBean> done = new AtomicReference<>();
        // Only completion matters. The start and progress callbacks are left empty, and the second
        // constructor argument is null.
        new RssBotV2Async(app, null).fetchChatHistory(Collections.singletonList(new IProcessStatusCallback() {
            public void onProcessStarted(ProcessStatusBean bean) { }
            public void onProcessCompleted(ProcessStatusBean bean) { done.set(bean); }
            public void onProcessProgressUpdate(ProcessStatusBean bean) { }
        }));
        waitUntil(() -> done.get() != null);
        // The cast is unchecked, so a payload of another type would only fail when its elements
        // are used.
        ResponseBean<List<RssChatSessionBean>> response = (ResponseBean<List<RssChatSessionBean>>) done.get().getData();
        assertTrue(response.isSuccess());
        return response.getData();
    }

    private static ChatMsgBean inSession(String session, String text) {
        ChatMsgBean bean = botText(text);
        bean.setSessionId(session);
        return bean;
    }

    @Test
    public void groupsStoredMessagesIntoSessionsAndAddsTheCurrentOne() throws Exception {
        freshChatBotState();
        MABotInitializer.init(app);
        // Set before the first fetch, so both fetches append a current session built with this
        // count.
        BotSharedPreference.getInstance(app).setBotScreenLaunchCount(3L);

        // empty history: only the current session
        List<RssChatSessionBean> sessions = fetchSessions();
        assertEquals(1, sessions.size());
        // The current session holds no messages, and its list is null rather than empty.
        assertNull(sessions.get(0).getChatMsgBeanList());

        ChatMsgBean first = inSession("1", "Hello");
        storeHistory(first, inSession("1", "Your balance"), inSession("2", "Welcome back"));
        sessions = fetchSessions();
        // Sessions "1" and "2" plus the current one give 3, in the order the sessions were stored.
        assertEquals(3, sessions.size());
        assertEquals(2, sessions.get(0).getChatMsgBeanList().size());
        assertEquals("Your balance", sessions.get(0).getChatMsgBeanList().get(1).getMessage());
        // A session's timestamp is the timestamp of its first message, converted back through
        // DateConverter for comparison.
        assertEquals(first.getTimeStamp(), DateConverter.dateToTimestamp(sessions.get(0).getTimeStamp()));
        assertEquals("Welcome back", sessions.get(1).getChatMsgBeanList().get(0).getMessage());
        // the current session carries the id its new messages get: the launch count
        assertTrue(GSONUtil.getGsonString(sessions.get(2)).contains("\"sessionId\":\"3\""));
        assertNull(sessions.get(2).getChatMsgBeanList());
    }
}
