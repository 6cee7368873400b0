/*
 * Builds an event for any id without its own class. It adds the given medium and then every key of
 * the dialog-flow data.
 */
package com.ma.chatbot.core.analytics.rss;

import java.util.Iterator;

import org.json.JSONObject;

public class RssGenericAE extends RssAE {

    public RssGenericAE(String eventId, JSONObject invocationInputJSON, String medium, JSONObject dialogFlowJSON) {
        super(eventId, invocationInputJSON, dialogFlowJSON);

        addData(K_MEDIUM, medium);

        if (mDialogFlowJSON != null) {
            Iterator<String> keys = mDialogFlowJSON.keys();

            while (keys.hasNext()) {
                String nextKey = keys.next();

                // Each value goes in as text through optString, so a nested object is added as its
                // JSON string; keys are added after the base fields and the medium.
                addData(nextKey, mDialogFlowJSON.optString(nextKey));
            }
        }
    }
}
