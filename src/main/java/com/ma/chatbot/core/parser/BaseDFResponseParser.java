/*
 * Turns an ai.api AIResponse into a ResponseBean that holds chat message items. parse starts from
 * a fallback "something went wrong" bean. It collects items first from the fulfillment's message
 * list and then from the "google" entry of its data map, keeping that order. Only if at least one
 * item was collected does it mark the bean successful and store the biFurcate result. Each builder
 * sends its display texts through getTranslatedText and joins list entries with "##@##" into the
 * translated message and speech. Exceptions are caught and logged, so failures yield fewer items
 * or the fallback bean rather than a thrown error.
 */
package com.ma.chatbot.core.parser;

import ai.api.model.AIResponse;
import ai.api.model.Fulfillment;
import ai.api.model.ResponseMessage;
import ai.api.model.Result;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import com.ma.chatbot.core.util.GSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseDFResponseParser extends BaseResponseParsor<AIResponse> {
    private static final String TAG = BaseDFResponseParser.class.getSimpleName();

    public BaseDFResponseParser(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public ResponseBean parse(AIResponse aiResponse) {
        // Every early return and any caught exception hands back this fallback bean, with at most
        // its message changed.
        ResponseBean responseBean = AppUtil.getSomethingWentWrongResponseBean(mActivity);
        try {

            Result result = aiResponse.getResult();
            if (result == null || result.getFulfillment() == null) {
                responseBean.setMessage(mActivity.getString(R.string.ai_failed_to_get_response));
                return responseBean;
            }
            Fulfillment fulfillment = result.getFulfillment();
            if (fulfillment == null) {
                responseBean.setMessage(mActivity.getString(R.string.ai_failed_to_get_response));
                return responseBean;
            }
            // Message-derived items come before data-derived ones in the final list.
            List<ChatMsgBean> dataList = new ArrayList<>();

            // Parsing UI elements from messages
            List<ChatMsgBean> messageItems = getUIElementsFromMessages(fulfillment);
            if (AppUtil.isNotNullNotEmpty(messageItems))
                dataList.addAll(messageItems);

            // Parsing UI elements from data
            List<ChatMsgBean> dataItems = getUIElementsFromData(fulfillment);
            if (AppUtil.isNotNullNotEmpty(dataItems))
                dataList.addAll(dataItems);
            // If both sources yield nothing, including when one returned null, the result is the
            // failure message, not success.
            if (AppUtil.isNotNullNotEmpty(dataList)) {
                responseBean.setSuccess(true);
                responseBean.setCode(IStatusCode.SUCCESS);
                responseBean.setMessage("Success");
                responseBean.setData(biFurcate(dataList));
            } else {
                responseBean.setMessage(mActivity.getString(R.string.ai_failed_to_get_response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBean;
    }

    /**
     * Reads data.google in a fixed order: carousel, rich_response items, suggestions,
     * link_out_suggestion. The rich_response steps are reached only if it has items; suggestions
     * and the link-out are each read when present.
     */
    protected List<ChatMsgBean> getUIElementsFromData(Fulfillment fulfillment) {
        List<ChatMsgBean> dataList = new ArrayList<>();
        try {
            String speech = fulfillment.getSpeech();
            Map<String, JsonElement> dataMap = fulfillment.getData();
            CLog.d(TAG, "getUIElementFromData() dataMap: " + dataMap);

            // A null or empty data map, or one without "google", gives an empty list.
            // getUIElementsFromMessages gives null in its empty cases, so callers must handle
            // both.
            if (dataMap == null || dataMap.size() == 0)
                return dataList;

            if (!dataMap.containsKey("google"))
                return dataList;

            JsonElement googleJE = dataMap.get("google");
            // If "google" is not a JSON object this throws. The catch below then returns whatever
            // dataList already holds.
            JsonObject googleJO = googleJE.getAsJsonObject();
            CLog.d(TAG, "getUIElementFromData() googleJO: " + googleJO);

            // The carousel, when present, is added before any rich_response items, so it always
            // comes first among data items.
            if (googleJO.has("system_intent")) {
                // Image Carousel obtained
                ChatMsgBean cmIC = getChatMsgWithImageCarousel(speech, googleJO);
                if (cmIC != null)
                    dataList.add(cmIC);
            }


            if (!googleJO.has("rich_response")) {
                return dataList;
            }
            JsonObject richResponseJO = googleJO.getAsJsonObject("rich_response");
            if (!richResponseJO.has("items"))
                return dataList;
            JsonArray itemsJA = richResponseJO.getAsJsonArray("items");
            if (!AppUtil.isNotNullNotEmpty(itemsJA))
                return dataList;
            // Items are handled in array order. An item with both keys is treated as
            // simple_response. An item with neither key adds nothing.
            for (int i = 0; i < itemsJA.size(); i++) {
                JsonObject itemJO = itemsJA.get(i).getAsJsonObject();
                if (itemJO.has("simple_response")) {
                    ChatMsgBean cmST = getChatMsgWithSimpleText(itemJO);
                    if (cmST != null)
                        dataList.add(cmST);
                } else if (itemJO.has("basic_card")) {
                    ChatMsgBean cmBC = getChatMsgWithBasicCard(speech, itemJO);
                    if (cmBC != null)
                        dataList.add(cmBC);
                }
            }
            // Suggestions follow all rich_response items. A null result from the builder, such as
            // for an empty array, is skipped.
            if (richResponseJO.has("suggestions")) {
                // Adding suggestions
                ChatMsgBean cmSuggestions = getChatMsgWithSuggestions(speech, richResponseJO.getAsJsonArray("suggestions"));
                if (cmSuggestions != null)
                    dataList.add(cmSuggestions);
            }

            // url link here
            if (!richResponseJO.has("link_out_suggestion"))
                return dataList;
            JsonObject link_out_suggestion = richResponseJO.getAsJsonObject("link_out_suggestion");
            LinkOutSuggestionBean linkOutSuggestionBean = new LinkOutSuggestionBean();
            // Both keys are required here. A missing one makes get return null and getAsString
            // throw. The catch then returns the list without the link-out but with the earlier
            // items.
            linkOutSuggestionBean.setDestinationName(link_out_suggestion.get("destination_name").getAsString());
            linkOutSuggestionBean.setUrl(link_out_suggestion.get("url").getAsString());

            // The speech text fills both text arguments, and one translation of it serves as both
            // translated message and translated speech.
            ChatMsgBean cmLinkOutSuggestion = new ChatMsgBean(false, "LINK_OUT_SUGGESTION", speech, speech);
            cmLinkOutSuggestion.setData(linkOutSuggestionBean);
            String translatedSpeech = getTranslatedText(speech);
            cmLinkOutSuggestion.setTranslatedMessage(translatedSpeech);
            cmLinkOutSuggestion.setTranslatedSpeech(translatedSpeech);
            dataList.add(cmLinkOutSuggestion);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Returns null for a null fulfillment or an empty message list, and otherwise a list that may
     * be empty. An exception mid-loop returns the items collected before it.
     */
    protected List<ChatMsgBean> getUIElementsFromMessages(Fulfillment fulfillment) {
        if (fulfillment == null)
            return null;
        List<ChatMsgBean> dataList = null;
        try {
            List<ResponseMessage> messages = fulfillment.getMessages();
            if (!AppUtil.isNotNullNotEmpty(messages))
                return null;
            dataList = new ArrayList<>();
            for (ResponseMessage message : messages) {
                if (message instanceof ResponseMessage.ResponseSpeech) {
                    ResponseMessage.ResponseSpeech responseSpeech = (ResponseMessage.ResponseSpeech) message;
                    List<String> speeches = responseSpeech.getSpeech();
                    if (AppUtil.isNotNullNotEmpty(speeches)) {
                        // Speech pieces are concatenated with no separator: ["Hi", "there"] gives
                        // "Hithere". Null or empty pieces are dropped, and if all are empty no
                        // item is added.
                        StringBuffer sb = new StringBuffer();
                        for (String speech : speeches)
                            if (AppUtil.isNotNullNotEmpty(speech))
                                sb.append(speech);
                        String substring = sb.toString();
                        if (AppUtil.isNullOrEmpty(substring))
                            continue;
                        ChatMsgBean cmMsg = new ChatMsgBean(false, "TEXT", substring, substring);
                        cmMsg.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
                        String translatedSpeech = getTranslatedText(substring);
                        cmMsg.setTranslatedMessage(translatedSpeech);
                        cmMsg.setTranslatedSpeech(translatedSpeech);
                        dataList.add(cmMsg);
                    }
                } else if (message instanceof ResponseMessage.ResponsePayload) {
                    ResponseMessage.ResponsePayload rmPayloadRes = (ResponseMessage.ResponsePayload) message;
                    JsonObject payloadJsonObject = rmPayloadRes.getPayload();
                    // The Gson payload is round-tripped through a string into an org.json
                    // JSONObject, which is the type parseCustomPayload takes.
                    String jsonInString = GSONUtil.getGsonString(payloadJsonObject);
                    JSONObject payload = new JSONObject(jsonInString);
                    List<ChatMsgBean> payloadItemsList = parseCustomPayload(payload);
                    if (AppUtil.isNotNullNotEmpty(payloadItemsList))
                        dataList.addAll(payloadItemsList);
                } else if (message instanceof ResponseMessage.ResponseCard) {
                    CLog.d(TAG, "getUIElementsFromMessages() ResponseCard");
                } else if (message instanceof ResponseMessage.ResponseImage) {
                    CLog.d(TAG, "getUIElementsFromMessages() ResponseImage");
                } else if (message instanceof ResponseMessage.ResponseQuickReply) {
                    CLog.d(TAG, "getUIElementsFromMessages() ResponseQuickReply");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    protected ChatMsgBean getChatMsgWithImageCarousel(String speech, JsonObject googleJO) {
        CLog.d(TAG, "getChatMsgWithImageCarousel()");
        ChatMsgBean cmIC = null;
        try {
            JsonObject system_intentJO = googleJO.getAsJsonObject("system_intent");
            // Any missing level on this path makes a getter return null and the chain throw. The
            // catch then returns null and no carousel is added.
            JsonArray itemsJA = system_intentJO.getAsJsonObject("spec").getAsJsonObject("option_value_spec").getAsJsonObject("carousel_select").getAsJsonArray("items");
            CLog.d(TAG, "getChatMsgWithImageCarousel() itemsJA: " + itemsJA);
            List<ImageBean> imageBeanList = new ArrayList<>();
            List<String> allTexts = new ArrayList<>();
            for (int i = 0; i < itemsJA.size(); i++) {
                JsonObject itemJO = itemsJA.get(i).getAsJsonObject();
                ImageBean imageBean = new ImageBean();
                // Each item needs "title" and "description"; "image" is optional, and without it
                // the bean's url stays unset.
                imageBean.setName(itemJO.get("title").getAsString());
                imageBean.setDescription(itemJO.get("description").getAsString());
                if (itemJO.get("image") != null)
                    imageBean.setUrl(itemJO.get("image").getAsJsonObject().get("url").getAsString());
                imageBeanList.add(imageBean);

                // allTexts holds two entries per item, name then description, so 3 carousel items
                // give 6 texts.
                allTexts.add(imageBean.getName());
                allTexts.add(imageBean.getDescription());
            }
            // Translated texts come back as name/description pairs
            List<String> translatedTexts = getTranslatedText(allTexts);
            StringBuilder messageStringBuilder = new StringBuilder();
            // i moves in steps of 2 through the translations and j in steps of 1 through the
            // beans: translations 4 and 5 belong to item j = 2. With a non-English locale, two
            // items read "1 Red ##@##2 Blue ##@##"; in English the number is replaced by
            // AppUtil.ordinal(j + 1).
            for (int i = 0, j = 0; i < translatedTexts.size(); i += 2, j++) {
                String translatedName = translatedTexts.get(i);
                String translatedDescription = translatedTexts.get(i + 1);

                ImageBean imageBean = imageBeanList.get(j);
                imageBean.setTranslatedName(translatedName);
                imageBean.setTranslatedDescription(translatedDescription);

                if (LocaleHelper.getLanguage(mActivity).equals("en"))
                    messageStringBuilder.append(AppUtil.ordinal(j + 1) + " ");
                else
                    messageStringBuilder.append((j + 1) + " ");
                messageStringBuilder.append(translatedName + " ");
                messageStringBuilder.append("##@##");
            }

            // This is the only builder that uses the three-argument ChatMsgBean constructor.
            cmIC = new ChatMsgBean(false, "IMAGE_LIST", speech);
            cmIC.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            cmIC.setDataList(imageBeanList);
            cmIC.setTranslatedMessage(messageStringBuilder.toString());
            cmIC.setTranslatedSpeech(messageStringBuilder.toString());
            CLog.d(TAG, "getChatMsgWithImageCarousel() cmAG: " + cmIC);
        } catch (Exception e) {
            cmIC = null;
            e.printStackTrace();
        }
        return cmIC;
    }

    protected ChatMsgBean getChatMsgWithSuggestions(String speech, JsonArray suggestionsJA) {
        CLog.d(TAG, "getChatMsgWithSuggestions()");
        ChatMsgBean cmSuggestions = null;
        try {
            // A null or empty suggestions array gives null, which getUIElementsFromData skips.
            if (!AppUtil.isNotNullNotEmpty(suggestionsJA))
                return null;
            List<OptionBean> suggestionList = new ArrayList<>();
            List<String> allText = new ArrayList<>();
            for (int i = 0; i < suggestionsJA.size(); i++) {
                String suggestionText = suggestionsJA.get(i).getAsJsonObject().get("title").getAsString();
                allText.add(suggestionText);
                OptionBean suggestion = new OptionBean();
                // Ids are the array positions as strings: "0", "1", and so on.
                suggestion.setId(i + "");
                suggestion.setValue(suggestionText);
                suggestionList.add(suggestion);
            }
            List<String> translatedText = getTranslatedText(allText);

            StringBuilder messageStringBuilder = new StringBuilder();
            // The loop runs over the translated list and indexes suggestionList by the same
            // position, so both lists must be the same length.
            for (int i = 0; i < translatedText.size(); i++) {
                suggestionList.get(i).setTranslatedValue(translatedText.get(i));

                if (LocaleHelper.getLanguage(mActivity).equals("en"))
                    messageStringBuilder.append(AppUtil.ordinal(i + 1) + " ");
                else
                    messageStringBuilder.append((i + 1) + " ");
                messageStringBuilder.append(translatedText.get(i) + " ");
                messageStringBuilder.append("##@##");
            }

            cmSuggestions = new ChatMsgBean(false, "SUGGESTION_LIST", speech, speech);
            cmSuggestions.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            cmSuggestions.setDataList(suggestionList);
            cmSuggestions.setTranslatedMessage(messageStringBuilder.toString());
            cmSuggestions.setTranslatedSpeech(messageStringBuilder.toString());
        } catch (Exception e) {
            cmSuggestions = null;
            e.printStackTrace();
        }
        return cmSuggestions;
    }

    /**
     * "title" and "formatted_text" are required. The image url and the buttons are optional. Each
     * button needs a "title", and its url comes only from open_url_action.url. Any exception
     * yields null, so the card is skipped.
     */
    protected ChatMsgBean getChatMsgWithBasicCard(String speech, JsonObject fulfillmentItemJO) {
        CLog.d(TAG, "getChatMsgWithBasicCard()");
        ChatMsgBean cmBC = null;
        try {
            BasicCardBean basicCard = new BasicCardBean();
            JsonObject cardJO = fulfillmentItemJO.getAsJsonObject("basic_card");
            basicCard.setName(cardJO.get("title").getAsString());
            basicCard.setDescription(cardJO.get("formatted_text").getAsString());
            if (cardJO.has("image")) {
                JsonObject imageJO = cardJO.getAsJsonObject("image");
                if (imageJO.has("url"))
                    basicCard.setUrl(imageJO.get("url").getAsString());
            }
            if (cardJO.has("buttons")) {
                JsonArray buttonsJA = cardJO.getAsJsonArray("buttons");
                if (AppUtil.isNotNullNotEmpty(buttonsJA)) {
                    List<LinkButton> linkButtonList = new ArrayList<>();
                    for (JsonElement buttonJE : buttonsJA) {
                        LinkButton button = new LinkButton();
                        JsonObject buttonJO = buttonJE.getAsJsonObject();
                        button.setTitle(buttonJO.get("title").getAsString());
                        if (buttonJO.has("open_url_action")) {
                            JsonObject actionJO = buttonJO.getAsJsonObject("open_url_action");
                            if (actionJO.has("url")) {
                                button.setUrl(actionJO.get("url").getAsString());
                            }
                        }
                        linkButtonList.add(button);
                    }
                    basicCard.setLinkButtonList(linkButtonList);
                }
            }

            // Exactly two texts are sent: translated index 0 is the name and 1 is the description.
            List<String> allText = new ArrayList<>();
            allText.add(basicCard.getName());
            allText.add(basicCard.getDescription());

            List<String> translatedText = getTranslatedText(allText);
            basicCard.setTranslatedName(translatedText.get(0));
            basicCard.setTranslatedDescription(translatedText.get(1));

            // The result is "Name##@##Description", with no number prefix or trailing space,
            // unlike the carousel and suggestion lists.
            StringBuilder messageStringBuilder = new StringBuilder();
            messageStringBuilder.append(translatedText.get(0));
            messageStringBuilder.append("##@##");
            messageStringBuilder.append(translatedText.get(1));

            cmBC = new ChatMsgBean(false, "BASIC_CARD", speech, speech);
            cmBC.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            cmBC.setData(basicCard);
            cmBC.setTranslatedMessage(messageStringBuilder.toString());
            cmBC.setTranslatedSpeech(messageStringBuilder.toString());
        } catch (Exception e) {
            cmBC = null;
            e.printStackTrace();
        }
        return cmBC;
    }

    /**
     * A missing or empty display_text gives null. Exceptions, such as when simple_response is not
     * an object, are not caught here; they reach getUIElementsFromData's catch, which ends that
     * method with the items gathered so far.
     */
    protected ChatMsgBean getChatMsgWithSimpleText(JsonObject fulfillmentItemJO) {
        JsonElement displayTextJE = fulfillmentItemJO.getAsJsonObject("simple_response").get("display_text");
        if (displayTextJE == null)
            return null;
        String displayText = displayTextJE.getAsString();
        if (AppUtil.isNotNullNotEmpty(displayText)) {
            ChatMsgBean cmST = new ChatMsgBean(false, "TEXT", displayText, displayText);
            cmST.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            // The text is translated as a one-element list, and its first result is used for both
            // the translated message and the translated speech.
            List<String> translatedTextList = getTranslatedText(Arrays.asList(displayText));
            cmST.setTranslatedMessage(translatedTextList.get(0));
            cmST.setTranslatedSpeech(translatedTextList.get(0));
            return cmST;
        }
        return null;
    }
}
