/*
 * Specializes the base chat bot controller for Dialogflow V2 requests and the upay chat message
 * callback. It builds a V2 helper from the service account key file named in the stored app config
 * and a upay response parser. It then wraps that helper in the async sender, so mBotDFHelper must
 * already hold the helper when initBotAsync runs. Outgoing requests stop listening, may echo the
 * user's text as a chat message, and are then handed to mBotAsync.
 */
package com.ma.chatbot.core.controller;

import android.app.Activity;

import com.ma.chatbot.core.asyncTask.BotV2Async;
import com.ma.chatbot.core.asyncTask.IBotAsync;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.DialogflowV2RequestBean;
import com.ma.chatbot.core.beans.MediaBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.callback.IQueryInputViewActionCallback;
import com.ma.chatbot.core.callback.upay.IUpayChatMsgCallback;
import com.ma.chatbot.core.helper.BotDFV2Helper;
import com.ma.chatbot.core.helper.IBotDFHelper;
import com.ma.chatbot.core.parser.upay.UpayDFV2ResponseParser;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.List;

public class UpayChatBotV2Controller extends BaseChatBotController<IUpayChatMsgCallback, DialogflowV2RequestBean> {

    private static final String TAG = UpayChatBotV2Controller.class.getSimpleName();

    public UpayChatBotV2Controller(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public IQueryInputViewActionCallback getQueryActionCallback() {
        return mQueryInputViewActionCallback;
    }

    /**
     * Returns a new forwarding wrapper on every call. Each event reads mChatMsgCallback only when
     * it fires, so a callback assigned after the wrapper was handed out still receives the events.
     */
    @Override
    public IUpayChatMsgCallback getChatMsgCallback() {
        return  new IUpayChatMsgCallback() {

            @Override
            public void onChatMsgSuggestionSelected(OptionBean optionBean) {
                mChatMsgCallback.onChatMsgSuggestionSelected(optionBean);
            }

            @Override
            public void onChatMsgMediaSelected(IProcessStatusCallback callback, MediaBean mediaBean) {
                mChatMsgCallback.onChatMsgMediaSelected(callback, mediaBean);
            }

            @Override
            public void onChatMsgMediaClicked(IProcessStatusCallback callback, MediaBean mediaBean) {
                mChatMsgCallback.onChatMsgMediaClicked(callback, mediaBean);
            }

            @Override
            public void onChatMsgSpeakEvent(int actionCode, IProcessStatusCallback callback,
                                            ChatMsgBean chatMsgBean) {
                mChatMsgCallback.onChatMsgSpeakEvent(actionCode, callback, chatMsgBean);
            }
        };
    }

    @Override
    public IBotDFHelper initBotDFHelper() {
        return new BotDFV2Helper(mActivity,
                mSharedPreference.getAppConfig().getDialogflowV2ServiceAccountKeyFile(),
                new UpayDFV2ResponseParser(mActivity));
    }

    /**
     * Reads mBotDFHelper at this moment; if the helper has not been stored yet, the async sender
     * is built around whatever the field holds.
     */
    @Override
    public IBotAsync initBotAsync() {
        return new BotV2Async(mActivity, mBotDFHelper);
    }

    @Override
    public IProcessStatusCallback initBotControllerProcessStatusCallback() {
        return mProcessStatusCallback;
    }

    @Override
    public void sendRequestToDialogFlow(int dfQueryType, List<IProcessStatusCallback> processCallbacks,
                                        DialogflowV2RequestBean dialogflowV2RequestBean) {

        CLog.d(TAG, "sendRequestToDialogFlow() typeOfQuery: " + dfQueryType + " dialogflowV2RequestBean: " + dialogflowV2RequestBean);

        stopListening();

        // The echo appears only when the query is non-empty and the bean asks for display. The
        // emptiness check reads getQuery(), but the shown text comes from
        // getQueryInput().getText().getText().
        if ((AppUtil.isNotNullNotEmpty((dialogflowV2RequestBean.getQuery()))) && dialogflowV2RequestBean.isRequiredToDisplayOnUI()) {
            generateChatMsgBeanForMe(dialogflowV2RequestBean.getQueryInput().getText().getText());
        }

        // The request is sent whether or not the query was echoed.
        mBotAsync.sendRequestToDF(dfQueryType, processCallbacks, dialogflowV2RequestBean);
    }

    /**
     * Both overloads hand the building of the V2 request bean to AppUtil; this one starts from a
     * BotRequest.
     */
    @Override
    public DialogflowV2RequestBean prepareDialogflowRequestBean(BotRequest botRequest) {
        return AppUtil.prepareDialogflowV2RequestBean(botRequest);
    }

    @Override
    public DialogflowV2RequestBean prepareDialogflowRequestBean(String query, boolean isTranslationRequired) {
        return AppUtil.prepareDialogflowV2RequestBean(query, isTranslationRequired);
    }

    /**
     * Stops speech listening and, when a query input callback exists, text-to-speech as well, so
     * one call silences both speech input and speech output.
     */
    public void onUserInteraction() {
        CLog.d(TAG, "onUserInteraction()");
        stopListening();
        if(mQueryInputViewActionCallback != null) {
            mQueryInputViewActionCallback.onActionStopTTS();
        }
    }
}
