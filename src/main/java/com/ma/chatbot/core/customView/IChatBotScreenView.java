/*
 * Gives a screen's query input view and its chat list view, typed by callback.
 */
package com.ma.chatbot.core.customView;

import com.ma.chatbot.core.callback.IChatMsgCallback;

public interface IChatBotScreenView<C extends IChatMsgCallback> {

     IQueryInputView getQueryInputView();
     IChatListView<C> getChatListView();
}
