/*
 * Runs the generic chat bot against Dialogflow V2. initBotDFHelper pairs the app config's service
 * account key file with a GenericDFV2ResponseParser, initBotAsync wraps the inherited helper in a
 * BotV2Async, and sendRequestToDialogFlow passes each request to that async sender. The
 * chat-message, query-action and process-status callbacks come straight from inherited fields
 * without wrapping, and AppUtil builds the request beans.
 */
package com.ma.chatbot.core.controller;

import android.app.Activity;

import com.ma.chatbot.core.asyncTask.BotV2Async;
import com.ma.chatbot.core.asyncTask.IBotAsync;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.beans.DialogflowV2RequestBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.callback.IQueryInputViewActionCallback;
import com.ma.chatbot.core.helper.BotDFV2Helper;
import com.ma.chatbot.core.helper.IBotDFHelper;
import com.ma.chatbot.core.parser.generic.GenericDFV2ResponseParser;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.List;

public class GenericChatBotV2Controller extends BaseChatBotController<IChatMsgCallback, DialogflowV2RequestBean> {

    private static final String TAG = "GenericChatBotV2Controller";

    public GenericChatBotV2Controller(Activity activity) {
        super(activity);
    }

    @Override
    public IQueryInputViewActionCallback getQueryActionCallback() {
        return mQueryInputViewActionCallback;
    }

    @Override
    public IChatMsgCallback getChatMsgCallback() {
        return mChatMsgCallback;
    }

    @Override
    public IBotDFHelper initBotDFHelper() {
        return new BotDFV2Helper(mActivity, mAppConfig.getDialogflowV2ServiceAccountKeyFile(),
                new GenericDFV2ResponseParser(mActivity));
    }

    @Override
    public IBotAsync initBotAsync() {
        return new BotV2Async(mActivity, mBotDFHelper);
    }

    @Override
    public IProcessStatusCallback initBotControllerProcessStatusCallback() {
        return mProcessStatusCallback;
    }

    @Override
    public void sendRequestToDialogFlow(int typeOfQuery, List<IProcessStatusCallback> allProcessStatusCallbackList,
                                        DialogflowV2RequestBean dialogflowV2RequestBean) {
        CLog.d(TAG,"sendRequestToDialogFlow() typeOfQuery: "+typeOfQuery+" dialogflowV2RequestBean: "+dialogflowV2RequestBean);

        // Listening stops on every request, whether or not it is shown, before the echo and the
        // send.
        stopListening();
        // A user bubble appears only when getQuery() is non-empty and the bean is marked for
        // display. Its text comes from the nested query input, which must then be non-null, and
        // the bean itself must not be null.
        if (AppUtil.isNotNullNotEmpty(dialogflowV2RequestBean.getQuery())
                && dialogflowV2RequestBean.isRequiredToDisplayOnUI()) {
            generateChatMsgBeanForMe(dialogflowV2RequestBean.getQueryInput().getText().getText());
        }

        mBotAsync.sendRequestToDF(typeOfQuery, allProcessStatusCallbackList, dialogflowV2RequestBean);
    }

    @Override
    public DialogflowV2RequestBean prepareDialogflowRequestBean(BotRequest botRequest) {
        return AppUtil.prepareDialogflowV2RequestBean(botRequest);
    }

    @Override
    public DialogflowV2RequestBean prepareDialogflowRequestBean(String query, boolean isTranslationRequired) {
        return AppUtil.prepareDialogflowV2RequestBean(query, isTranslationRequired);
    }

    /**
     * Only logs; unlike the RSS controllers, it neither stops listening nor stops text-to-speech.
     */
    public void onUserInteraction() {
        CLog.d(TAG, "onUserInteraction()");
    }
}
