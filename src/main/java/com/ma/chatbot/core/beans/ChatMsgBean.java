/*
 * Models one chat message. mine, type, message, speech and timeStamp are fixed by the constructor
 * and have no setters. The translations, session, sender, payload and the two reading flags are
 * filled in later through setters. The timestamp records when the object was created, not when it
 * was stored or shown.
 */
package com.ma.chatbot.core.beans;

import com.ma.chatbot.core.persistence.dbBeans.DateConverter;

import java.util.Date;
import java.util.List;

/**
 * One chat message, mine or the bot's. type is one of the message type strings (TEXT, BASIC_CARD,
 * SUGGESTION_LIST, ...); data holds a single object of the type (e.g. BasicCardBean) and dataList a
 * list (OptionBean or ImageBean). Stored as GSON JSON in the chat history; id is the row id as a
 * numeric string. The constructor stamps the time in DateConverter.PATTERN_STANDERD.
 */
public class ChatMsgBean {
    private String id;
    private boolean mine;
    private String type;
    private String message;
    private String speech;
    private String translatedMessage;
    private String translatedSpeech;
    private String sentFrom;
    private String sessionId;
    private String timeStamp;
    /**
     * Data is declared as Object, so after a GSON round trip it comes back as a generic map, not
     * as the original bean; a reader must convert it according to type.
     */
    private Object data;
    /**
     * This is a raw List, so its elements carry no type. After GSON reads it back they are maps,
     * and a reader must convert them by type, for example to OptionBean or ImageBean.
     */
    private List dataList;
    private boolean messageReading;
    private boolean messageSpokenOnce;

    public ChatMsgBean(boolean mine, String type, String message) {
        this(mine, type, message, null);
    }

    /**
     * Stamps the current time at construction. When a message is read back from stored JSON, GSON
     * sets timeStamp from the stored value instead.
     */
    public ChatMsgBean(boolean mine, String type, String message, String speech) {
        this.mine = mine;
        this.type = type;
        this.message = message;
        this.speech = speech;
        this.timeStamp = DateConverter.dateToTimestamp(new Date());
    }

    public String getId() {
        return id;
    }

    /**
     * The id is null until it is set, typically with the row id after an insert.
     */
    public void setId(String id) {
        this.id = id;
    }

    public boolean isMine() {
        return mine;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public void setTranslatedMessage(String translatedMessage) {
        this.translatedMessage = translatedMessage;
    }

    public String getTranslatedSpeech() {
        return translatedSpeech;
    }

    public void setTranslatedSpeech(String translatedSpeech) {
        this.translatedSpeech = translatedSpeech;
    }

    public String getSentFrom() {
        return sentFrom;
    }

    public void setSentFrom(String sentFrom) {
        this.sentFrom = sentFrom;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public List getDataList() {
        return dataList;
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    public boolean isMessageReading() {
        return messageReading;
    }

    public void setMessageReading(boolean messageReading) {
        this.messageReading = messageReading;
    }

    public boolean isMessageSpokenOnce() {
        return messageSpokenOnce;
    }

    public void setMessageSpokenOnce(boolean messageSpokenOnce) {
        this.messageSpokenOnce = messageSpokenOnce;
    }

    /**
     * The output leaves out speech, translatedSpeech, sentFrom and the two reading flags.
     */
    @Override
    public String toString() {
        return "ChatMsgBean{" +
                "id='" + id + '\'' +
                ", mine=" + mine +
                ", type='" + type + '\'' +
                ", message='" + message + '\'' +
                ", translatedMessage='" + translatedMessage + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", data=" + data +
                ", dataList=" + dataList +
                '}';
    }
}
