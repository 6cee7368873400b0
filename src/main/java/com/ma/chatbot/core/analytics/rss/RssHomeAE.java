/*
 * Builds the chat home event with the fixed home id. It adds fixed page and subsection names and a
 * chat-home flag of "1" on top of the base invocation fields.
 */
package com.ma.chatbot.core.analytics.rss;

import org.json.JSONObject;

public class RssHomeAE extends RssAE {

    /**
     * Same text as RssAE.EID_HOME, which the constructor passes to the base class.
     */
    public static final String V_EVENT_ID = "app:chat:home";
    public static final String V_PAGE_NAME = "app:chat:home";
    public static final String V_SUB_SECTION_1 = "chat:home";
    public static final String V_SUB_SECTION_2 = "chat:home";
    public static final String K_EVENT_CHAT_HOME = "app.event.chathome";

    public RssHomeAE(JSONObject invocationInputJSON, JSONObject dialogFlowJSON) {
        super(EID_HOME, invocationInputJSON, dialogFlowJSON);

        addData(K_PAGE_NAME, V_PAGE_NAME);
        addData(K_SUB_SECTION_1, V_SUB_SECTION_1);
        addData(K_SUB_SECTION_2, V_SUB_SECTION_2);

        addData(K_EVENT_CHAT_HOME, "1");
    }
}
