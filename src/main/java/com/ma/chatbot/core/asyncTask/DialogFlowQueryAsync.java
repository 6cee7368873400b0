/*
 * Sends one query through MaAiHelper on a CommonAsyncTask and reports start and completion to a
 * list of status callbacks, the same pattern BaseBotAsync follows with IBotDFHelper. The caller
 * supplies the database helper. Successful replies are filtered to their displayable messages and
 * stored before callbacks see the result. Each call to execute builds and runs a new task, so one
 * instance can serve repeated queries.
 */
package com.ma.chatbot.core.asyncTask;

import android.content.Context;

import com.ma.chatbot.core.beans.DialogflowRequestBean;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.ICommonAsyncCallback;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.helper.ChatMsgDatabaseHelper;
import com.ma.chatbot.core.helper.MaAiHelper;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;

import java.util.List;

public class DialogFlowQueryAsync {

    private Context context;
    private ChatMsgDatabaseHelper chatMsgDatabaseHelper;
    private MaAiHelper maAiHelper;

    public DialogFlowQueryAsync(Context context,
                                MaAiHelper maAiHelper,
                                ChatMsgDatabaseHelper chatMsgDatabaseHelper) {
        this.context = context;
        this.maAiHelper = maAiHelper;
        this.chatMsgDatabaseHelper = chatMsgDatabaseHelper;
    }

    public void execute(final int queryType, final List<IProcessStatusCallback> callbackList,
                        final DialogflowRequestBean requestBean) {
        CommonAsyncTask asyncTask = new CommonAsyncTask(context, new ICommonAsyncCallback() {
            @Override
            public void onPreExecute() {
                // ProgressDialog and Other views handling
                ProcessStatusBean statusBean = new ProcessStatusBean(IActionCode.QUERY_TO_DIALOGFLOW);
                if(AppUtil.isNotNullNotEmpty(callbackList)) {
                    for(IProcessStatusCallback callback : callbackList) {
                        callback.onProcessStarted(statusBean);
                    }
                }
            }

            @Override
            public ResponseBean doInBackground(Void... params) {
                // There is no fallback response and no catch here. The helper's result is used as
                // is and must be non-null for the isSuccess check.
                ResponseBean responseBean = maAiHelper.makeAIQueryFinal(queryType, requestBean);
                if (responseBean.isSuccess()) {
                    // On success the data is treated as a raw List and filtered by
                    // getDisplayableChatBeanList before storing. The full, unfiltered response
                    // still goes to the callbacks.
                    List tempChatMsgBeanList = (List)responseBean.getData();
                    chatMsgDatabaseHelper.storeChatMsg(maAiHelper.getDisplayableChatBeanList(tempChatMsgBeanList));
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
}
