/*
 * Turns the custom payload of a bot response into chat messages, including rich views such as
 * text, suggestion lists, cards and link-outs. parseCustomPayload checks the target and action and
 * sends showCustomViews to parseCustomViews. parseCustomViews picks a builder or a generic card
 * message for each view by its 'id', then appends the host payload and the analytics events. Each
 * builder catches its own failure and returns null, so one bad view is dropped without stopping
 * the rest. The session id comes from the stored screen launch count, and ANALYTICS_EVENT joins
 * the non-displayable types because analytics events travel as messages.
 */
package com.ma.chatbot.core.parser.rss;

import android.app.Activity;

import com.ma.chatbot.core.beans.BasicCardBean;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.LinkButton;
import com.ma.chatbot.core.beans.LinkOutSuggestionBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.parser.BaseDFResponseParser;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RssDFResponseParser extends BaseDFResponseParser {

    private static final String TAG =   "RssDFResponseParser";

    public RssDFResponseParser(Activity mActivity) {
        super(mActivity);
    }

    //The session id is the bot screen launch count, which limits the conversation
    //context to a single chat session
    @Override
    protected String getChatSessionId() {
        // Concatenation with the empty string turns the count into text, so a launch count of 7
        // gives the session id "7".
        return "" + mBotSharedPreference.getBotScreenLaunchCount();
    }

    @Override
    protected List<String> getNonDisplayableChatMsgTypes() {
        // The displayable types that parseCustomViews emits, such as TEXT, SUGGESTION_LIST,
        // BASIC_CARD and the card ids, are deliberately absent from this list.
        return Arrays.asList(
                "PAYLOAD_FOR_HOST",
                "CHANGE_LANGUAGE",
                "PLAY_SOUND",
                "ANALYTICS_EVENT");
    }

    @Override
    protected List<ChatMsgBean> parseCustomPayload(JSONObject payloadJSON) {
        CLog.d(TAG, "parseCustomPayload() payloadJSON: " + payloadJSON);

        List<ChatMsgBean> chatMessageList = new ArrayList<>();

        try {

            String target = payloadJSON.optString("target");

            // Only the reserved target is interpreted; any other target, including a missing one
            // (optString gives ""), makes the whole payload a single PAYLOAD_FOR_HOST message.
            if ("mediaagility".equals(target)) {

                // A missing action reads as "", and the switch has no default branch, so that or
                // any unknown action adds nothing and an empty list is returned.
                String action = payloadJSON.optString("action");
                // optJSONObject gives null when 'data' is absent or not an object; a known action
                // then throws, and the catch below returns the list empty.
                JSONObject jsonData = payloadJSON.optJSONObject("data");

                ChatMsgBean chatMsg;

                switch (action) {

                    case "changeLanguage":
                        chatMsg = new ChatMsgBean(false, "CHANGE_LANGUAGE", "");
                        chatMsg.setData(jsonData.optString("selectedLang"));

                        chatMessageList.add(chatMsg);
                        break;

                    case "playSound":
                        chatMsg = new ChatMsgBean(false, "PLAY_SOUND", "");
                        chatMsg.setData(jsonData.optString("soundFileUrl"));

                        chatMessageList.add(chatMsg);
                        break;

                    case "showCustomViews":
                        // The custom view messages are appended as one block, in the order
                        // parseCustomViews built them.
                        List<ChatMsgBean> customViewChatMsgs = parseCustomViews(jsonData);

                        if (AppUtil.isNotNullNotEmpty(customViewChatMsgs)) {
                            chatMessageList.addAll(customViewChatMsgs);
                        }
                        break;
                }

            } else {
                // The whole payload JSON goes to setData, so every key of it travels with the host
                // message, not only a chosen field.
                ChatMsgBean chatMsg = new ChatMsgBean(false, "PAYLOAD_FOR_HOST", "");
                chatMsg.setData(payloadJSON);

                chatMessageList.add(chatMsg);
            }

        } catch (Exception exception) {
            // Exceptions are only printed; the caller still receives whatever messages were added
            // before the failure.
            exception.printStackTrace();
        }

        return chatMessageList;

    }

    //Turns each element of the 'views' array into a chat message by its 'id', then appends
    //the 'payloadForHost' and 'analyticsEvents' elements as non displayable messages
    private List<ChatMsgBean> parseCustomViews(JSONObject customViewsJSON) {

        // The result always follows one order: a message for each recognised view in array order,
        // then at most one host payload, then one message per analytics event.
        List<ChatMsgBean> chatMsgList = new ArrayList<>();

        try {

            // Each of the three keys is optional; optJSONArray and optJSONObject give null for a
            // missing or wrongly typed value, and that part is skipped.
            JSONArray customViewsArray  = customViewsJSON.optJSONArray("views");
            JSONObject payloadForHost   = customViewsJSON.optJSONObject("payloadForHost");
            JSONArray analyticsEvents   = customViewsJSON.optJSONArray("analyticsEvents");

            if (customViewsArray != null && customViewsArray.length() > 0) {

                for (int i = 0; i < customViewsArray.length(); i++) {

                    JSONObject jsonView = customViewsArray.optJSONObject(i);
                    // A non-object element or one without an 'id' gets the type "", which matches
                    // no case below: it is skipped and the later views are still read.
                    String type = jsonView == null ? "" : jsonView.optString("id");

                    switch (type) {

                    // These six ids share one shape: the message type is the id itself, the view's
                    // speech serves as both message and speech, and the whole view JSON is kept as
                    // data so its other fields stay available.
                    case "WELCOME_CARD":
                    case "CURRENT_VALUE":
                    case "REDEEM":
                    case "INVEST":
                    case "CONFIRMATION":
                    case "STATUS_CARD":

                        String speech = jsonView.optString("speech");
                        // One call to getTranslatedText fills both the translated message and the
                        // translated speech, because the message and speech are the same text
                        // here.
                        String translatedSpeech = getTranslatedText(speech);

                        ChatMsgBean nmsgModel = new ChatMsgBean(false, type, speech, speech);
                        nmsgModel.setData(jsonView);
                        nmsgModel.setTranslatedMessage(translatedSpeech);
                        nmsgModel.setTranslatedSpeech(translatedSpeech);

                        chatMsgList.add(nmsgModel);

                        break;
                    case "SIMPLE_RESPONSE":

                        // Every builder returns null when it fails, so a malformed view is dropped
                        // while the remaining views are still read.
                        ChatMsgBean simpleResponse = getSIMPLE_RESPONSE(jsonView);
                        if (simpleResponse != null){
                            chatMsgList.add(simpleResponse);
                        }
                        break;
                    // The id must match this exact spelling; an id spelled "SUGGESTIONS" matches
                    // no case and that view is skipped.
                    case "SUGESTIONS":

                        ChatMsgBean suggestions = getSUGESTIONS(jsonView);
                        if (suggestions != null){
                            chatMsgList.add(suggestions);
                        }
                        break;
                    case "BASIC_CARD":

                        ChatMsgBean basicCard = getBASIC_CARD(jsonView);
                        if (basicCard != null){
                            chatMsgList.add(basicCard);
                        }
                        break;
                    case "LINK_OUT_SUGGESTION":

                        ChatMsgBean linkoutsuggestion = getLINK_OUT_SUGGESTION(jsonView);
                        if (linkoutsuggestion != null){
                            chatMsgList.add(linkoutsuggestion);
                        }
                        break;
                    }
                }

            }

            // The host payload is added even when no view was recognised, and always after all
            // view messages.
            if (payloadForHost != null) {
                ChatMsgBean pfhMsgModel = new ChatMsgBean(false, "PAYLOAD_FOR_HOST", "");
                pfhMsgModel.setData(payloadForHost);

                //Add it to the ChatMsgBean list
                chatMsgList.add(pfhMsgModel);
            }

            if (analyticsEvents != null && analyticsEvents.length() > 0) {
                for (int j = 0; j < analyticsEvents.length(); j++) {

                    // getJSONObject throws for an element that is not an object; the outer catch
                    // then ends the loop but keeps every message added before it, views and host
                    // payload included.
                    JSONObject analyticsEventJSON = analyticsEvents.getJSONObject(j);

                    ChatMsgBean aeMsgModel = new ChatMsgBean(false, "ANALYTICS_EVENT", "");
                    aeMsgModel.setData(analyticsEventJSON);

                    //Add it to the ChatMsgBean list
                    chatMsgList.add(aeMsgModel);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return chatMsgList;

    }

    /**
     * Builds a TEXT message with separate display text and speech; both go through
     * getTranslatedText in one list call whose results come back by position, index 0 for the text
     * and index 1 for the speech.
     */
    private ChatMsgBean getSIMPLE_RESPONSE(JSONObject customViewNode) {
        ChatMsgBean nmsgModel;
        try {
            String speech = customViewNode.optString("speech");
            String text = customViewNode.optString("text");

            List<String> textList = getTranslatedText(Arrays.asList(text, speech));
            nmsgModel = new ChatMsgBean(false, "TEXT", text, speech);
            nmsgModel.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            nmsgModel.setTranslatedMessage(textList.get(0));
            nmsgModel.setTranslatedSpeech(textList.get(1));
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        return nmsgModel;
    }

    /**
     * Builds a SUGGESTION_LIST message whose options are the strings of the 'suggestions' array,
     * each keyed by its index as text, so ["Yes","No"] gives the options ("0","Yes") and
     * ("1","No"). All values go through getTranslatedText in one list call and are matched back to
     * options by index, so that call must keep the input order.
     */
    private ChatMsgBean getSUGESTIONS(JSONObject customViewNode) {

        ChatMsgBean nmsgModel;
        try {
            String speech = customViewNode.optString("speech");
            String translatedSpeech = getTranslatedText(speech);

            List<OptionBean> options = new ArrayList<>();
            List<String> valuesToTranslate = new ArrayList<>();

            JSONArray suggestions = customViewNode.optJSONArray("suggestions");
            // With no 'suggestions' array, or an empty one, both lists stay empty and the message
            // is still built with an empty option list.
            if (suggestions != null && suggestions.length() > 0) {
                for (int j = 0; j < suggestions.length(); j++) {

                    // If getString throws for an element, the catch makes the whole message null
                    // rather than skipping that one option.
                    String value = suggestions.getString(j);
                    valuesToTranslate.add(value);

                    OptionBean optionBean = new OptionBean(""+j, value);
                    options.add(optionBean);
                }
            }

            List<String> translatedValues = getTranslatedText(valuesToTranslate);

            for (int idx=0; idx < translatedValues.size(); idx++) {

                OptionBean optionBean = options.get(idx);
                String translatedValue = translatedValues.get(idx);

                optionBean.setTranslatedValue(translatedValue);
            }

            //Create a new ChatMsgBean
            nmsgModel = new ChatMsgBean(false, "SUGGESTION_LIST", speech, speech);
            nmsgModel.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            nmsgModel.setDataList(options);
            nmsgModel.setTranslatedMessage(translatedSpeech);
            nmsgModel.setTranslatedSpeech(translatedSpeech);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        return nmsgModel;
    }

    /**
     * Builds a BASIC_CARD message whose data is a BasicCardBean filled from 'title', 'subtitle',
     * 'text', an optional 'image' and an optional 'buttons' object, each text stored both as read
     * and after getTranslatedText. The message text is the card's 'text' and its speech is
     * 'speech'.
     */
    private ChatMsgBean getBASIC_CARD(JSONObject customViewNode) {
        try {
            String speech = customViewNode.optString("speech");
            String translatedSpeech = getTranslatedText(speech);
            String text = customViewNode.optString("text");
            String translatedText = getTranslatedText(text);
            String title = customViewNode.optString("title");
            String subtitle = customViewNode.optString("subtitle");

            BasicCardBean basicCardModel = new BasicCardBean();
            basicCardModel.setName(title);
            basicCardModel.setTranslatedName(getTranslatedText(title));
            basicCardModel.setSubTitle(subtitle);
            basicCardModel.setTranslatedSubTitle(getTranslatedText(subtitle));
            basicCardModel.setDescription(text);
            basicCardModel.setTranslatedDescription(translatedText);

            //Expand the 'image' element
            JSONObject image = customViewNode.optJSONObject("image");
            if (image != null) {

                String src  = image.optString("url");
                String alt  = image.optString("alt");

                basicCardModel.setUrl(src);
                basicCardModel.setAlternateText(alt);
                basicCardModel.setTranslatedAlternateText(getTranslatedText(alt));
            }

            // 'buttons' is read as a single object, not an array, and becomes a one-element link
            // button list; when it is absent the card's button list is never set.
            JSONObject button = customViewNode.optJSONObject("buttons");
            if (button != null) {
                String buttonTitle = button.optString("title");
                String buttonURL = button.optString("url");

                LinkButton linkButton = new LinkButton(buttonTitle, buttonURL, getTranslatedText(buttonTitle));
                // Arrays.asList gives a fixed-size list, so later code that adds to or removes
                // from this button list would throw.
                List<LinkButton> linkButtonList = Arrays.asList(linkButton);
                basicCardModel.setLinkButtonList(linkButtonList);
            }


            //Create a new ChatMsgBean
            ChatMsgBean nmsgModel = new ChatMsgBean(false, "BASIC_CARD", text, speech);
            nmsgModel.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            nmsgModel.setData(basicCardModel);
            nmsgModel.setTranslatedMessage(translatedText);
            nmsgModel.setTranslatedSpeech(translatedSpeech);

            return nmsgModel;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a LINK_OUT_SUGGESTION message from 'name', 'url' and 'speech'. Unlike the other
     * builders it uses the three-argument constructor and sets only the translated speech, with no
     * translated message and no sender title.
     */
    private ChatMsgBean getLINK_OUT_SUGGESTION(JSONObject customViewNode) {

        try {
            String speech = customViewNode.optString("speech");
            String name = customViewNode.optString("name");
            String url = customViewNode.optString("url");

            LinkOutSuggestionBean linkOutSuggestionModel = new LinkOutSuggestionBean();
            linkOutSuggestionModel.setDestinationName(name);
            linkOutSuggestionModel.setTranslatedDestinationName(getTranslatedText(name));
            linkOutSuggestionModel.setUrl(url);

            //Create a new ChatMsgBean
            ChatMsgBean nmsgModel = new ChatMsgBean(false, "LINK_OUT_SUGGESTION", speech);
            nmsgModel.setData(linkOutSuggestionModel);
            nmsgModel.setTranslatedSpeech(getTranslatedText(speech));

            return nmsgModel;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
