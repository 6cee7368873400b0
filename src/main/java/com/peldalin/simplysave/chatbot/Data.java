/*
 * Gson model for a flat set of login, page and app fields, each a string read from or written to
 * the JSON key in its @SerializedName. @Expose matters only when Gson is built with
 * excludeFieldsWithoutExposeAnnotation; a plain new Gson() maps these fields either way.
 */
package com.peldalin.simplysave.chatbot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Each field stays null when its key is absent from the JSON.
 */
public class Data {

    @SerializedName("folioNumber")
    @Expose
    private String folioNumber;
    /**
     * Keys are case-sensitive and differ from camel case in places: loginid, arncode and appname
     * are all lower case, while folioNumber keeps its capital N.
     */
    @SerializedName("appname")
    @Expose
    private String appname;
    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("loginid")
    @Expose
    private String loginid;
    @SerializedName("arncode")
    @Expose
    private String arncode;
    @SerializedName("pagename")
    @Expose
    private String pagename;
    @SerializedName("subsection1")
    @Expose
    private String subsection1;
    @SerializedName("subsection2")
    @Expose
    private String subsection2;
    /**
     * The JSON key contains dots and is matched as one literal key name, not as a nested path; the
     * field name drops the dots.
     */
    @SerializedName("app.event.chathome")
    @Expose
    private String appEventChathome;

    public String getFolioNumber() {
        return folioNumber;
    }

    public void setFolioNumber(String folioNumber) {
        this.folioNumber = folioNumber;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLoginid() {
        return loginid;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public String getArncode() {
        return arncode;
    }

    public void setArncode(String arncode) {
        this.arncode = arncode;
    }

    public String getPagename() {
        return pagename;
    }

    public void setPagename(String pagename) {
        this.pagename = pagename;
    }

    public String getSubsection1() {
        return subsection1;
    }

    public void setSubsection1(String subsection1) {
        this.subsection1 = subsection1;
    }

    public String getSubsection2() {
        return subsection2;
    }

    public void setSubsection2(String subsection2) {
        this.subsection2 = subsection2;
    }

    public String getAppEventChathome() {
        return appEventChathome;
    }

    public void setAppEventChathome(String appEventChathome) {
        this.appEventChathome = appEventChathome;
    }

}
