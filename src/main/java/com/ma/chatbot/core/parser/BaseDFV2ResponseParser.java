/*
 * Turns a Dialogflow V2 DetectIntentResponse into a ResponseBean of chat messages for the bot
 * screen. parse walks the query result's fulfillment messages and hands each one to a parser for
 * its message kind. It then appends messages built from the webhook payload's google richResponse
 * and passes the combined list to biFurcate. Every visible string goes through the inherited
 * getTranslatedText helpers, and most beans are tagged with the branding bot title. Each helper
 * catches its own exceptions and returns null, and subclasses supply parseCustomPayload and the
 * non-displayable message types.
 */
package com.ma.chatbot.core.parser;

import android.app.Activity;

import com.google.cloud.dialogflow.v2.DetectIntentResponse;
import com.google.cloud.dialogflow.v2.Intent;
import com.google.cloud.dialogflow.v2.QueryResult;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.Struct;
import com.google.protobuf.util.JsonFormat;
import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.BasicCardBean;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ImageBean;
import com.ma.chatbot.core.beans.LinkButton;
import com.ma.chatbot.core.beans.LinkOutSuggestionBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.helper.LocaleHelper;
import com.ma.chatbot.core.util.AppConstant.IStatusCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseDFV2ResponseParser extends BaseResponseParsor<DetectIntentResponse> {

    private static final String TAG = "BaseDFV2ResponseParser";

    public BaseDFV2ResponseParser(Activity activity) {
        super(activity);
    }

    @Override
    public ResponseBean parse(DetectIntentResponse response) {
        // Starts from the generic failure bean, so any early return or caught exception still
        // yields a failure result; only the success branch below overwrites it.
        ResponseBean responseBean = AppUtil.getSomethingWentWrongResponseBean(mActivity);

        try {
            QueryResult queryResult = response.getQueryResult();
            if (queryResult == null) {
                // A missing query result returns at once with the failure bean carrying the
                // failed-to-get-response message.
                responseBean.setMessage(mActivity.getString(R.string.ai_failed_to_get_response));
                return responseBean;
            }

            // Fulfillment messages are added first and webhook payload messages after them, and
            // that order is kept in the list handed on.
            List<ChatMsgBean> chatMsgBeans = new ArrayList<>();
            List<ChatMsgBean> fullfillmentChatMsgBeans = parseFullfillmentMessagesList(queryResult.getFulfillmentMessagesList());
            if (AppUtil.isNotNullNotEmpty(fullfillmentChatMsgBeans)) {
                chatMsgBeans.addAll(fullfillmentChatMsgBeans);
            }
            List<ChatMsgBean> webhookPayloadChatMsgBeans = parseWebhookPayload(queryResult.getWebhookPayload());
            if (AppUtil.isNotNullNotEmpty(webhookPayloadChatMsgBeans)) {
                chatMsgBeans.addAll(webhookPayloadChatMsgBeans);
            }

            // Success needs at least one message from either source; if both helpers return null
            // or empty lists, the failure bean keeps only its message change.
            if (AppUtil.isNotNullNotEmpty(chatMsgBeans)) {
                responseBean.setSuccess(true);
                responseBean.setCode(IStatusCode.SUCCESS);
                responseBean.setMessage("Success");
                // biFurcate stamps each bean with the session id and splits the list into
                // displayable and payload-only messages.
                responseBean.setData(biFurcate(chatMsgBeans));
            } else {
                responseBean.setMessage(mActivity.getString(R.string.ai_failed_to_get_response));
            }
        } catch (Exception ex) {
            // An exception here is only printed, and the failure bean built above is returned.
            ex.printStackTrace();
        }

        return responseBean;
    }

    /**
     * Builds beans for each fulfillment message in order. A message is handled by the first kind
     * it has in the chain below, with payload checked first; kinds not in the chain add nothing.
     * Null or empty input yields null, and so does any exception escaping the loop, which drops
     * the beans already built.
     */
    private List<ChatMsgBean> parseFullfillmentMessagesList(List<Intent.Message> messagesList) {
        try {
            if (AppUtil.isNullOrEmpty(messagesList)) {
                return null;
            }

            List<ChatMsgBean> chatMsgBeans = new ArrayList<>();

            for (Intent.Message message : messagesList) {

                // The JSON form is used only for the debug log.
                String messageStr = JsonFormat.printer().print(message);
                CLog.d(TAG, "parse() messageStr: " + messageStr);

                List<ChatMsgBean> chatMsgBeanList;
                if (message.hasPayload()) {
                    chatMsgBeanList = parsePayload(message.getPayload());
                    if (AppUtil.isNotNullNotEmpty(chatMsgBeanList)) {
                        chatMsgBeans.addAll(chatMsgBeanList);
                    }
                } else if (message.hasText()) {
                    chatMsgBeanList = parseText(message.getText());
                    if (AppUtil.isNotNullNotEmpty(chatMsgBeanList)) {
                        chatMsgBeans.addAll(chatMsgBeanList);
                    }
                } else if (message.hasSimpleResponses()) {
                    chatMsgBeanList = parseSimpleResponse(message.getSimpleResponses());
                    if (AppUtil.isNotNullNotEmpty(chatMsgBeanList)) {
                        chatMsgBeans.addAll(chatMsgBeanList);
                    }
                } else if (message.hasBasicCard()) {
                    ChatMsgBean chatMsgBean = parseBasicCard(message.getBasicCard());
                    if (chatMsgBean != null) {
                        chatMsgBeans.add(chatMsgBean);
                    }
                } else if (message.hasCarouselSelect()) {
                    ChatMsgBean chatMsgBean = parseCarouselSelect(message.getCarouselSelect());
                    if (chatMsgBean != null) {
                        chatMsgBeans.add(chatMsgBean);
                    }
                } else if (message.hasSuggestions()) {
                    ChatMsgBean chatMsgBean = parseSuggestions(message.getSuggestions());
                    if (chatMsgBean != null) {
                        chatMsgBeans.add(chatMsgBean);
                    }
                } else if (message.hasLinkOutSuggestion()) {
                    ChatMsgBean chatMsgBean = parseLinkOutSuggestion(message.getLinkOutSuggestion());
                    if (chatMsgBean != null) {
                        chatMsgBeans.add(chatMsgBean);
                    }
                }
            }

            return chatMsgBeans;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads google.richResponse from the webhook payload Struct. Each item with a simpleResponse
     * becomes a TEXT bean, and the suggestions array becomes one SUGGESTION_LIST bean appended
     * after them. Returns null when google or richResponse is absent, and an empty list when both
     * arrays are missing or empty.
     */
    private List<ChatMsgBean> parseWebhookPayload(Struct payloadStruct) {
        try {
            String payloadStr = JsonFormat.printer().print(payloadStruct);
            if (AppUtil.isNullOrEmpty(payloadStr)) {
                return null;
            }

            JSONObject payloadJson = new JSONObject(payloadStr);
            JSONObject googleJson = payloadJson.optJSONObject("google");
            if (googleJson == null) {
                return null;
            }

            JSONObject richResponseJson = googleJson.optJSONObject("richResponse");
            if (richResponseJson == null) {
                return null;
            }

            List<ChatMsgBean> chatMsgBeanList = new ArrayList<>();

            JSONArray itemsArray = richResponseJson.optJSONArray("items");
            if (itemsArray != null && itemsArray.length() > 0 ) {
                for(int a=0;a<itemsArray.length();a++) {
                    JSONObject itemJson = itemsArray.getJSONObject(a);

                    JSONObject simpleResponseJson = itemJson.optJSONObject("simpleResponse");
                    if (simpleResponseJson != null) {
                        String displayText = simpleResponseJson.optString("displayText");
                        String textToSpeech = simpleResponseJson.optString("textToSpeech");
                        // An empty textToSpeech falls back to the display text, so the spoken text
                        // matches the screen in that case.
                        if (AppUtil.isNullOrEmpty(textToSpeech)) {
                            textToSpeech = displayText;
                        }

                        ChatMsgBean chatMsgBean = new ChatMsgBean(false, "TEXT", displayText, textToSpeech);
                        chatMsgBean.setSentFrom(mBrandingConfig.getMsgTextBotTitle());

                        // Both strings go in one translation call; index 0 is the display text and
                        // index 1 the speech, which relies on the result keeping input order.
                        List<String> responseList = getTranslatedText(Arrays.asList(displayText, textToSpeech));
                        chatMsgBean.setTranslatedMessage(responseList.get(0));
                        chatMsgBean.setTranslatedSpeech(responseList.get(1));
                        chatMsgBeanList.add(chatMsgBean);
                    }
                }
            }

            JSONArray suggestionsArray = richResponseJson.optJSONArray("suggestions");
            if (suggestionsArray != null && suggestionsArray.length() > 0) {
                List<OptionBean> optionBeanList = new ArrayList<>();
                List<String> inputTextList = new ArrayList<>();

                for(int a=0;a<suggestionsArray.length();a++) {
                    JSONObject suggestionJson = suggestionsArray.getJSONObject(a);
                    String title = suggestionJson.optString("title");

                    OptionBean optionBean = new OptionBean();
                    // Option ids are zero-based positions as strings, e.g. "0", "1".
                    optionBean.setId("" + a);
                    optionBean.setValue(title);
                    optionBeanList.add(optionBean);

                    inputTextList.add(title);
                }

                List<String> responseList = getTranslatedText(inputTextList);
                StringBuilder optionStr = new StringBuilder();
                // Builds one string of numbered translated titles, each ending in the delimiter.
                // In a non-English locale, with two titles translated to T0 and T1, it reads "1 T0
                // ##@##2 T1 ##@##"; in English, AppUtil.ordinal supplies the number text.
                for(int a=0;a<inputTextList.size();a++) {
                    optionBeanList.get(a).setTranslatedValue(responseList.get(a));
                    if (LocaleHelper.getLanguage(mActivity).equals("en")) {
                        optionStr.append(AppUtil.ordinal(a + 1) + " ");
                    } else {
                        optionStr.append((a + 1) + " ");
                    }
                    optionStr.append(responseList.get(a) + " ");
                    // Using "##@##" as the delimiter.
                    optionStr.append("##@##");
                }

                ChatMsgBean chatMsgBean = new ChatMsgBean(false, "SUGGESTION_LIST", optionStr.toString(), optionStr.toString());
                chatMsgBean.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
                chatMsgBean.setDataList(optionBeanList);

                // Message and speech both hold the already translated option string, since no
                // untranslated joined form is built.
                chatMsgBean.setTranslatedMessage(optionStr.toString());
                chatMsgBean.setTranslatedSpeech(optionStr.toString());
                chatMsgBeanList.add(chatMsgBean);
            }

            return chatMsgBeanList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads google.messages from a fulfillment payload and passes the payload object of each entry
     * whose type is 4 to the subclass's parseCustomPayload; other entries are ignored. A payload
     * without a google object makes the chained call throw, which is caught below, so the method
     * returns null.
     */
    private List<ChatMsgBean> parsePayload(Struct payloadStruct) {
        try {
            String payloadStr = JsonFormat.printer().print(payloadStruct);

            JSONObject payloadJson = new JSONObject(payloadStr);
            JSONArray messagesArray = payloadJson.optJSONObject("google").optJSONArray("messages");
            if (messagesArray == null || messagesArray.length() == 0) {
                return null;
            }

            List<ChatMsgBean> chatMsgBeanList = new ArrayList<>();

            for (int a=0; a<messagesArray.length(); a++) {
                JSONObject messageJson = messagesArray.getJSONObject(a);

                // optInt gives 0 when type is missing or not numeric, so such entries are skipped.
                int type = messageJson.optInt("type");
                if (type == 4) {
                    JSONObject payloadFieldsJson = messageJson.optJSONObject("payload");
                    List<ChatMsgBean> customChatMsgBeans = parseCustomPayload(payloadFieldsJson);
                    if (AppUtil.isNotNullNotEmpty(customChatMsgBeans)) {
                        chatMsgBeanList.addAll(customChatMsgBeans);
                    }
                }
            }

            return chatMsgBeanList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Makes one TEXT bean per non-empty line of the text message. Blanks are removed before
     * translation so that each translated entry lines up with its input by index, and null is
     * returned when nothing non-empty remains.
     */
    private List<ChatMsgBean> parseText(Intent.Message.Text text) {
        try {
            ProtocolStringList textList = text.getTextList();
            if (AppUtil.isNullOrEmpty(textList)) {
                return null;
            }

            List<String> inputTextList = new ArrayList<>();
            for (String inputText : textList) {
                if (AppUtil.isNotNullNotEmpty(inputText)) {
                    inputTextList.add(inputText);
                }
            }

            if (AppUtil.isNullOrEmpty(inputTextList)) {
                return null;
            }

            List<ChatMsgBean> chatMsgBeans = new ArrayList<>();
            List<String> translatedTextList = getTranslatedText(inputTextList);

            for (int a=0; a<inputTextList.size(); a++) {
                String inputText = inputTextList.get(a);
                String translatedText = translatedTextList.get(a);

                // Display text and speech are the same string here, and so are their translations.
                ChatMsgBean chatMsgBean = new ChatMsgBean(false, "TEXT", inputText, inputText);
                chatMsgBean.setSentFrom(mBrandingConfig.getMsgTextBotTitle());

                chatMsgBean.setTranslatedMessage(translatedText);
                chatMsgBean.setTranslatedSpeech(translatedText);
                chatMsgBeans.add(chatMsgBean);
            }

            return chatMsgBeans;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Makes one TEXT bean per simple response, skipping entries whose speech and display text are
     * both empty.
     */
    private List<ChatMsgBean> parseSimpleResponse(Intent.Message.SimpleResponses simpleResponses) {
        try {
            List<Intent.Message.SimpleResponse> simpleResponseList = simpleResponses.getSimpleResponsesList();
            if (AppUtil.isNullOrEmpty(simpleResponseList)) {
                return null;
            }

            List<ChatMsgBean> chatMsgBeans = new ArrayList<>();

            for (Intent.Message.SimpleResponse simpleResponse : simpleResponseList) {
                String displayText = simpleResponse.getDisplayText();
                String textToSpeech = simpleResponse.getTextToSpeech();
                if (AppUtil.isNullOrEmpty(textToSpeech)) {
                    textToSpeech = displayText;
                }

                // Reached only when displayText is empty too, since textToSpeech has already
                // fallen back to it.
                if (AppUtil.isNullOrEmpty(textToSpeech)) {
                    continue;
                }

                ChatMsgBean chatMsgBean = new ChatMsgBean(false, "TEXT", displayText, textToSpeech);
                chatMsgBean.setSentFrom(mBrandingConfig.getMsgTextBotTitle());

                List<String> responseList = getTranslatedText(Arrays.asList(displayText, textToSpeech));
                chatMsgBean.setTranslatedMessage(responseList.get(0));
                chatMsgBean.setTranslatedSpeech(responseList.get(1));
                chatMsgBeans.add(chatMsgBean);
            }

            return chatMsgBeans;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the card's title, subtitle, formatted text, image and buttons into a BasicCardBean.
     * Each text is translated on its own through the single-string helper, which returns empty
     * strings untouched.
     */
    private ChatMsgBean parseBasicCard(Intent.Message.BasicCard basicCard) {
        try {
            BasicCardBean basicCardBean = new BasicCardBean();

            basicCardBean.setName(basicCard.getTitle());
            basicCardBean.setTranslatedName(getTranslatedText(basicCard.getTitle()));

            basicCardBean.setSubTitle(basicCard.getSubtitle());
            basicCardBean.setTranslatedSubTitle(getTranslatedText(basicCard.getSubtitle()));

            basicCardBean.setDescription(basicCard.getFormattedText());
            basicCardBean.setTranslatedDescription(getTranslatedText(basicCard.getFormattedText()));

            if (basicCard.getImage() != null) {
                basicCardBean.setUrl(basicCard.getImage().getImageUri());
                basicCardBean.setAlternateText(basicCard.getImage().getAccessibilityText());
                basicCardBean.setTranslatedAlternateText(getTranslatedText(basicCard.getImage().getAccessibilityText()));
            }

            if (AppUtil.isNotNullNotEmpty(basicCard.getButtonsList())) {
                List<LinkButton> buttonList = new ArrayList<>();
                // Each button keeps its title, translated title and the URI of its open action.
                for (Intent.Message.BasicCard.Button button : basicCard.getButtonsList()) {
                    LinkButton linkButton = new LinkButton();
                    linkButton.setTitle(button.getTitle());
                    linkButton.setTranslatedTitle(getTranslatedText(button.getTitle()));

                    if (button.getOpenUriAction() != null) {
                        linkButton.setUrl(button.getOpenUriAction().getUri());
                    }
                    buttonList.add(linkButton);
                }
                basicCardBean.setLinkButtonList(buttonList);
            }

            // The card's chat text and speech are its formatted text, untranslated in the
            // constructor and translated in the setters below.
            ChatMsgBean chatMsgBean = new ChatMsgBean(false, "BASIC_CARD", basicCardBean.getDescription(), basicCardBean.getDescription());
            chatMsgBean.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            chatMsgBean.setData(basicCardBean);

            chatMsgBean.setTranslatedMessage(basicCardBean.getTranslatedDescription());
            chatMsgBean.setTranslatedSpeech(basicCardBean.getTranslatedDescription());
            return chatMsgBean;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Turns suggestion chips into one SUGGESTION_LIST bean with an OptionBean per chip, built the
     * same way as the suggestions branch of parseWebhookPayload.
     */
    private ChatMsgBean parseSuggestions(Intent.Message.Suggestions suggestions) {
        try {
            List<Intent.Message.Suggestion> suggestionList = suggestions.getSuggestionsList();
            if (AppUtil.isNullOrEmpty(suggestionList)) {
                return null;
            }

            List<OptionBean> optionBeanList = new ArrayList<>();
            List<String> inputTextList = new ArrayList<>();

            for (int a=0; a<suggestionList.size(); a++) {
                Intent.Message.Suggestion suggestion = suggestionList.get(a);
                OptionBean optionBean = new OptionBean();
                optionBean.setId("" + a);
                optionBean.setValue(suggestion.getTitle());
                optionBeanList.add(optionBean);
                inputTextList.add(suggestion.getTitle());
            }

            List<String> responseList = getTranslatedText(inputTextList);
            StringBuilder optionStr = new StringBuilder();
            for(int a=0;a<suggestionList.size();a++) {
                optionBeanList.get(a).setTranslatedValue(responseList.get(a));
                if (LocaleHelper.getLanguage(mActivity).equals("en")) {
                    optionStr.append(AppUtil.ordinal(a + 1) + " ");
                } else {
                    optionStr.append((a + 1) + " ");
                }
                optionStr.append(responseList.get(a) + " ");
                // Using "##@##" as the delimiter.
                optionStr.append("##@##");
            }

            ChatMsgBean chatMsgBean = new ChatMsgBean(false, "SUGGESTION_LIST", optionStr.toString(), optionStr.toString());
            chatMsgBean.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            chatMsgBean.setDataList(optionBeanList);

            chatMsgBean.setTranslatedMessage(optionStr.toString());
            chatMsgBean.setTranslatedSpeech(optionStr.toString());
            return chatMsgBean;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Turns carousel items into one IMAGE_LIST bean holding an ImageBean for each item. Titles and
     * descriptions are translated in one call, two entries per item in item order.
     */
    private ChatMsgBean parseCarouselSelect(Intent.Message.CarouselSelect carouselSelect) {
        try {
            List<Intent.Message.CarouselSelect.Item> itemList = carouselSelect.getItemsList();
            if (AppUtil.isNullOrEmpty(itemList)) {
                return null;
            }

            List<ImageBean> imageBeanList = new ArrayList<>();
            List<String> inputTextList = new ArrayList<>();

            for (int a=0; a<itemList.size(); a++) {
                Intent.Message.CarouselSelect.Item item = itemList.get(a);

                ImageBean imageBean = new ImageBean();
                imageBean.setName(item.getTitle());
                imageBean.setDescription(item.getDescription());
                Intent.Message.Image image = item.getImage();
                if (image != null) {
                    imageBean.setUrl(image.getImageUri());
                }
                imageBeanList.add(imageBean);
                inputTextList.add(item.getTitle());
                inputTextList.add(item.getDescription());
            }

            List<String> translatedTextList = getTranslatedText(inputTextList);
            StringBuilder imageStr = new StringBuilder();
            int imageIndex = 0;

            // Translated list holds title/description pairs.
            for (int a=0; a<translatedTextList.size(); a++) {
                // The index advances twice per pass, reading the title at a and the description at
                // a+1. With two items the list has four entries, so passes start at 0 and 2 while
                // imageIndex counts items 0 and 1.
                String translatedTitle = translatedTextList.get(a++);
                String translatedDescription = translatedTextList.get(a);

                ImageBean imageBean = imageBeanList.get(imageIndex);
                imageBean.setTranslatedName(translatedTitle);
                imageBean.setTranslatedDescription(translatedDescription);

                if (LocaleHelper.getLanguage(mActivity).equals("en")) {
                    imageStr.append(AppUtil.ordinal(imageIndex + 1) + " ");
                } else {
                    imageStr.append((imageIndex + 1) + " ");
                }
                // Only the translated title goes into the joined string; descriptions stay on the
                // ImageBean.
                imageStr.append(translatedTitle + " ");
                // Using "##@##" as the delimiter.
                imageStr.append("##@##");
                imageIndex++;
            }

            ChatMsgBean chatMsgBean = new ChatMsgBean(false, "IMAGE_LIST", imageStr.toString(), imageStr.toString());
            chatMsgBean.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            chatMsgBean.setDataList(imageBeanList);

            chatMsgBean.setTranslatedMessage(imageStr.toString());
            chatMsgBean.setTranslatedSpeech(imageStr.toString());
            return chatMsgBean;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the destination name, its translation and the URI in a LINK_OUT_SUGGESTION bean. The
     * bean has no message text and, unlike the other beans here, no sender title.
     */
    private ChatMsgBean parseLinkOutSuggestion(Intent.Message.LinkOutSuggestion linkOutSuggestion) {
        try {
            LinkOutSuggestionBean linkOutSuggestionBean = new LinkOutSuggestionBean();
            linkOutSuggestionBean.setDestinationName(linkOutSuggestion.getDestinationName());
            linkOutSuggestionBean.setTranslatedDestinationName(getTranslatedText(linkOutSuggestion.getDestinationName()));
            linkOutSuggestionBean.setUrl(linkOutSuggestion.getUri());

            ChatMsgBean chatMsgBean = new ChatMsgBean(false, "LINK_OUT_SUGGESTION", null, null);
            chatMsgBean.setData(linkOutSuggestionBean);
            return chatMsgBean;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getChatSessionId() {
        return "" + mBotSharedPreference.getBotScreenLaunchCount();
    }
}
