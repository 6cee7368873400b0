/*
 * Runs a full typed conversation through MainDashboardActivity against the fixture that
 * startConversation sets up. An IMABotObserver is registered that asks for no opening query and
 * records each custom payload as a JSON string. Sending a query adds the user's row and four reply
 * rows. Clicking the first suggestion sends it as a new query, adds three more rows and delivers
 * one payload to the observer. Finally, with the active network cleared, another send only shows
 * the offline toast.
 */
package com.ma.chatbot.core.activity;

import static com.ma.chatbot.core.ConversationTestSupport.row;
import static com.ma.chatbot.core.ConversationTestSupport.shown;
import static com.ma.chatbot.core.ConversationTestSupport.startConversation;
import static com.ma.chatbot.core.ConversationTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.callback.IMABotObserver;
import com.ma.chatbot.core.util.MABotInitializer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainDashboardConversationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Payloads in arrival order, filled from the observer callback and read by the test thread
     * after waitFor.
     */
    private final List<String> payloads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        startConversation();
        MABotInitializer.init(app).setMaBotObserver(new IMABotObserver() {
            @Override
            public BotRequest getChatInitializationQuery(AppCompatActivity hostActivity, Long sessionCount) {
                // Returning null means no opening query. That is why the list starts with the
                // user's own message and holds exactly 5 rows after the first send.
                return null;
            }

            @Override
            public void onCustomPayloadReceived(AppCompatActivity hostActivity, JSONObject jsonObject) {
                payloads.add(jsonObject.toString());
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void typedQueryAndSuggestionGetTheAgentsReplies_payloadReachesTheObserver_offlineWarns() throws Exception {
        MainDashboardActivity activity = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        EditText message = activity.findViewById(R.id.et_message);

        message.setText("What is my balance?");
        activity.findViewById(R.id.fab_send).performClick();
        // One user row plus four reply rows give 5.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Your balance is ₹ 12,500.", ((TextView) row(list, 1).findViewById(R.id.tv_message)).getText().toString());
        assertEquals(Arrays.asList("me:TEXT:What is my balance?", "TEXT:Your balance is ₹ 12,500.", "BASIC_CARD:Portfolio##@##Equity ₹ 8,000 and debt ₹ 4,500",
                "SUGGESTION_LIST:1st Invest ##@##", "LINK_OUT_SUGGESTION:null"), shown(list));

        // Row 3 is the SUGGESTION_LIST, and its nested rv_list holds the options. The first option
        // is the "Invest" that then appears as the user's message.
        RecyclerView options = row(list, 3).findViewById(R.id.rv_list);
        options.getChildAt(0).performClick();
        // The suggestion adds three rows, from 5 to 8, which subList(5, 8) then picks out.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals(Arrays.asList("me:TEXT:Invest", "IMAGE_LIST:1st Equity Fund ##@##2nd Debt Fund ##@##", "TEXT:Here are funds you can invest in."),
                shown(list).subList(5, 8));
        waitFor(() -> payloads.size() == 1);
        // Compared as org.json's compact string, so the key order and the lack of spaces both
        // matter.
        assertEquals("{\"target\":\"host\",\"action\":\"openScreen\",\"data\":{\"screen\":\"invest\"}}", payloads.get(0));

        // A null active network makes the device look offline for the next send.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        message.setText("Invest");
        activity.findViewById(R.id.fab_send).performClick();
        waitFor(() -> activity.getString(R.string.internet_not_available).equals(ShadowToast.getTextOfLatestToast()));
    }
}
