package com.ma.chatbot.core.beans;

/**
 * A button of a card that opens a url; its title beside the translated title.
 */
public class LinkButton {
    private String title;
    private String url;
    private String translatedTitle;

    public LinkButton() {
    }

    public LinkButton(String title, String url, String translatedTitle) {
        this.title = title;
        this.url = url;
        this.translatedTitle = translatedTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTranslatedTitle(String translatedTitle) {
        this.translatedTitle = translatedTitle;
    }
}
