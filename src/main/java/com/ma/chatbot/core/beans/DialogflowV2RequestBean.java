/*
 * Dialogflow v2 request built on the shared base bean, adding the v2 client's QueryInput and
 * QueryParameters messages. In the v2 API a QueryInput holds text, an event or an audio config,
 * and QueryParameters holds extras such as contexts.
 */
package com.ma.chatbot.core.beans;

import com.google.cloud.dialogflow.v2.QueryInput;
import com.google.cloud.dialogflow.v2.QueryParameters;

public class DialogflowV2RequestBean extends BaseDialogflowRequestBean {
    private QueryInput queryInput;
    private QueryParameters queryParameters;

    public QueryInput getQueryInput() {
        return queryInput;
    }

    public void setQueryInput(QueryInput queryInput) {
        this.queryInput = queryInput;
    }

    public QueryParameters getQueryParameters() {
        return queryParameters;
    }

    public void setQueryParameters(QueryParameters queryParameters) {
        this.queryParameters = queryParameters;
    }

}
