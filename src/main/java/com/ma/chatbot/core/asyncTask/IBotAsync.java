/*
 * Generic contract for the two asynchronous bot operations, typed by the request bean that a
 * Dialogflow helper accepts; results come back through the status callbacks.
 */
package com.ma.chatbot.core.asyncTask;

import com.ma.chatbot.core.beans.BaseDialogflowRequestBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;

import java.util.List;

public interface IBotAsync<DIALOGFLOW_REQUEST_BEAN extends BaseDialogflowRequestBean> {
    void sendRequestToDF(int queryType, List<IProcessStatusCallback> callbackList,
                         DIALOGFLOW_REQUEST_BEAN dialogflow_request_bean);

    void fetchChatHistory(List<IProcessStatusCallback> callbackList);
}
