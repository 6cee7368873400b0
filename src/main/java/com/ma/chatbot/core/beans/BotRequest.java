/*
 * Describes one request to the bot, which is either an app event or a text query, plus a display
 * flag and context parameters. The setters never let the event flag and a non-null query both be
 * set at once.
 */
package com.ma.chatbot.core.beans;

import java.util.Map;

public class BotRequest {
    private boolean appEvent;
    private String query;
    /**
     * Defaults to false here, while the Dialogflow request beans default their display flag to
     * true.
     */
    private boolean requiredToDisplayQueryOnUI;
    private Map<String, String> contextParams;

    public boolean isAppEvent() {
        return appEvent;
    }

    /**
     * Throws if a query is set. To switch from a query to an event, call setQuery(null) first and
     * then call this.
     */
    public void enableAppEvent() throws IllegalArgumentException {
        if (query != null) {
            throw new IllegalArgumentException("Query is not null. App Event can be enabled only if query is null. Solution - Make the query null and try enabling app event.");
        } else {
            this.appEvent = true;
        }
    }

    public void disableAppEvent() {
        this.appEvent = false;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Throws whenever the event flag is on, even for a null query, so call disableAppEvent before
     * setting a query.
     */
    public void setQuery(String query) throws IllegalArgumentException {
        if (appEvent) {
            throw new IllegalArgumentException("App event Enabled. Query can be set only if app event is disabled. Solution - Disable the app event and then try setting the query.");
        } else {
            this.query = query;
        }
    }

    public boolean isRequiredToDisplayQueryOnUI() {
        return requiredToDisplayQueryOnUI;
    }

    public void setRequiredToDisplayQueryOnUI(boolean requiredToDisplayQueryOnUI) {
        this.requiredToDisplayQueryOnUI = requiredToDisplayQueryOnUI;
    }

    public Map<String, String> getContextParams() {
        return contextParams;
    }

    public void setContextParams(Map<String, String> contextParams) {
        this.contextParams = contextParams;
    }
}
