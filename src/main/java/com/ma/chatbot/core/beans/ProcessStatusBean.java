/*
 * Reports a process step by an integer action code from IActionCode, together with a readable name
 * for that code, an optional id and untyped data. The name is derived from the code whenever the
 * code is set through a constructor or through setActionCode.
 */
package com.ma.chatbot.core.beans;

import com.ma.chatbot.core.util.AppConstant.IActionCode;

public class ProcessStatusBean {
    private int actionCode;
    private String actionCodeName;
    private String id;
    private Object data;

    /**
     * Leaves actionCode at 0 and actionCodeName null, because the name lookup does not run here.
     */
    @SuppressWarnings("unused")
    public ProcessStatusBean() {
    }

    public ProcessStatusBean(int actionCode) {
        this.actionCode = actionCode;
        setActionNameFromActionCode();
    }

    public ProcessStatusBean(int actionCode, String id) {
        this.actionCode = actionCode;
        this.id = id;
        setActionNameFromActionCode();
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
        setActionNameFromActionCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getData() {
        return data;
    }

    /**
     * The data is typed Object, so readers must cast it to whatever the sender stored. toString
     * prints it through its own toString.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public String getActionCodeName() {
        return actionCodeName;
    }

    /**
     * Overwrites the name without touching the code, so the two can disagree until setActionCode
     * runs again.
     */
    public void setActionCodeName(String actionCodeName) {
        this.actionCodeName = actionCodeName;
    }

    /**
     * Maps each of the eleven listed codes to its constant's name; for example, TTS_STOP gives
     * "TTS_STOP", and any other value gives "UNKNOWN". Case labels must be distinct compile-time
     * constants, so these IActionCode codes cannot share a value.
     */
    private void setActionNameFromActionCode() {
        switch (actionCode) {
            case IActionCode.QUERY_TO_DIALOGFLOW:
                actionCodeName = "QUERY_TO_DIALOGFLOW";
                break;
            case IActionCode.FETCH_CHAT_HISTORY:
                actionCodeName = "FETCH_CHAT_HISTORY";
                break;
            case IActionCode.TTS_START:
                actionCodeName = "TTS_START";
                break;
            case IActionCode.TTS_STOP:
                actionCodeName = "TTS_STOP";
                break;
            case IActionCode.TTS_QUEUE_UP:
                actionCodeName = "TTS_QUEUE_UP";
                break;
            case IActionCode.STT_START:
                actionCodeName = "STT_START";
                break;
            case IActionCode.STT_STOP:
                actionCodeName = "STT_STOP";
                break;
            case IActionCode.DEACTIVATE:
                actionCodeName = "DEACTIVATE";
                break;
            case IActionCode.STT_START_BUT_QUERY_SENDING_NOT_ALLOWED:
                actionCodeName = "STT_START_BUT_QUERY_SENDING_NOT_ALLOWED";
                break;
            case IActionCode.MEDIA_PLAYER:
                actionCodeName = "MEDIA_PLAYER";
                break;
            case IActionCode.REFRESH:
                actionCodeName = "REFRESH";
                break;
            default:
                actionCodeName = "UNKNOWN";
                break;
        }
    }

    @Override
    public String toString() {
        return "ProcessStatusBean{" +
                "actionCode=" + actionCode +
                ", actionCodeName='" + actionCodeName + '\'' +
                ", id='" + id + '\'' +
                ", data=" + data +
                '}';
    }
}
