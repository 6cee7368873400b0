/*
 * A plain holder with no checks: any string, or null, is stored exactly as given.
 */
package com.ma.chatbot.core.beans;

/**
 * A link-out suggestion: the destination's name (and its translation) and the url it opens.
 */
public class LinkOutSuggestionBean {
    private String destinationName;
    private String translatedDestinationName;
    /**
     * The url is stored unparsed and is null until setUrl is called.
     */
    private String url;

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    /**
     * Returns null when no translation was set; destinationName holds the untranslated form.
     */
    public String getTranslatedDestinationName() {
        return translatedDestinationName;
    }

    public void setTranslatedDestinationName(String translatedDestinationName) {
        this.translatedDestinationName = translatedDestinationName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
