/*
 * Carries two lists of chat messages side by side: one of displayable messages and one of payload
 * messages.
 */
package com.ma.chatbot.core.beans;

import java.util.List;

public class ChatMsgListBucket {
    /**
     * Both lists start null, and the setters keep the caller's own list, so later changes to that
     * list show up here.
     */
    private List<ChatMsgBean> displayableChatMsgBeans;
    private List<ChatMsgBean> payloadChatMsgBeans;

    public List<ChatMsgBean> getDisplayableChatMsgBeans() {
        return displayableChatMsgBeans;
    }

    public void setDisplayableChatMsgBeans(List<ChatMsgBean> displayableChatMsgBeans) {
        this.displayableChatMsgBeans = displayableChatMsgBeans;
    }

    public List<ChatMsgBean> getPayloadChatMsgBeans() {
        return payloadChatMsgBeans;
    }

    public void setPayloadChatMsgBeans(List<ChatMsgBean> payloadChatMsgBeans) {
        this.payloadChatMsgBeans = payloadChatMsgBeans;
    }
}
