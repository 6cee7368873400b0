/*
 * Holds the shared state and helpers for response parsers. The constructor loads the shared
 * preferences, the app and branding config and a translation helper, which subclasses use while
 * parsing. biFurcate tags each parsed message with the subclass's session id and splits the list
 * by the subclass's non-displayable types. The getTranslatedText overloads translate from English
 * into the user's language and return the input unchanged when the languages match or translation
 * fails.
 */
package com.ma.chatbot.core.parser;

import android.app.Activity;

import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.BrandingConfig;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ChatMsgListBucket;
import com.ma.chatbot.core.beans.GTranslateBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.helper.LocaleHelper;
import com.ma.chatbot.core.helper.TextTranslateHelper;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.persistence.sharedPreference.IBotSharedPreference;
import com.ma.chatbot.core.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseResponseParsor<T> implements IResponseParser<T> {
    private static final String TAG = "BaseResponseParsor";

    protected Activity mActivity;
    protected IBotSharedPreference mBotSharedPreference;
    protected AppConfig mAppConfig;
    /**
     * Supplies the bot title that parsers set as each message's sender.
     */
    protected BrandingConfig mBrandingConfig;
    protected TextTranslateHelper mTextTranslateHelper;

    public BaseResponseParsor(Activity activity) {
        mActivity = activity;
        mTextTranslateHelper = new TextTranslateHelper(mActivity);
        // The app config must be read before the branding config, which is taken from it.
        mAppConfig = BotSharedPreference.getInstance(mActivity).getAppConfig();
        mBrandingConfig = mAppConfig.getBrandingConfig();
        mBotSharedPreference = BotSharedPreference.getInstance(mActivity);
    }

    /**
     * Input order is kept within each list. A null list of non-displayable types sends every
     * message to the displayable list.
     */
    protected ChatMsgListBucket biFurcate(List<ChatMsgBean> chatMsgBeanList) {
        ChatMsgListBucket chatMsgListBucket = new ChatMsgListBucket();

        List<ChatMsgBean> displayableChatMsgBeans = new ArrayList<>();
        List<ChatMsgBean> payloadChatMsgBeans = new ArrayList<>();
        List<String> nonDisplayableChatMsgTypes = getNonDisplayableChatMsgTypes();
        String chatSessionId = getChatSessionId();

        for (ChatMsgBean chatMsgBean : chatMsgBeanList) {
            chatMsgBean.setSessionId(chatSessionId);
            if (nonDisplayableChatMsgTypes != null && nonDisplayableChatMsgTypes.contains(chatMsgBean.getType())) {
                // Payload-only messages are kept apart and not shown in the UI.
                payloadChatMsgBeans.add(chatMsgBean);
            } else {
                displayableChatMsgBeans.add(chatMsgBean);
            }
        }

        chatMsgListBucket.setDisplayableChatMsgBeans(displayableChatMsgBeans);
        chatMsgListBucket.setPayloadChatMsgBeans(payloadChatMsgBeans);
        return chatMsgListBucket;
    }

    protected abstract List<String> getNonDisplayableChatMsgTypes();
    protected abstract List<ChatMsgBean> parseCustomPayload(JSONObject payloadFieldsJson);
    protected abstract String getChatSessionId();

    /**
     * Callers match results to inputs by index, so a successful result is built in the order the
     * translator returns its beans. On a failed response or an exception, the untranslated input
     * list itself is returned.
     */
    protected List<String> getTranslatedText(List<String> inputTextList) {
        try {
            if (AppUtil.isUserLangSameAsAIBackendLang(mActivity)) {
                return inputTextList;
            }

            // The source language is fixed as English and the target is the user's locale
            // language.
            ResponseBean responseBean = mTextTranslateHelper.translateMultipleTextValues(inputTextList, "en", LocaleHelper.getLanguage(mActivity));
            if (responseBean.isSuccess()) {
                List<GTranslateBean> translateTextList = (List<GTranslateBean>) responseBean.getData();
                List<String> textList = new ArrayList<>();
                for (int a=0; a<translateTextList.size(); a++) {
                    textList.add(translateTextList.get(a).getTranslatedText());
                }
                return textList;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return inputTextList;
    }

    /**
     * Null or empty input, and users whose language matches the backend, skip the translation
     * call. Otherwise the text is sent as a one-element list and the first result is taken.
     */
    protected String getTranslatedText(String inputText) {
        try {
            if (AppUtil.isUserLangSameAsAIBackendLang(mActivity) || AppUtil.isNullOrEmpty(inputText)) {
                return inputText;
            }

            return getTranslatedText(Arrays.asList(inputText)).get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return inputText;
    }
}
