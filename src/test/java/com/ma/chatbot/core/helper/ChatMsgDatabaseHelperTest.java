/*
 * Exercises ChatMsgDatabaseHelper's callback-based store, read, update, delete-by-date-range and
 * delete-all against the Robolectric application, blocking on each callback through
 * AtomicReference flags and waitUntil. Rich data, a basic card with a link button and a suggestion
 * list of options, must come back intact after storage. A second test runs DateConverter's
 * timestamp round trip on two threads at once.
 */
package com.ma.chatbot.core.helper;

import static com.ma.chatbot.core.ChatScreensTestSupport.freshChatBotState;
import static com.ma.chatbot.core.ChatScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ma.chatbot.core.beans.BasicCardBean;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.LinkButton;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.persistence.dbBeans.DateConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ChatMsgDatabaseHelperTest {

    /**
     * Turns getChatMsgHistory into a blocking call: the callback stores the list and sets a done
     * flag that waitUntil polls, so a null list is still returned once the callback runs, as the
     * delete-all check needs.
     */
    private List<ChatMsgBean> history(ChatMsgDatabaseHelper helper) throws Exception {
        AtomicReference<List<ChatMsgBean>> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        helper.getChatMsgHistory(list -> { result.set(list); done.set(true); });
        waitUntil(done::get);
        return result.get();
    }

    @Test
    public void storesReadsUpdatesDeletesByDateAndClearsMessages() throws Exception {
        freshChatBotState();
        ChatMsgDatabaseHelper helper = new ChatMsgDatabaseHelper(RuntimeEnvironment.getApplication());

        // The 5 ms pauses between creating messages keep their timestamps apart, so the
        // single-instant date range used later matches only the card.
        ChatMsgBean text = new ChatMsgBean(true, "TEXT", "Hi");
        Thread.sleep(5);
        ChatMsgBean card = new ChatMsgBean(false, "BASIC_CARD", "Fund", "Fund");
        BasicCardBean cardBean = new BasicCardBean();
        cardBean.setName("Liquid fund");
        cardBean.setLinkButtonList(Arrays.asList(new LinkButton("Open", "https://example.com/f", "Open")));
        card.setData(cardBean);
        Thread.sleep(5);
        ChatMsgBean suggestions = new ChatMsgBean(false, "SUGGESTION_LIST", "1st Yes ##@##");
        suggestions.setDataList(Arrays.asList(new OptionBean("0", "Yes"), new OptionBean("1", "No")));

        AtomicReference<List<ChatMsgBean>> stored = new AtomicReference<>();
        // The stored list arrives in the callback; a non-null value means the write has finished.
        helper.storeChatMsgAsynchronously(Arrays.asList(text, card, suggestions), stored::set);
        waitUntil(() -> stored.get() != null);

        List<ChatMsgBean> read = history(helper);
        // History is expected in creation order: text, card, then suggestions.
        assertEquals(3, read.size());
        assertEquals(text.getId(), read.get(0).getId());
        assertEquals("Hi", read.get(0).getMessage());
        BasicCardBean readCard = (BasicCardBean) read.get(1).getData();
        assertEquals("Liquid fund", readCard.getName());
        assertEquals("https://example.com/f", readCard.getLinkButtonList().get(0).getUrl());
        assertEquals("No", ((OptionBean) read.get(2).getDataList().get(1)).getValue());

        // Only the translated message changes; reading the history again shows the update was
        // written to storage, not just to the bean.
        text.setTranslatedMessage("Namaste");
        AtomicReference<ChatMsgBean> updated = new AtomicReference<>();
        helper.updateChatMsgAsynchronously(text, updated::set);
        waitUntil(() -> updated.get() != null);
        assertEquals("Namaste", history(helper).get(0).getTranslatedMessage());

        // Passing the card's own timestamp as both bounds removes the card and leaves 2 messages,
        // so both ends of the range are inclusive; the callback receives the remaining list.
        Date cardTime = DateConverter.fromTimestamp(card.getTimeStamp());
        AtomicReference<List<ChatMsgBean>> left = new AtomicReference<>();
        helper.deleteChatMsgByDateRange(cardTime, cardTime, left::set);
        waitUntil(() -> left.get() != null);
        assertEquals(2, left.get().size());
        assertEquals(Arrays.asList("TEXT", "SUGGESTION_LIST"),
                Arrays.asList(history(helper).get(0).getType(), history(helper).get(1).getType()));

        // deleteAllChatMsgs takes no callback, so the loop keeps querying history until a query
        // reports null, and stops issuing queries once one has.
        helper.deleteAllChatMsgs();
        AtomicReference<Boolean> empty = new AtomicReference<>(false);
        waitUntil(() -> {
            if (!empty.get()) helper.getChatMsgHistory(list -> empty.set(list == null));
            return empty.get();
        });
        assertNull(history(helper));
    }

    /**
     * Builds a runnable that converts the date to a timestamp and back up to 3000 times, stopping
     * early once either thread has recorded a failure; a mismatch or a runtime exception is stored
     * in wrong.
     */
    private static Runnable convertBackAndForth(final Date date, final AtomicReference<String> wrong) {
        return () -> {
            try {
                for (int i = 0; i < 3000 && wrong.get() == null; i++) {
                    if (!date.equals(DateConverter.fromTimestamp(DateConverter.dateToTimestamp(date))))
                        wrong.set("wrong date for " + date);
                }
            } catch (RuntimeException e) {
                wrong.set(e.toString());
            }
        };
    }

    @Test
    public void datesConvertRightOnTwoThreadsAtOnce() throws Exception {
        AtomicReference<String> wrong = new AtomicReference<>();
        // Two different dates on two threads make any mix-up of converter state between threads
        // show as a wrong date; the main thread runs its own loop, then joins the other before
        // asserting.
        Thread other = new Thread(convertBackAndForth(new Date(1546300800123L), wrong));
        other.start();
        convertBackAndForth(new Date(1700000000456L), wrong).run();
        other.join();
        assertNull(wrong.get());
    }
}
