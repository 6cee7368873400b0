/*
 * Runs two chat operations on a CommonAsyncTask without a progress dialog: sending a query to the
 * Dialogflow helper, and loading stored history. Each operation reports to a list of status
 * callbacks. It calls onProcessStarted on the UI thread, does its work in the background, then
 * calls onProcessCompleted with a ProcessStatusBean whose data is the resulting ResponseBean.
 * Successful query replies have their displayable messages written to the local database, which
 * fetchChatHistory later reads back. BotAsync and BotV2Async only fix the request bean type.
 */
package com.ma.chatbot.core.asyncTask;

import android.content.Context;

import com.ma.chatbot.core.beans.BaseDialogflowRequestBean;
import com.ma.chatbot.core.beans.ChatMsgListBucket;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.ICommonAsyncCallback;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.helper.ChatMsgDatabaseHelper;
import com.ma.chatbot.core.helper.IBotDFHelper;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.persistence.sharedPreference.IBotSharedPreference;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppConstant.IQueryType;
import com.ma.chatbot.core.util.AppUtil;

import java.util.List;

public abstract class BaseBotAsync<DIALOGFLOW_REQUEST_BEAN extends BaseDialogflowRequestBean>
        implements IBotAsync<DIALOGFLOW_REQUEST_BEAN> {

    private static final String TAG = BaseBotAsync.class.getSimpleName();

    protected Context mContext;
    protected IBotDFHelper mBotDFHelper;
    protected ChatMsgDatabaseHelper chatMsgDatabaseHelper;

    protected IBotSharedPreference mBotSharedPreference;

    /**
     * Each instance builds its own database helper on the given context and uses the shared
     * preference singleton.
     */
    public BaseBotAsync(Context context, IBotDFHelper botDFHelper) {
        this.mContext = context;
        this.mBotDFHelper = botDFHelper;
        chatMsgDatabaseHelper = new ChatMsgDatabaseHelper(context);
        mBotSharedPreference = BotSharedPreference.getInstance(mContext);
    }

    @Override
    public void sendRequestToDF(final int queryType,
                                final List<IProcessStatusCallback> callbackList,
                                final DIALOGFLOW_REQUEST_BEAN dialogflow_request_bean) {
        CommonAsyncTask asyncTask = new CommonAsyncTask(mContext, new ICommonAsyncCallback() {
            @Override
            public void onPreExecute() {
                // ProgressDialog and Other views handling
                ProcessStatusBean statusBean = new ProcessStatusBean(IActionCode.QUERY_TO_DIALOGFLOW);
                // A null or empty list is skipped, but null entries inside a non-empty list are
                // not.
                if(AppUtil.isNotNullNotEmpty(callbackList)) {
                    for(IProcessStatusCallback callback : callbackList) {
                        callback.onProcessStarted(statusBean);
                    }
                }
            }

            @Override
            public ResponseBean doInBackground(Void... params) {
                // Starts with the generic failure response, which is returned if the helper throws
                // before replying. If storing throws after a reply arrived, that reply is returned
                // instead.
                ResponseBean responseBean = AppUtil.getSomethingWentWrongResponseBean(mContext);
                try {
                    // query type 1 transliterates the query before sending it
                    responseBean = queryType == IQueryType.KEYBOARD_TYPED_QUERY ?
                            mBotDFHelper.transliterateAndSendRequest(dialogflow_request_bean) :
                            mBotDFHelper.sendRequest(dialogflow_request_bean);

                    if (responseBean.isSuccess()) {
                        // A successful reply's data is cast to ChatMsgListBucket. Any other type
                        // throws ClassCastException, which the catch below absorbs.
                        ChatMsgListBucket chatMsgListBucket = (ChatMsgListBucket)responseBean.getData();

                        // Storing chat messages into database
                        if(AppUtil.isNotNullNotEmpty(chatMsgListBucket.getDisplayableChatMsgBeans())) {
                            chatMsgDatabaseHelper.storeChatMsg(chatMsgListBucket.getDisplayableChatMsgBeans());
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            public void onPostExecute(ResponseBean responseBean) {
                // ProgressDialog and Other views handling
                ProcessStatusBean statusBean = new ProcessStatusBean(IActionCode.QUERY_TO_DIALOGFLOW);
                statusBean.setData(responseBean);
                if(AppUtil.isNotNullNotEmpty(callbackList)) {
                    for(IProcessStatusCallback callback : callbackList) {
                        callback.onProcessCompleted(statusBean);
                    }
                }
            }
        });
        asyncTask.execute();
    }


    /**
     * Fetches the chat history messages from the local
     * database using Async Task.
     */
    @Override
    public void fetchChatHistory(final List<IProcessStatusCallback> callbackList) {
        final ProcessStatusBean psbFetchChatHistory = new ProcessStatusBean(IActionCode.FETCH_CHAT_HISTORY);
        // Unlike in sendRequestToDF, callbackList itself must be non-null here, and only null
        // entries are skipped. The one status bean instance is shared by the start and completion
        // notices, so data set at completion is visible through either.
        CommonAsyncTask asyncTask = new CommonAsyncTask(mContext, false, new ICommonAsyncCallback() {
            @Override
            public void onPreExecute() {
                // ProgressDialog and Other views handling
                for (IProcessStatusCallback callback : callbackList) {
                    if(callback != null) {
                        callback.onProcessStarted(psbFetchChatHistory);
                    }
                }
            }

            @Override
            public ResponseBean doInBackground(Void... params) {
                // There is no try/catch here, so whatever the database helper returns goes
                // straight to onPostExecute.
                return chatMsgDatabaseHelper.getChatMsgHistory();
            }

            @Override
            public void onPostExecute(ResponseBean responseBean) {
                psbFetchChatHistory.setData(responseBean);

                // ProgressDialog and Other views handling
                for (IProcessStatusCallback callback : callbackList) {
                    if(callback != null) {
                        callback.onProcessCompleted(psbFetchChatHistory);
                    }
                }
            }
        });
        asyncTask.execute();
    }
}
