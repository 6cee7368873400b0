/*
 * Shared request fields for the v1 and v2 Dialogflow request beans: the query text and two flags.
 */
package com.ma.chatbot.core.beans;

public abstract class BaseDialogflowRequestBean {
    private String query;
    private boolean translationRequired;
    /**
     * Starts true, unlike translationRequired, which starts false, so a new request is marked for
     * display on the UI unless a caller turns the flag off.
     */
    private boolean requiredToDisplayOnUI = true;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean isTranslationRequired() {
        return translationRequired;
    }

    public void setTranslationRequired(boolean translationRequired) {
        this.translationRequired = translationRequired;
    }

    public boolean isRequiredToDisplayOnUI() {
        return requiredToDisplayOnUI;
    }

    public void setRequiredToDisplayOnUI(boolean requiredToDisplayOnUI) {
        this.requiredToDisplayOnUI = requiredToDisplayOnUI;
    }
}
