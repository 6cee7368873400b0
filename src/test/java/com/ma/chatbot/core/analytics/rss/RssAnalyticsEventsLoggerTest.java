/*
 * Tests that RssAnalyticsEventsLogger turns each logged event into a JSON payload for
 * IMaChatBotObserver.onCustomPayloadReceived, with the event inside an analyticsEvents array. The
 * logger is built from an activity, a config JSON holding the folio number, and the observer. Of
 * the three events logged, the one with an empty id reaches the observer not at all.
 */
package com.ma.chatbot.core.analytics.rss;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.callback.IMaChatBotObserver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RssAnalyticsEventsLoggerTest {

    @Test
    public void eventsReachTheObserverWrappedInAnalyticsEvents() throws Exception {
        // The activity is only created, not set up, since the logger needs nothing beyond the
        // instance.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final List<JSONObject> received = new ArrayList<>();
        IMaChatBotObserver observer = new IMaChatBotObserver() {
            public BotRequest getChatInitializationQuery(Activity hostActivity, Long sessionCount) {
                return null;
            }

            public void onCustomPayloadReceived(Activity hostActivity, JSONObject jsonObject) {
                received.add(jsonObject);
            }
        };
        RssAnalyticsEventsLogger logger = new RssAnalyticsEventsLogger(activity,
                new JSONObject("{\"folioNo\":\"F-12\",\"AppName\":\"SimplySave\"}"), observer);

        // The extra JSON's fields are merged into the event's data, which is why amount is read
        // back next to the folio, channel and medium.
        logger.logEvent("app:chat:invest", "voice", new JSONObject("{\"amount\":\"500\"}"));
        logger.logEvent(RssAE.EID_HOME, "text", null);
        // Empty event id: expected to be dropped, so exactly two payloads arrive.
        logger.logEvent("", "text", null);

        assertEquals(2, received.size());
        JSONObject invest = received.get(0).getJSONArray("analyticsEvents").getJSONObject(0);
        assertEquals("app:chat:invest", invest.getString("eventId"));
        JSONObject data = invest.getJSONObject("data");
        // The config's folioNo comes back under the key folioNumber, and medium is the logEvent's
        // second argument.
        assertEquals("F-12", data.getString("folioNumber"));
        assertEquals("chat", data.getString("channel"));
        assertEquals("voice", data.getString("medium"));
        assertEquals("500", data.getString("amount"));
        JSONObject home = received.get(1).getJSONArray("analyticsEvents").getJSONObject(0);
        assertEquals("app:chat:home", home.getString("eventId"));
        // The home event id carries a fixed "1" flag in its data.
        assertEquals("1", home.getJSONObject("data").getString("app.event.chathome"));
    }
}
