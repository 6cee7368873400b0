/*
 * Runs the RSS chat bot against the first Dialogflow API. initBotDFHelper builds a BotDFHelper
 * from the app config's access token and an RssDFResponseParser, stores it in mBotDFHelper and
 * returns it, and initBotAsync then wraps that field in an RssBotAsync. Requests go out through
 * sendRequestToDialogFlow. Chat-message events reach the inherited mChatMsgCallback through an
 * IRssChatMsgCallback adapter. A user interaction stops listening and text-to-speech.
 */
package com.ma.chatbot.core.controller;

import android.app.Activity;

import com.ma.chatbot.core.asyncTask.IBotAsync;
import com.ma.chatbot.core.asyncTask.rss.RssBotAsync;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.DialogflowRequestBean;
import com.ma.chatbot.core.beans.MediaBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.callback.IQueryInputViewActionCallback;
import com.ma.chatbot.core.callback.rss.IRssChatMsgCallback;
import com.ma.chatbot.core.helper.BotDFHelper;
import com.ma.chatbot.core.helper.IBotDFHelper;
import com.ma.chatbot.core.parser.rss.RssDFResponseParser;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.List;

public class RssChatBotController extends BaseChatBotController<IRssChatMsgCallback, DialogflowRequestBean> {

    private static final String TAG = "RssChatBotController";

    public RssChatBotController(Activity activity) {
        super(activity);
    }

    @Override
    public IBotDFHelper initBotDFHelper() {
        // The helper is stored in the field as well as returned, so initBotAsync finds it when it
        // is called after this method.
        mBotDFHelper = new BotDFHelper(mActivity, mAppConfig.getDialogflowAccessToken(),
                new RssDFResponseParser(mActivity));

        return mBotDFHelper;
    }

    @Override
    public IBotAsync initBotAsync() {
        return new RssBotAsync(mActivity, mBotDFHelper);
    }

    @Override
    public IQueryInputViewActionCallback getQueryActionCallback() {
        return mQueryInputViewActionCallback;
    }

    @Override
    public IRssChatMsgCallback getChatMsgCallback() {
        // Each call builds a new adapter object. Every method reads mChatMsgCallback when its
        // event fires, so it forwards to whatever callback is set at that moment, and that field
        // must be non-null by then.
        return new IRssChatMsgCallback() {
            @Override
            public void onChatMsgSuggestionSelected(OptionBean optionBean) {
                mChatMsgCallback.onChatMsgSuggestionSelected(optionBean);
            }

            @Override
            public void onChatMsgMediaSelected(IProcessStatusCallback processStatusCallback, MediaBean selectedMedia) {
                mChatMsgCallback.onChatMsgMediaSelected(processStatusCallback, selectedMedia);
            }

            @Override
            public void onChatMsgMediaClicked(IProcessStatusCallback processStatusCallback, MediaBean clickedMedia) {
                mChatMsgCallback.onChatMsgMediaClicked(processStatusCallback, clickedMedia);
            }

            @Override
            public void onChatMsgSpeakEvent(int speakEvent, IProcessStatusCallback processStatusCallback, ChatMsgBean chatMsg) {
                mChatMsgCallback.onChatMsgSpeakEvent(speakEvent, processStatusCallback, chatMsg);
            }
        };
    }

    @Override
    public IProcessStatusCallback initBotControllerProcessStatusCallback() {
        return mProcessStatusCallback;
    }

    @Override
    public void sendRequestToDialogFlow(int typeOfQuery, List<IProcessStatusCallback> allProcessStatusCallbackList,
                                        DialogflowRequestBean dialogflowRequestBean) {
        CLog.d(TAG, "sendRequestToDialogFlow() typeOfQuery: " + typeOfQuery + " dialogflowRequestBean: " + dialogflowRequestBean);

        // Listening stops on each request before any echo or send.
        stopListening();
        // The echoed text is the plain getQuery() string, shown only when it is non-empty and the
        // bean is marked for display; the bean must not be null.
        if (AppUtil.isNotNullNotEmpty(dialogflowRequestBean.getQuery())
                && dialogflowRequestBean.isRequiredToDisplayOnUI()) {
            generateChatMsgBeanForMe(dialogflowRequestBean.getQuery());
        }

        mBotAsync.sendRequestToDF(typeOfQuery, allProcessStatusCallbackList, dialogflowRequestBean);
    }

    @Override
    public DialogflowRequestBean prepareDialogflowRequestBean(BotRequest botRequest) {
        return AppUtil.prepareDialogflowRequestBean(botRequest);
    }

    @Override
    public DialogflowRequestBean prepareDialogflowRequestBean(String query, boolean isTranslationRequired) {
        return AppUtil.prepareDialogflowRequestBean(query, isTranslationRequired);
    }

    public void onUserInteraction() {
        CLog.d(TAG, "onUserInteraction()");

        // A user touch first halts listening and then asks the query input view to stop
        // text-to-speech; the second step is skipped when no input callback is set.
        stopListening();

        if (mQueryInputViewActionCallback != null) {
            mQueryInputViewActionCallback.onActionStopTTS();
        }
    }
}
