/*
 * Sends chat queries to the conversational backend through the ai.api data service and turns each
 * reply into a list of ChatMsgBean items for the chat UI. A caller builds a DialogflowRequestBean
 * from plain text or a BotRequest and passes it to makeAIQueryFinal. That method may transliterate
 * and translate the query, calls sendAIDataRequest, and hands the AIResponse to processAIResponse.
 * The reply's fulfillment messages and its "google" data block are parsed into text, payload,
 * carousel, card, suggestion and link-out items, and their text is translated into the user's
 * language through TextTranslateHelper. On the query path, errors come back as the failure
 * ResponseBean from AppUtil rather than as exceptions.
 */
package com.ma.chatbot.core.helper;

import ai.api.AIDataService;
import ai.api.android.AIConfiguration;
import ai.api.model.AIContext;
import ai.api.model.AIEvent;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;
import ai.api.model.Fulfillment;
import ai.api.model.ResponseMessage;
import ai.api.model.Result;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.BasicCardBean;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.beans.BrandingConfig;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.DialogflowRequestBean;
import com.ma.chatbot.core.beans.GTranslateBean;
import com.ma.chatbot.core.beans.ImageBean;
import com.ma.chatbot.core.beans.LinkButton;
import com.ma.chatbot.core.beans.LinkOutSuggestionBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.IMaAIHelperCallback;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.util.AppConstant;
import com.ma.chatbot.core.util.AppConstant.IQueryType;
import com.ma.chatbot.core.util.AppConstant.IStatusCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.util.GSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MaAiHelper implements AppConstant.IKeys {

    private static final String TAG = MaAiHelper.class.getSimpleName();

    private Activity mActivityContext;
    private IMaAIHelperCallback mCallback;
    private TextTranslateHelper mTextTranslateHelper;
    private AIConfiguration mAIConfiguration;
    private AIDataService mAIDataService;
    /**
     * When false, speech messages in a fulfillment become TEXT items in getUIElementsFromMessages;
     * when true, they match no branch there and are skipped.
     */
    private boolean foregroundBot = true;
    /**
     * Passed to AIConfiguration the first time getAIConfiguration runs; changing it later has no
     * effect once the configuration is cached.
     */
    private String mAccessToken;
    /**
     * Read once from BotSharedPreference in the constructor; it supplies the service URL and the
     * branding config.
     */
    private AppConfig mAppConfig;
    /**
     * Supplies the bot title that every bot chat item carries as its sender.
     */
    private BrandingConfig mBrandingConfig;

    public boolean isForegroundBot() {
        return foregroundBot;
    }

    public void setForegroundBot(boolean foregroundBot) {
        this.foregroundBot = foregroundBot;
    }

    /**
     * Wraps the request's context parameters in one context named "app_context". Returns null when
     * req is null, and the AIRequest then carries no contexts. Arrays.asList gives a fixed-size
     * list.
     */
    private List<AIContext> prepareAIContextList(BotRequest req) {
        List<AIContext> aiContextList = null;
        if (req != null) {
            AIContext aiContext = new AIContext("app_context");
            Map<String, String> map = req.getContextParams();
            aiContext.setParameters(map);
            aiContextList = Arrays.asList(aiContext);
        }
        return aiContextList;
    }

    /**
     * Plain-text request with no contexts or event. Translation is flagged whenever the user's
     * language differs from the backend language.
     */
    public DialogflowRequestBean prepareDialogflowRequestBean(String query) {
        DialogflowRequestBean dialogflowRequestBean = new DialogflowRequestBean();
        dialogflowRequestBean.setQuery(query);
        dialogflowRequestBean.setTranslationRequired(!AppUtil.isUserLangSameAsAIBackendLang(mActivityContext));
        return dialogflowRequestBean;
    }

    /**
     * For an app event the query stays unset and an "app_event" event is sent instead, so the
     * backend matches on the event. req must not be null, because req.isAppEvent() is called
     * before the null check in prepareAIContextList.
     */
    public DialogflowRequestBean prepareDialogflowRequestBean(BotRequest req) {
        DialogflowRequestBean dialogflowRequestBean = new DialogflowRequestBean();
        if (!req.isAppEvent()) {
            dialogflowRequestBean.setQuery(req.getQuery());
        }
        dialogflowRequestBean.setRequiredToDisplayOnUI(req.isRequiredToDisplayQueryOnUI());
        dialogflowRequestBean.setAiContextList(prepareAIContextList(req));
        if (req.isAppEvent()) {
            dialogflowRequestBean.setAiEvent(new AIEvent("app_event"));
        }
        return dialogflowRequestBean;
    }

    /**
     * Reads the stored AppConfig right away, so it must already be saved: a null config would fail
     * at getBrandingConfig. The shorter constructors default to no callback and a foreground bot.
     */
    public MaAiHelper(Activity activityContext, String accessToken, IMaAIHelperCallback callback, boolean isForegroundBot) {
        this.mActivityContext = activityContext;
        this.mAccessToken = accessToken;
        this.mCallback = callback;
        foregroundBot = isForegroundBot;
        mTextTranslateHelper = new TextTranslateHelper(activityContext);
        mAppConfig = BotSharedPreference.getInstance(activityContext).getAppConfig();
        mBrandingConfig = mAppConfig.getBrandingConfig();
    }

    public MaAiHelper(Activity activityContext, String accessToken) {
        this(activityContext, accessToken, null, true);
    }

    public MaAiHelper(Activity activityContext, String accessToken, IMaAIHelperCallback callback) {
        this(activityContext, accessToken, callback, true);
    }

    public MaAiHelper(Activity activityContext, String accessToken, boolean isForegroundBot) {
        this(activityContext, accessToken, null, isForegroundBot);
    }

    /**
     * Built on first use and then reused. Language is fixed to English with system recognition,
     * and the service URL comes from the AppConfig read at construction.
     */
    public AIConfiguration getAIConfiguration() {
        if (mAIConfiguration == null) {
            mAIConfiguration = new AIConfiguration(mAccessToken,
                ai.api.AIConfiguration.SupportedLanguages.English,
                AIConfiguration.RecognitionEngine.System);
            mAIConfiguration.setServiceUrl(mAppConfig.getDialogflowServiceUrl());
        }
        return mAIConfiguration;
    }

    /**
     * Built once over the cached configuration, so all requests from this helper share one client.
     */
    public AIDataService getAIDataService() {
        if (mAIDataService == null) {
            mAIDataService = new AIDataService(getAIConfiguration());
        }
        return mAIDataService;
    }

    /**
     * Starts from the failure bean and upgrades it to success only when request returns a non-null
     * AIResponse. Any exception from the service call leaves the failure bean in place, so callers
     * only need to check isSuccess.
     */
    private ResponseBean sendAIDataRequest(AIRequest aiRequest) {
        CLog.d(TAG, "sendAIDataRequest() aiRequest: " + GSONUtil.getGsonString(aiRequest));
        ResponseBean httpResponseBean = AppUtil.getSomethingWentWrongResponseBean(mActivityContext);
        try {
            AIResponse aiResponse = getAIDataService().request(aiRequest);
            if (aiResponse != null) {
                httpResponseBean.setSuccess(true);
                httpResponseBean.setCode(IStatusCode.SUCCESS);
                httpResponseBean.setData(aiResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResponseBean;
    }

    /**
     * A keyboard-typed query runs the two-pass flow below; any other query type sends the query
     * once, translated only if the bean asks for it. The request bean is changed in place: its
     * query is replaced by the transliteration and put back before the retry.
     */
    public ResponseBean makeAIQueryFinal(final int queryType, final DialogflowRequestBean dialogflowRequestBean) {

        // Returned only if something below throws.
        ResponseBean httpResponseBean = AppUtil.getSomethingWentWrongResponseBean(mActivityContext);

        try {
            // Kept so the typed text can be restored before the untranslated retry.
            String query = dialogflowRequestBean.getQuery();
            // Transliterated query first; if the bot does not understand it, retry with the original query untranslated
            if (queryType == IQueryType.KEYBOARD_TYPED_QUERY && AppUtil.isNotNullNotEmpty(query)) {
                // If transliteration fails, the query is sent as typed.
                ResponseBean httpResponseBeanTrans = mTextTranslateHelper.transliterate(mActivityContext, query);
                if (httpResponseBeanTrans.isSuccess()) {
                    dialogflowRequestBean.setQuery(((String) httpResponseBeanTrans.getData()));
                }
                // Translation here follows the app locale, not the bean's flag: any language other
                // than "en" is translated.
                ResponseBean httpResponseBeanQueryFinal = makeAIQuery(!"en".equals(LocaleHelper.getLanguage(mActivityContext)), dialogflowRequestBean);
                if (httpResponseBeanQueryFinal.isSuccess()) {
                    // A successful result comes only from processAIResponse, which marks success
                    // just for a non-empty list, so get(0) cannot go out of range.
                    List<ChatMsgBean> chatMsgBeanList = (List<ChatMsgBean>) httpResponseBeanQueryFinal.getData();
                    String message = chatMsgBeanList.get(0).getMessage();
                    // Only the first item is checked, and only for this exact English fallback
                    // phrase. When it matches, a single retry sends the original typed text
                    // without translation; its result is returned even if that retry fails too.
                    if (message != null && message.contains("Sorry. I didn't get that")) {
                        dialogflowRequestBean.setQuery(query);
                        return makeAIQuery(false, dialogflowRequestBean);
                    } else {
                        return httpResponseBeanQueryFinal;
                    }
                }
            }
            // Reached for other query types, for empty queries, or when the first keyboard pass
            // failed. In the last case the bean still holds the transliterated text, and this call
            // uses the bean's own translation flag.
            return makeAIQuery(dialogflowRequestBean.isTranslationRequired(), dialogflowRequestBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResponseBean;
    }

    /**
     * Checks connectivity first, so no network call is made when offline. It then builds one
     * AIRequest with the bean's contexts and event, translates the query if asked, sends it, and
     * parses the reply.
     */
    private ResponseBean makeAIQuery(boolean shouldTranslate, DialogflowRequestBean dialogflowRequestBean) {

        ResponseBean httpResponseBean = AppUtil.getSomethingWentWrongResponseBean(mActivityContext);

        try {
            // Offline gives the failure bean with the no-internet message, not the generic one.
            if (!AppUtil.isInternetConnectionAvailable(mActivityContext)) {
                httpResponseBean.setMessage(mActivityContext.getString(R.string.internet_not_available));
                return httpResponseBean;
            }

            ResponseBean tmpHttpResponseBean = null;
            ResponseBean aiDataResponseBean;
            AIRequest aiRequest = new AIRequest();
            aiRequest.setContexts(dialogflowRequestBean.getAiContextList());
            aiRequest.setEvent(dialogflowRequestBean.getAiEvent());

            // Null or empty queries, such as app events, skip translation and go out unchanged.
            if (shouldTranslate && AppUtil.isNotNullNotEmpty(dialogflowRequestBean.getQuery())) {
                tmpHttpResponseBean = mTextTranslateHelper.translate(mActivityContext, dialogflowRequestBean.getQuery());
                if (tmpHttpResponseBean.isSuccess()) {
                    aiRequest.setQuery(((GTranslateBean) tmpHttpResponseBean.getData()).getTranslatedText());
                    aiDataResponseBean = sendAIDataRequest(aiRequest);
                } else {
                    // A translation failure is returned as the translator reported it, and nothing
                    // is sent to the backend.
                    return tmpHttpResponseBean;
                }
            } else {
                aiRequest.setQuery(dialogflowRequestBean.getQuery());
                aiDataResponseBean = sendAIDataRequest(aiRequest);
            }

            // Only a successful call carries an AIResponse; a failed one is returned unchanged.
            if (aiDataResponseBean.isSuccess()) {
                AIResponse aiResponse = (AIResponse) aiDataResponseBean.getData();
                return processAIResponse(aiResponse);
            }
            return aiDataResponseBean;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpResponseBean;
    }

    /**
     * Succeeds only when at least one chat item can be built. A missing result or fulfillment, or
     * an empty item list, gives the failure bean with the "failed to get response" message.
     */
    private ResponseBean processAIResponse(AIResponse aiResponse) {
        CLog.d(TAG, "processAIResponse() response: " + GSONUtil.getGsonString(aiResponse));
        ResponseBean httpResponseBean = AppUtil.getSomethingWentWrongResponseBean(mActivityContext);
        try {
            Result result = aiResponse.getResult();
            if (result == null || result.getFulfillment() == null) {
                httpResponseBean.setMessage(mActivityContext.getString(R.string.ai_failed_to_get_response));
                return httpResponseBean;
            }
            Fulfillment fulfillment = result.getFulfillment();
            if (fulfillment == null) {
                httpResponseBean.setMessage(mActivityContext.getString(R.string.ai_failed_to_get_response));
                return httpResponseBean;
            }
            // Never null; it may be empty if nothing in the fulfillment is displayable.
            List<ChatMsgBean> chatMsgBeanList = getUIElementsFromData(fulfillment);
            if (AppUtil.isNotNullNotEmpty(chatMsgBeanList)) {
                httpResponseBean.setSuccess(true);
                httpResponseBean.setCode(IStatusCode.SUCCESS);
                httpResponseBean.setMessage("Success");
                httpResponseBean.setData(chatMsgBeanList);
            } else {
                httpResponseBean.setMessage(mActivityContext.getString(R.string.ai_failed_to_get_response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResponseBean;
    }

    /**
     * Items come out in this order: items from the messages, then the carousel, then rich-response
     * items in array order, then suggestions, then the link-out. The fulfillment's speech is used
     * as the title of the carousel, card, suggestion and link-out items. An exception partway
     * through keeps every item already added.
     */
    private List<ChatMsgBean> getUIElementsFromData(Fulfillment fulfillment) {
        List<ChatMsgBean> chatMsgBeanList = new ArrayList<ChatMsgBean>();
        try {
            // Read before the messages are parsed so it can serve as the title for the items built
            // below.
            String speech = fulfillment.getSpeech();

            List<ChatMsgBean> tChatMsgBeanList = getUIElementsFromMessages(fulfillment);
            if (AppUtil.isNotNullNotEmpty(tChatMsgBeanList)) {
                chatMsgBeanList.addAll(tChatMsgBeanList);
            }

            Map<String, JsonElement> dataMap = fulfillment.getData();
            CLog.d(TAG, "getUIElementFromData() dataMap: " + dataMap);
            // With no data map, the result is only the message-based items.
            if (dataMap == null || dataMap.size() == 0) {
                return chatMsgBeanList;
            }
            if (!dataMap.containsKey("google")) {
                return chatMsgBeanList;
            }

            JsonElement jeGoogle = dataMap.get("google");
            // Throws if "google" is not an object; the catch below then returns only the items
            // added so far.
            JsonObject googleJO = jeGoogle.getAsJsonObject();
            CLog.d(TAG, "getUIElementFromData() googleJO: " + googleJO);
            // system_intent is read only as a carousel; if its nested keys are missing, that
            // builder returns null and nothing is added.
            if (googleJO.has("system_intent")) {
                ChatMsgBean chatMsgBean = getChatMsgWithImageCarousel(speech, googleJO);
                if (chatMsgBean != null) {
                    chatMsgBeanList.add(chatMsgBean);
                }
            }
            if (googleJO.has("rich_response")) {
                JsonObject richResponse = googleJO.getAsJsonObject("rich_response");
                if (richResponse.has("items")) {
                    JsonArray itemsJA = richResponse.getAsJsonArray("items");
                    if (AppUtil.isNotNullNotEmpty(itemsJA)) {
                        for (JsonElement itemJE : itemsJA) {
                            JsonObject itemJO = itemJE.getAsJsonObject();
                            // If an item has both keys, simple_response wins. Items with neither
                            // are ignored.
                            if (itemJO.has("simple_response")) {
                                ChatMsgBean textChatMsgBean = getChatMsgWithSimpleText(itemJO);
                                if (textChatMsgBean != null) {
                                    chatMsgBeanList.add(textChatMsgBean);
                                }
                            } else if (itemJO.has("basic_card")) {
                                ChatMsgBean basicCardChatMsgBean = getChatMsgWithBasicCard(speech, itemJO);
                                if (basicCardChatMsgBean != null) {
                                    chatMsgBeanList.add(basicCardChatMsgBean);
                                }
                            }
                        }

                        // Suggestions and the link-out are read only when items is non-empty, each
                        // when present.
                        if (richResponse.has("suggestions")) {
                            ChatMsgBean chatMsgBean = getChatMsgWithSuggestions(speech, richResponse.getAsJsonArray("suggestions"));
                            if (chatMsgBean != null) {
                                chatMsgBeanList.add(chatMsgBean);
                            }
                        }
                        if (richResponse.has("link_out_suggestion")) {
                            JsonObject linkJO = richResponse.getAsJsonObject("link_out_suggestion");
                            LinkOutSuggestionBean linkOutSuggestionBean = new LinkOutSuggestionBean();
                            // Both destination_name and url are required; a missing one throws,
                            // the link-out is dropped and the catch ends the method. Link-out text
                            // is not translated.
                            linkOutSuggestionBean.setDestinationName(linkJO.get("destination_name").getAsString());
                            linkOutSuggestionBean.setUrl(linkJO.get("url").getAsString());
                            ChatMsgBean linkOutChatMsgBean = new ChatMsgBean(false, "LINK_OUT_SUGGESTION", speech);
                            linkOutChatMsgBean.setData(linkOutSuggestionBean);
                            chatMsgBeanList.add(linkOutChatMsgBean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatMsgBeanList;
    }

    /**
     * Returns null for a null fulfillment or when there are no messages, and the caller treats
     * that as no items. If an exception occurs partway, the items built so far are returned.
     */
    private List<ChatMsgBean> getUIElementsFromMessages(Fulfillment f) {
        if (f == null) {
            return null;
        }
        List<ChatMsgBean> chatMsgBeanList = null;

        try {
            List<ResponseMessage> messageList = f.getMessages();
            if (!AppUtil.isNotNullNotEmpty(messageList)) {
                return null;
            }
            chatMsgBeanList = new ArrayList<ChatMsgBean>();
            for (ResponseMessage responseMessage : messageList) {
                if (!isForegroundBot() && responseMessage instanceof ResponseMessage.ResponseSpeech) {
                    List<String> ssList = (((ResponseMessage.ResponseSpeech) responseMessage).getSpeech());
                    if (AppUtil.isNotNullNotEmpty(ssList)) {
                        // Only the first speech string is used.
                        ChatMsgBean speechChatMsgBean = new ChatMsgBean(false, "TEXT", ssList.get(0));
                        speechChatMsgBean.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
                        speechChatMsgBean.setTranslatedMessage(getTranslatedText(Arrays.asList(ssList.get(0))).get(0));
                        chatMsgBeanList.add(speechChatMsgBean);
                    }
                } else if (responseMessage instanceof ResponseMessage.ResponsePayload) {
                    ResponseMessage.ResponsePayload responsePayload = (ResponseMessage.ResponsePayload) responseMessage;
                    // Custom payloads carry no message text; the Gson payload is re-parsed into an
                    // org.json JSONObject via its JSON string. These items are separated out later
                    // by getCustomPayloadChatBeanList.
                    ChatMsgBean customMsg = new ChatMsgBean(false, "CUSTOM_PAYLOAD", null);
                    JsonObject tmpJOForCustomPayload = responsePayload.getPayload();
                    customMsg.setData(new JSONObject(GSONUtil.getGsonString(tmpJOForCustomPayload)));
                    chatMsgBeanList.add(customMsg);
                } else if (responseMessage instanceof ResponseMessage.ResponseCard) {
                    // Cards, images and quick replies are only logged and produce no item.
                    CLog.d(TAG, "getUIElementsFromMessages() ResponseCard");
                } else if (responseMessage instanceof ResponseMessage.ResponseImage) {
                    CLog.d(TAG, "getUIElementsFromMessages() ResponseImage");
                } else if (responseMessage instanceof ResponseMessage.ResponseQuickReply) {
                    CLog.d(TAG, "getUIElementsFromMessages() ResponseQuickReply");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chatMsgBeanList;
    }

    /**
     * Builds an IMAGE_LIST item from spec.option_value_spec.carousel_select.items. Any missing
     * step in that path, or an item missing title or description, throws and the method returns
     * null. An image URL is optional per item.
     */
    private ChatMsgBean getChatMsgWithImageCarousel(String title, JsonObject googleJO) {
        CLog.d(TAG, "getChatMsgWithImageCarousel()");
        ChatMsgBean chatMsgBeanImages = null;
        try {
            JsonObject systemIntentJO = googleJO.getAsJsonObject("system_intent");
            JsonArray itemsJA = systemIntentJO.getAsJsonObject("spec")
                .getAsJsonObject("option_value_spec")
                .getAsJsonObject("carousel_select")
                .getAsJsonArray("items");
            CLog.d(TAG, "getChatMsgWithImageCarousel() itemsJA: " + itemsJA);

            List<ImageBean> imageList = new ArrayList<ImageBean>();
            // Flat list alternating name and description, e.g. items A and B give [nameA, descA,
            // nameB, descB], so all strings go out in one translation call.
            List<String> mData = new ArrayList<String>();

            for (int i = 0; i < itemsJA.size(); i++) {
                JsonObject itemJO = itemsJA.get(i).getAsJsonObject();

                ImageBean imageBean = new ImageBean();
                imageBean.setName(itemJO.get("title").getAsString());
                imageBean.setDescription(itemJO.get("description").getAsString());

                if (itemJO.get("image") != null) {
                    imageBean.setUrl(itemJO.get("image").getAsJsonObject().get("url").getAsString());
                }

                imageList.add(imageBean);
                mData.add(imageBean.getName());
                mData.add(imageBean.getDescription());
            }

            // Translated list holds name and description pairs, in order
            List<String> tmpList = getTranslatedText(mData);
            StringBuilder messageBuilder = new StringBuilder();
            // j walks the translated list two at a time while i counts items. With two items in
            // English this gives AppUtil.ordinal(1) + " nameA ##@##" + AppUtil.ordinal(2) + "
            // nameB ##@##"; other languages get "1 nameA ##@##2 nameB ##@##". Only names go into
            // the message, and it ends with the separator. The translated list must keep the
            // input's size and order.
            for (int i = 0, j = 0; j < tmpList.size(); j = j + 2) {
                String name = tmpList.get(j);
                String description = tmpList.get(j + 1);
                ImageBean imageBean = imageList.get(i);
                imageBean.setTranslatedName(name);
                imageBean.setTranslatedDescription(description);
                if (LocaleHelper.getLanguage(mActivityContext).equals("en")) {
                    messageBuilder.append(AppUtil.ordinal(i + 1) + " ");
                } else {
                    messageBuilder.append((i + 1) + " ");
                }
                messageBuilder.append(name + " ");
                messageBuilder.append("##@##");
                i++;
            }
            // The fulfillment speech is the visible message; the images go in the data list.
            chatMsgBeanImages = new ChatMsgBean(false, "IMAGE_LIST", title);
            chatMsgBeanImages.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            chatMsgBeanImages.setDataList(imageList);
            chatMsgBeanImages.setTranslatedMessage(messageBuilder.toString());
            CLog.d(TAG, "getChatMsgWithImageCarousel() cmAG: " + chatMsgBeanImages);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return chatMsgBeanImages;
    }

    /**
     * Returns null for a null or empty array, or when any suggestion lacks a title. Each title
     * serves as both id and value of its option, and the translated titles are matched back by
     * index.
     */
    private ChatMsgBean getChatMsgWithSuggestions(String title, JsonArray suggestionJA) {
        CLog.d(TAG, "getChatMsgWithSuggestions()");
        ChatMsgBean chatMsgBean = null;
        try {
            if (!AppUtil.isNotNullNotEmpty(suggestionJA)) {
                return null;
            }
            List<OptionBean> optionBeanList = new ArrayList<OptionBean>();
            List<String> mData = new ArrayList<String>();
            for (int i = 0; i < suggestionJA.size(); i++) {
                JsonObject suggestionJO = suggestionJA.get(i).getAsJsonObject();
                String titleS = suggestionJO.get("title").getAsString();
                mData.add(titleS);
                OptionBean optionBean = new OptionBean();
                optionBean.setId(titleS);
                optionBean.setValue(titleS);
                optionBeanList.add(optionBean);
            }
            List<String> tmpList = getTranslatedText(mData);
            StringBuilder messageBuilder = new StringBuilder();
            // Builds the same numbered message as the carousel. For example, ["Yes", "No"] in a
            // non-English locale becomes "1 <Yes translated> ##@##2 <No translated> ##@##".
            for (int i = 0; i < tmpList.size(); i++) {
                String transName = tmpList.get(i);
                optionBeanList.get(i).setTranslatedValue(transName);
                if (LocaleHelper.getLanguage(mActivityContext).equals("en")) {
                    messageBuilder.append(AppUtil.ordinal(i + 1) + " ");
                } else {
                    messageBuilder.append((i + 1) + " ");
                }
                messageBuilder.append(tmpList.get(i) + " ");
                messageBuilder.append("##@##");
            }
            chatMsgBean = new ChatMsgBean(false, "SUGGESTION_LIST", title);
            chatMsgBean.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            chatMsgBean.setDataList(optionBeanList);
            chatMsgBean.setTranslatedMessage(messageBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return chatMsgBean;
    }

    /**
     * Needs title and formatted_text, and any exception returns null. The image URL is optional.
     * Each button needs a title, and its URL is read from open_url_action only when present.
     */
    private ChatMsgBean getChatMsgWithBasicCard(String title, JsonObject googleJO) {
        CLog.d(TAG, "getChatMsgWithBasicCard()");
        ChatMsgBean chatMsgBean = null;
        try {
            BasicCardBean bcBean = new BasicCardBean();
            JsonObject basicCard = googleJO.getAsJsonObject("basic_card");
            bcBean.setName(basicCard.get("title").getAsString());
            bcBean.setDescription(basicCard.get("formatted_text").getAsString());
            if (basicCard.has("image")) {
                JsonObject imageJO = basicCard.getAsJsonObject("image");
                if (imageJO.has("url")) {
                    bcBean.setUrl(imageJO.get("url").getAsString());
                }
            }
            if (basicCard.has("buttons")) {
                JsonArray buttons = basicCard.getAsJsonArray("buttons");
                if (AppUtil.isNotNullNotEmpty(buttons)) {
                    List<LinkButton> linkButtonList = new ArrayList<LinkButton>();
                    for (JsonElement button : buttons) {
                        LinkButton linkButton = new LinkButton();
                        JsonObject buttonJO = button.getAsJsonObject();
                        linkButton.setTitle(buttonJO.get("title").getAsString());
                        if (buttonJO.has("open_url_action")) {
                            JsonObject openURLJO = buttonJO.getAsJsonObject("open_url_action");
                            if (openURLJO.has("url")) {
                                linkButton.setUrl(openURLJO.get("url").getAsString());
                            }
                        }
                        linkButtonList.add(linkButton);
                    }
                    bcBean.setLinkButtonList(linkButtonList);
                }
            }
            List<String> mData = new ArrayList<String>();
            mData.add(bcBean.getName());
            mData.add(bcBean.getDescription());
            // Index 0 is the name and index 1 is the description, matching the order in which they
            // were added.
            List<String> translatedList = getTranslatedText(mData);
            bcBean.setTranslatedName(translatedList.get(0));
            bcBean.setTranslatedDescription(translatedList.get(1));
            String tmpMessage1 = translatedList.get(0);
            String tmpMessage2 = translatedList.get(1);
            chatMsgBean = new ChatMsgBean(false, "BASIC_CARD", title);
            chatMsgBean.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            chatMsgBean.setData(bcBean);
            // Name and description are joined by the same separator the list messages use.
            chatMsgBean.setTranslatedMessage(tmpMessage1 + "##@##" + tmpMessage2);
            return chatMsgBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses display_text only and returns null when it is absent or empty. A non-object
     * simple_response throws out of here into the caller's catch.
     */
    private ChatMsgBean getChatMsgWithSimpleText(JsonObject simpleResponseJO) {
        JsonObject simpleResponse = simpleResponseJO.getAsJsonObject("simple_response");
        JsonElement jeText = simpleResponse.get("display_text");
        if (jeText == null) {
            return null;
        }
        String text = jeText.getAsString();
        if (AppUtil.isNotNullNotEmpty(text)) {
            ChatMsgBean chatMsgBean = new ChatMsgBean(false, "TEXT", text);
            chatMsgBean.setSentFrom(mBrandingConfig.getMsgTextBotTitle());
            chatMsgBean.setTranslatedMessage(getTranslatedText(Arrays.asList(text)).get(0));
            return chatMsgBean;
        }
        return null;
    }

    /**
     * Returns the input list itself when the user's language matches the backend or translation
     * fails. Otherwise it returns a new list translated from "en" into the locale language, in
     * input order. Callers index into the result by position.
     */
    private List<String> getTranslatedText(List<String> textList) {
        try {
            if (AppUtil.isUserLangSameAsAIBackendLang(mActivityContext)) {
                return textList;
            }
            ResponseBean httpResponseBean = mTextTranslateHelper.translateMultipleTextValues(textList, "en", LocaleHelper.getLanguage(mActivityContext));
            if (httpResponseBean.isSuccess()) {
                List<GTranslateBean> dataList = (List<GTranslateBean>) (httpResponseBean.getData());
                List<String> tmpList = new ArrayList<String>();
                for (int i = 0; i < dataList.size(); i++) {
                    tmpList.add(dataList.get(i).getTranslatedText());
                }
                return tmpList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textList;
    }

    /**
     * Null or empty input is returned as given. Otherwise it returns a new list without
     * CUSTOM_PAYLOAD items; every item's type must be non-null.
     */
    public List<ChatMsgBean> getDisplayableChatBeanList(List<ChatMsgBean> mData) {
        if (!AppUtil.isNotNullNotEmpty(mData)) {
            return mData;
        }
        List<ChatMsgBean> filteredList = new ArrayList<ChatMsgBean>();
        for (ChatMsgBean msgBean : mData) {
            if (!msgBean.getType().equals("CUSTOM_PAYLOAD")) {
                filteredList.add(msgBean);
            }
        }
        return filteredList;
    }

    /**
     * Complement of getDisplayableChatBeanList: keeps only the CUSTOM_PAYLOAD items, so the two
     * lists together cover the input.
     */
    public List<ChatMsgBean> getCustomPayloadChatBeanList(List<ChatMsgBean> mData) {
        if (!AppUtil.isNotNullNotEmpty(mData)) {
            return mData;
        }
        List<ChatMsgBean> filteredList = new ArrayList<ChatMsgBean>();
        for (ChatMsgBean msgBean : mData) {
            if (msgBean.getType().equals("CUSTOM_PAYLOAD")) {
                filteredList.add(msgBean);
            }
        }
        return filteredList;
    }
}
