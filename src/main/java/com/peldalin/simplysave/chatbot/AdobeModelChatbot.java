/*
 * Gson model for a chatbot payload: the analyticsEvents JSON array maps to a list of
 * AnalyticsEvent, which ChatBotObserver.callAdobe reads for the first event's id.
 */
package com.peldalin.simplysave.chatbot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdobeModelChatbot {

    @SerializedName("analyticsEvents")
    @Expose
    private List<AnalyticsEvent> analyticsEvents = null;

    public List<AnalyticsEvent> getAnalyticsEvents() {
        return analyticsEvents;
    }

    public void setAnalyticsEvents(List<AnalyticsEvent> analyticsEvents) {
        this.analyticsEvents = analyticsEvents;
    }

}
