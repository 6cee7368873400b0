package com.peldalin.simplysave.chatbot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one item of a chatbot payload's analyticsEvents list: its event id and data.
 */
public class AnalyticsEvent {

    @SerializedName("eventId")
    @Expose
    private String eventId;
    @SerializedName("data")
    @Expose
    private Data data;

    public String getEventId() {
        return eventId;
    }
}
