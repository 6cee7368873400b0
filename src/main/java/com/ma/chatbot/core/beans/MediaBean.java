/*
 * Read-only media item: id, url, and a name and description with translated forms.
 */
package com.ma.chatbot.core.beans;

public interface MediaBean {
    String getUrl();

    String getName();

    String getDescription();

    String getTranslatedName();

    String getTranslatedDescription();

    String getId();
}
