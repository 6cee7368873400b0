package com.ma.chatbot.core.beans;

/**
 * Flags start false and object fields start null until their setters run, brandingConfig included.
 */
public class AppConfig {
    private String dialogflowAccessToken;
    private String dialogflowV2ServiceAccountKeyFile;
    /**
     * Both display flags are independent; setting one never changes the other.
     */
    private boolean showMsgBlurtControl;
    private boolean showMsgSourceTitle;
    private BrandingConfig brandingConfig;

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
}
