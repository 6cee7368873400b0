/*
 * Plain holder for the app's settings: Dialogflow credentials, two message display flags, the
 * nested BrandingConfig and the service URLs. BrandingConfig in turn nests ColorConfig and
 * ImageConfig, so all of the chat screen's branding hangs off one AppConfig. Every field starts at
 * null or false until something sets it.
 */
package com.ma.chatbot.core.beans;

public class AppConfig {
    private String dialogflowAccessToken;
    private String dialogflowV2ServiceAccountKeyFile;
    /**
     * Both display flags default to false when nothing sets them.
     */
    private boolean showMsgBlurtControl;
    private boolean showMsgSourceTitle;
    /**
     * The getter hands out this same reference and does not copy it, so changes made through the
     * returned BrandingConfig show up here.
     */
    private BrandingConfig brandingConfig;
    /**
     * Where the service clients connect: Dialogflow v1 (the ai.api SDK's service url), the
     * Dialogflow v2 endpoint, Google Translate v2, the transliteration endpoint and Google Speech.
     */
    private String dialogflowServiceUrl;
    /**
     * These URL fields have getters but no setters, so no method of this class can assign them,
     * and they stay null unless something fills them without going through this class's methods.
     */
    private String dialogflowV2Endpoint;
    private String googleTranslateUrl;
    private String googleTransliterateUrl;
    private String googleSpeechApiUrl;

    public String getDialogflowAccessToken() {
        return dialogflowAccessToken;
    }

    public void setDialogflowAccessToken(String dialogflowAccessToken) {
        this.dialogflowAccessToken = dialogflowAccessToken;
    }

    public boolean isShowMsgBlurtControl() {
        return showMsgBlurtControl;
    }

    public void setShowMsgBlurtControl(boolean showMsgBlurtControl) {
        this.showMsgBlurtControl = showMsgBlurtControl;
    }

    public BrandingConfig getBrandingConfig() {
        return brandingConfig;
    }

    public void setBrandingConfig(BrandingConfig brandingConfig) {
        this.brandingConfig = brandingConfig;
    }

    public boolean isShowMsgSourceTitle() {
        return showMsgSourceTitle;
    }

    public void setShowMsgSourceTitle(boolean showMsgSourceTitle) {
        this.showMsgSourceTitle = showMsgSourceTitle;
    }

    public String getDialogflowV2ServiceAccountKeyFile() {
        return dialogflowV2ServiceAccountKeyFile;
    }

    public void setDialogflowV2ServiceAccountKeyFile(String dialogflowV2ServiceAccountKeyFile) {
        this.dialogflowV2ServiceAccountKeyFile = dialogflowV2ServiceAccountKeyFile;
    }

    public String getDialogflowServiceUrl() {
        return dialogflowServiceUrl;
    }

    public String getDialogflowV2Endpoint() {
        return dialogflowV2Endpoint;
    }

    public String getGoogleTranslateUrl() {
        return googleTranslateUrl;
    }

    public String getGoogleTransliterateUrl() {
        return googleTransliterateUrl;
    }

    public String getGoogleSpeechApiUrl() {
        return googleSpeechApiUrl;
    }
}
