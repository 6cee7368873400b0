package com.ma.chatbot.core.beans;

import java.util.Date;
import java.util.List;

/**
 * The messages of one chat session (one opening of the bot screen) with the time it began.
 */
public class RssChatSessionBean {
    private String sessionId;
    private Date timeStamp;
    private List<ChatMsgBean> chatMsgBeanList;

    public RssChatSessionBean(String sessionId, Date timeStamp, List<ChatMsgBean> chatMsgBeanList) {
        this.sessionId = sessionId;
        this.timeStamp = timeStamp;
        this.chatMsgBeanList = chatMsgBeanList;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public List<ChatMsgBean> getChatMsgBeanList() {
        return chatMsgBeanList;
    }
}
