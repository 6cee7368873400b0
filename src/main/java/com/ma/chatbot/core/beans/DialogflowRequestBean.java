/*
 * Dialogflow v1 request built on the shared base bean, adding an ai.api event and a list of
 * contexts alongside the query.
 */
package com.ma.chatbot.core.beans;

import ai.api.model.AIContext;
import ai.api.model.AIEvent;

import java.util.List;

public class DialogflowRequestBean extends BaseDialogflowRequestBean {
    private AIEvent aiEvent;
    private List<AIContext> aiContextList;

    public AIEvent getAiEvent() {
        return aiEvent;
    }

    public void setAiEvent(AIEvent aiEvent) {
        this.aiEvent = aiEvent;
    }

    public List<AIContext> getAiContextList() {
        return aiContextList;
    }

    public void setAiContextList(List<AIContext> aiContextList) {
        this.aiContextList = aiContextList;
    }
}
