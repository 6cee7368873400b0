/*
 * Groups the chat screen's branding: the screen title, the titles for the user's ("Mine") and the
 * bot's messages, and nested colour and image settings.
 */
package com.ma.chatbot.core.beans;

public class BrandingConfig {
    private String chatScreenTitle;
    /**
     * Mine and Bot name the two sides of the chat, and ColorConfig has matching Mine and Bot
     * colours.
     */
    private String msgTextMineTitle;
    private String msgTextBotTitle;
    /**
     * The nested settings stay null until set, so callers reading colorConfig or imageConfig must
     * handle null before reading their fields.
     */
    private ColorConfig colorConfig;
    private ImageConfig imageConfig;

    public String getChatScreenTitle() {
        return chatScreenTitle;
    }

    public void setChatScreenTitle(String chatScreenTitle) {
        this.chatScreenTitle = chatScreenTitle;
    }

    public String getMsgTextMineTitle() {
        return msgTextMineTitle;
    }

    public void setMsgTextMineTitle(String msgTextMineTitle) {
        this.msgTextMineTitle = msgTextMineTitle;
    }

    public String getMsgTextBotTitle() {
        return msgTextBotTitle;
    }

    public void setMsgTextBotTitle(String msgTextBotTitle) {
        this.msgTextBotTitle = msgTextBotTitle;
    }

    public ColorConfig getColorConfig() {
        return colorConfig;
    }

    public void setColorConfig(ColorConfig colorConfig) {
        this.colorConfig = colorConfig;
    }

    public ImageConfig getImageConfig() {
        return imageConfig;
    }

    public void setImageConfig(ImageConfig imageConfig) {
        this.imageConfig = imageConfig;
    }
}
