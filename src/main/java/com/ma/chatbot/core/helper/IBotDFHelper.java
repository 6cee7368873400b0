/*
 * Contract for sending a Dialogflow request bean, either as given or after transliterating its
 * query; both calls return a ResponseBean carrying the outcome.
 */
package com.ma.chatbot.core.helper;

import com.ma.chatbot.core.beans.BaseDialogflowRequestBean;
import com.ma.chatbot.core.beans.ResponseBean;

public interface IBotDFHelper<DIALOGFLOW_REQUEST_BEAN extends BaseDialogflowRequestBean> {

    ResponseBean sendRequest(DIALOGFLOW_REQUEST_BEAN requestBean);
    ResponseBean transliterateAndSendRequest(DIALOGFLOW_REQUEST_BEAN requestBean);
}
