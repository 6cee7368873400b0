/*
 * Feeds Dialogflow V2 DetectIntentResponses and a V1 AIResponse through the generic, Upay and RSS
 * parsers and checks the ChatMsgListBucket each returns: displayable messages in fulfillment order
 * with their typed data, and payload messages kept in a separate list. Custom payloads are built
 * as protobuf Structs from single-quoted JSON. RSS_VIEWS is shared so both RSS parsers are held to
 * the same expectations through assertRssViews. setUp resets bot state, initialises the bot and
 * fixes the screen launch count, which surfaces as the session id.
 */
package com.ma.chatbot.core.parser;

import static com.ma.chatbot.core.ChatScreensTestSupport.freshChatBotState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.google.cloud.dialogflow.v2.DetectIntentResponse;
import com.google.cloud.dialogflow.v2.Intent.Message;
import com.google.cloud.dialogflow.v2.QueryResult;
import com.google.protobuf.Struct;
import com.google.protobuf.util.JsonFormat;
import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.BasicCardBean;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ChatMsgListBucket;
import com.ma.chatbot.core.beans.LinkOutSuggestionBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.parser.generic.GenericDFV2ResponseParser;
import com.ma.chatbot.core.parser.rss.RssDFResponseParser;
import com.ma.chatbot.core.parser.rss.RssDFV2ResponseParser;
import com.ma.chatbot.core.parser.upay.UpayDFV2ResponseParser;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.util.MABotInitializer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ai.api.GsonFactory;
import ai.api.model.AIResponse;

@RunWith(RobolectricTestRunner.class)
public class ResponseParsersTest {

    /**
     * A custom payload for target mediaagility with action showCustomViews; each entry in views
     * has an id the RSS parsers turn into one displayable message, while payloadForHost and
     * analyticsEvents become payload messages.
     */
    private static final String RSS_VIEWS = "{'target':'mediaagility','action':'showCustomViews','data':{"
            + "'views':[{'id':'WELCOME_CARD','speech':'Welcome Asha','amount':'5000'},"
            + "{'id':'SIMPLE_RESPONSE','text':'Pick one','speech':'Pick one please'},"
            + "{'id':'SUGESTIONS','speech':'Options','suggestions':['Invest','Redeem']},"
            + "{'id':'BASIC_CARD','title':'Liquid fund','text':'Park money','image':{'url':'https://img/f.png','alt':'fund'},"
            + "'buttons':{'title':'Open','url':'https://fund'}},"
            + "{'id':'LINK_OUT_SUGGESTION','speech':'Visit','name':'Website','url':'https://site'}],"
            + "'payloadForHost':{'screen':'invest'},"
            + "'analyticsEvents':[{'eventId':'app:chat:home','data':{'pagename':'home'}}]}}";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        freshChatBotState();
        activity = Robolectric.buildActivity(Activity.class).get();
        MABotInitializer.init(activity.getApplicationContext());
        // A launch count of 4 is what the V2 parsers are expected to put on messages as session id
        // "4".
        BotSharedPreference.getInstance(activity).setBotScreenLaunchCount(4L);
    }

    /**
     * Wraps the given JSON as the payload of a type 4 entry under google.messages and sets the
     * resulting Struct as a Message's payload; JsonFormat's parser accepts the single quotes used
     * here.
     */
    private static Message payload(String customPayload) throws Exception {
        Struct.Builder struct = Struct.newBuilder();
        JsonFormat.parser().merge("{'google':{'messages':[{'type':4,'payload':" + customPayload + "}]}}", struct);
        return Message.newBuilder().setPayload(struct).build();
    }

    /**
     * Messages go into the query result's fulfillment list in the order given, which the parsers'
     * output order is checked against.
     */
    private static DetectIntentResponse v2Response(Message... messages) {
        return DetectIntentResponse.newBuilder()
                .setQueryResult(QueryResult.newBuilder().addAllFulfillmentMessages(Arrays.asList(messages))).build();
    }

    /**
     * Reduces messages to their type strings so order and kind can be compared as one list.
     */
    private static List<String> types(List<ChatMsgBean> messages) {
        List<String> types = new ArrayList<>();
        for (ChatMsgBean message : messages) types.add(message.getType());
        return types;
    }

    private static ChatMsgListBucket bucket(ResponseBean response) {
        return (ChatMsgListBucket) response.getData();
    }

    @Test
    public void v2ResponseBecomesChatMessagesInGenericAndUpayParsers() throws Exception {
        DetectIntentResponse response = v2Response(
                Message.newBuilder().setText(Message.Text.newBuilder().addText("Hello")).build(),
                Message.newBuilder().setSuggestions(Message.Suggestions.newBuilder()
                        .addSuggestions(Message.Suggestion.newBuilder().setTitle("Invest"))
                        .addSuggestions(Message.Suggestion.newBuilder().setTitle("Redeem"))).build(),
                Message.newBuilder().setBasicCard(Message.BasicCard.newBuilder().setTitle("Liquid fund")
                        .setFormattedText("Park money").setImage(Message.Image.newBuilder().setImageUri("https://img/f.png"))
                        .addButtons(Message.BasicCard.Button.newBuilder().setTitle("Open")
                                .setOpenUriAction(Message.BasicCard.Button.OpenUriAction.newBuilder().setUri("https://fund")))).build(),
                Message.newBuilder().setLinkOutSuggestion(Message.LinkOutSuggestion.newBuilder()
                        .setDestinationName("Website").setUri("https://site")).build(),
                payload("{'screen':'invest'}"),
                payload("{'target':'mediaagility','action':'changeLanguage','data':{'selectedLang':'hi'}}"));

        // Both parsers get the same response and must meet the same expectations.
        for (BaseDFV2ResponseParser parser : Arrays.asList(
                new GenericDFV2ResponseParser(activity), new UpayDFV2ResponseParser(activity))) {
            ChatMsgListBucket bucket = bucket(parser.parse(response));
            List<ChatMsgBean> shown = bucket.getDisplayableChatMsgBeans();
            // The two payload messages are absent from the displayable list and appear only among
            // the payload messages below.
            assertEquals(Arrays.asList("TEXT", "SUGGESTION_LIST", "BASIC_CARD", "LINK_OUT_SUGGESTION"), types(shown));
            assertEquals("Hello", shown.get(0).getTranslatedMessage());
            // The session id is the launch count from setUp, as a string.
            assertEquals("4", shown.get(0).getSessionId());
            assertEquals("Redeem", ((OptionBean) shown.get(1).getDataList().get(1)).getTranslatedValue());
            BasicCardBean card = (BasicCardBean) shown.get(2).getData();
            assertEquals("https://img/f.png", card.getUrl());
            assertEquals("https://fund", card.getLinkButtonList().get(0).getUrl());
            assertEquals("https://site", ((LinkOutSuggestionBean) shown.get(3).getData()).getUrl());
            List<ChatMsgBean> payloads = bucket.getPayloadChatMsgBeans();
            // A plain payload becomes PAYLOAD_FOR_HOST with its JSON object as data; the
            // mediaagility changeLanguage payload becomes CHANGE_LANGUAGE whose data is only the
            // selected language string.
            assertEquals(Arrays.asList("PAYLOAD_FOR_HOST", "CHANGE_LANGUAGE"), types(payloads));
            assertEquals("invest", ((JSONObject) payloads.get(0).getData()).getString("screen"));
            assertEquals("hi", payloads.get(1).getData());
        }

        // an empty response is refused with the "no reply" message
        ResponseBean empty = new GenericDFV2ResponseParser(activity).parse(DetectIntentResponse.getDefaultInstance());
        assertFalse(empty.isSuccess());
        assertEquals(activity.getString(R.string.ai_failed_to_get_response), empty.getMessage());
    }

    /**
     * WELCOME_CARD is located by search because the V2 and V1 responses put different messages
     * before the views; the five view messages must follow it in RSS_VIEWS order. SIMPLE_RESPONSE
     * becomes TEXT with its speech as translated speech, SUGESTIONS becomes SUGGESTION_LIST, and
     * the welcome card's data is the view's JSON object.
     */
    private static void assertRssViews(ChatMsgListBucket bucket) throws Exception {
        List<ChatMsgBean> shown = bucket.getDisplayableChatMsgBeans();
        List<String> shownTypes = types(shown);
        int welcome = shownTypes.indexOf("WELCOME_CARD");
        assertEquals(Arrays.asList("WELCOME_CARD", "TEXT", "SUGGESTION_LIST", "BASIC_CARD", "LINK_OUT_SUGGESTION"),
                shownTypes.subList(welcome, welcome + 5));
        assertEquals("5000", ((JSONObject) shown.get(welcome).getData()).getString("amount"));
        assertEquals("Pick one please", shown.get(welcome + 1).getTranslatedSpeech());
        assertEquals("Invest", ((OptionBean) shown.get(welcome + 2).getDataList().get(0)).getValue());
        BasicCardBean card = (BasicCardBean) shown.get(welcome + 3).getData();
        assertEquals("Liquid fund", card.getName());
        assertEquals("https://fund", card.getLinkButtonList().get(0).getUrl());
        assertEquals("https://site", ((LinkOutSuggestionBean) shown.get(welcome + 4).getData()).getUrl());
        List<ChatMsgBean> payloads = bucket.getPayloadChatMsgBeans();
        // Payloads hold payloadForHost first, then an ANALYTICS_EVENT whose data is the
        // analyticsEvents entry as JSON.
        assertEquals(Arrays.asList("PAYLOAD_FOR_HOST", "ANALYTICS_EVENT"), types(payloads));
        assertEquals("app:chat:home", ((JSONObject) payloads.get(1).getData()).getString("eventId"));
    }

    @Test
    public void rssParsersReadViewsCardsAndAnalyticsEventsFromV2AndV1() throws Exception {
        // In the V2 response the text message precedes the payload, so TEXT must be the first
        // displayable message, ahead of the views.
        ResponseBean v2 = new RssDFV2ResponseParser(activity).parse(v2Response(
                Message.newBuilder().setText(Message.Text.newBuilder().addText("Hi")).build(), payload(RSS_VIEWS)));
        assertEquals(Arrays.asList("TEXT"), types(bucket(v2).getDisplayableChatMsgBeans()).subList(0, 1));
        assertRssViews(bucket(v2));

        // The V1 JSON is written with single quotes and converted to double quotes before Gson
        // reads it. Its fulfillment has a type 0 message, a type 4 RSS_VIEWS payload and a Google
        // rich_response with a simple response and a link-out suggestion.
        AIResponse aiResponse = GsonFactory.getDefaultFactory().getGson().fromJson(("{'id':'1','status':{'code':200},"
                + "'result':{'fulfillment':{'speech':'Hi','messages':[{'type':0,'speech':'Hi there'},"
                + "{'type':4,'payload':" + RSS_VIEWS + "}],'data':{'google':{'rich_response':{"
                + "'items':[{'simple_response':{'display_text':'See more'}}],"
                + "'link_out_suggestion':{'destination_name':'Help','url':'https://help'}}}}}}}").replace('\'', '"'), AIResponse.class);
        ChatMsgListBucket v1 = bucket(new RssDFResponseParser(activity).parse(aiResponse));
        // The first message comes from the type 0 message's speech, not from the fulfillment's
        // top-level speech "Hi".
        assertEquals("Hi there", v1.getDisplayableChatMsgBeans().get(0).getMessage());
        assertRssViews(v1);
        // a link-out without suggestion chips
        List<ChatMsgBean> shown = v1.getDisplayableChatMsgBeans();
        // The rich_response link-out is expected as the last displayable message, after the views.
        assertEquals("https://help", ((LinkOutSuggestionBean) shown.get(shown.size() - 1).getData()).getUrl());
    }
}
