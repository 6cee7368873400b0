/*
 * Holds the chat screen's colours and two drawable settings as strings, one field per UI element.
 * They fall into groups: primary colours, Fab colours, the loader, the message colours for the
 * Mine and Bot sides, the speech controls and the backgrounds. Values are stored exactly as given
 * and no setter checks or converts them, so their format is whatever the reader of this class
 * expects. Every field stays null until set.
 */
package com.ma.chatbot.core.beans;

public class ColorConfig {
    /**
     * Base pair, plain and dark.
     */
    private String colorPrimary;
    private String colorPrimaryDark;
    /**
     * Colours for the three Fab fields named send, mic and share.
     */
    private String colorFabSend;
    private String colorFabMic;
    private String colorFabShare;
    private String colorLoader;
    /**
     * The Mine side has a title, a text and a background colour, and the Bot fields further down
     * follow the same three roles.
     */
    private String colorMsgTextMineTitle;
    private String colorMsgTextMine;
    private String colorMsgBackgroundMine;
    private String colorMsgTextBotTitle;
    private String colorMsgTextBot;
    private String colorMsgBackgroundBot;
    /**
     * Speech controls: one colour each for the SpeechPlay and SpeechStop Fab fields and one for
     * the progress bar.
     */
    private String colorFabSpeechPlay;
    private String colorFabSpeechStop;
    private String colorSpeechProgressBar;
    /**
     * Two background colours, one for the chat screen itself and one for the query input view.
     * ImageConfig holds a separate background image for the chat screen.
     */
    private String colorChatScreenBackground;
    private String colorQueryInputViewBackground;

    /**
     * Drawable backgrounds for Mine and Bot messages, kept beside the colorMsgBackground fields.
     * This class stores both kinds and does not choose between them.
     */
    private String drawableMsgBackgroundMine;
    private String drawableMsgBackgroundBot;

    public String getColorPrimary() {
        return colorPrimary;
    }

    /**
     * Each setter only stores its argument, null included, and nothing here keeps related colours
     * in step.
     */
    public void setColorPrimary(String colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public String getColorPrimaryDark() {
        return colorPrimaryDark;
    }

    public void setColorPrimaryDark(String colorPrimaryDark) {
        this.colorPrimaryDark = colorPrimaryDark;
    }

    public String getColorFabSend() {
        return colorFabSend;
    }

    public void setColorFabSend(String colorFabSend) {
        this.colorFabSend = colorFabSend;
    }

    public String getColorFabMic() {
        return colorFabMic;
    }

    public void setColorFabMic(String colorFabMic) {
        this.colorFabMic = colorFabMic;
    }

    public String getColorFabShare() {
        return colorFabShare;
    }

    public void setColorFabShare(String colorFabShare) {
        this.colorFabShare = colorFabShare;
    }

    public String getColorLoader() {
        return colorLoader;
    }

    public void setColorLoader(String colorLoader) {
        this.colorLoader = colorLoader;
    }

    public String getColorMsgTextMineTitle() {
        return colorMsgTextMineTitle;
    }

    public void setColorMsgTextMineTitle(String colorMsgTextMineTitle) {
        this.colorMsgTextMineTitle = colorMsgTextMineTitle;
    }

    public String getColorMsgTextMine() {
        return colorMsgTextMine;
    }

    public void setColorMsgTextMine(String colorMsgTextMine) {
        this.colorMsgTextMine = colorMsgTextMine;
    }

    public String getColorMsgBackgroundMine() {
        return colorMsgBackgroundMine;
    }

    public void setColorMsgBackgroundMine(String colorMsgBackgroundMine) {
        this.colorMsgBackgroundMine = colorMsgBackgroundMine;
    }

    public String getColorMsgTextBotTitle() {
        return colorMsgTextBotTitle;
    }

    public void setColorMsgTextBotTitle(String colorMsgTextBotTitle) {
        this.colorMsgTextBotTitle = colorMsgTextBotTitle;
    }

    public String getColorMsgTextBot() {
        return colorMsgTextBot;
    }

    public void setColorMsgTextBot(String colorMsgTextBot) {
        this.colorMsgTextBot = colorMsgTextBot;
    }

    public String getColorMsgBackgroundBot() {
        return colorMsgBackgroundBot;
    }

    public void setColorMsgBackgroundBot(String colorMsgBackgroundBot) {
        this.colorMsgBackgroundBot = colorMsgBackgroundBot;
    }

    public String getColorFabSpeechPlay() {
        return colorFabSpeechPlay;
    }

    public void setColorFabSpeechPlay(String colorFabSpeechPlay) {
        this.colorFabSpeechPlay = colorFabSpeechPlay;
    }

    public String getColorFabSpeechStop() {
        return colorFabSpeechStop;
    }

    public void setColorFabSpeechStop(String colorFabSpeechStop) {
        this.colorFabSpeechStop = colorFabSpeechStop;
    }

    public String getColorSpeechProgressBar() {
        return colorSpeechProgressBar;
    }

    public void setColorSpeechProgressBar(String colorSpeechProgressBar) {
        this.colorSpeechProgressBar = colorSpeechProgressBar;
    }

    public String getColorChatScreenBackground() {
        return colorChatScreenBackground;
    }

    public void setColorChatScreenBackground(String colorChatScreenBackground) {
        this.colorChatScreenBackground = colorChatScreenBackground;
    }

    public String getDrawableMsgBackgroundMine() {
        return drawableMsgBackgroundMine;
    }

    public void setDrawableMsgBackgroundMine(String drawableMsgBackgroundMine) {
        this.drawableMsgBackgroundMine = drawableMsgBackgroundMine;
    }

    public String getDrawableMsgBackgroundBot() {
        return drawableMsgBackgroundBot;
    }

    public void setDrawableMsgBackgroundBot(String drawableMsgBackgroundBot) {
        this.drawableMsgBackgroundBot = drawableMsgBackgroundBot;
    }

    /**
     * The accessors for colorQueryInputViewBackground come last, out of field order, but otherwise
     * behave like the others.
     */
    public String getColorQueryInputViewBackground() {
        return colorQueryInputViewBackground;
    }

    public void setColorQueryInputViewBackground(String colorQueryInputViewBackground) {
        this.colorQueryInputViewBackground = colorQueryInputViewBackground;
    }
}
