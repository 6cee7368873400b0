/*
 * Collects an event id and string key/value pairs, and builds a fresh JSON object from them each
 * time toJSON is called.
 */
package com.ma.chatbot.core.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: its id and string data, given to the host as
 * {"eventId": ..., "data": {...}}.
 */
public class AnalyticsEvent {
    private final String mEventId;

    /**
     * A LinkedHashMap keeps the keys in the order they were first added, and a repeated key
     * replaces the value but keeps its first position.
     */
    private final Map<String, String> mData = new LinkedHashMap<>();

    public AnalyticsEvent(String eventId) {
        this.mEventId = eventId;
    }

    public void addData(String key, String value) {
        mData.put(key, value);
    }

    public JSONObject toJSON() {
        JSONObject eventJSON = new JSONObject();
        try {
            eventJSON.put("eventId", mEventId);
            eventJSON.put("data", new JSONObject(mData));
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return eventJSON;
    }
}
