package com.quadaza.mowbly.android.push;

import android.os.Bundle;

import com.google.gson.JsonObject;

/**
 * A push message for the inbox of a page: the push data, with the pack it is for ("packId") and
 * the pack's space ("space": 0 dev, 1 test, other prod).
 */
public class InboxMessage {

    public static final String PACK_ID = "packId";
    public static final String SPACE = "space";

    private final JsonObject data = new JsonObject();

    public InboxMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                data.addProperty(key, value == null ? null : String.valueOf(value));
            }
        }
    }

    public int getSpace() {
        return data.has(SPACE) ? Integer.parseInt(data.get(SPACE).getAsString()) : 2;
    }

    public long getPackId() {
        return data.has(PACK_ID) ? Long.parseLong(data.get(PACK_ID).getAsString()) : 0;
    }

    /**
     * The push data as the page gets it.
     */
    public JsonObject toJson() {
        return data;
    }
}
