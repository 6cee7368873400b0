/*
 * Listener for user actions on chat messages: choosing a suggestion option, selecting or clicking
 * media, and speak events given by an int code. Three of the four methods also receive an
 * IProcessStatusCallback.
 */
package com.ma.chatbot.core.callback;

import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.MediaBean;
import com.ma.chatbot.core.beans.OptionBean;

public interface IChatMsgCallback {

    void onChatMsgSuggestionSelected(OptionBean optionBean);

    void onChatMsgMediaSelected(IProcessStatusCallback processStatusCallback, MediaBean selectedMedia);

    void onChatMsgMediaClicked(IProcessStatusCallback processStatusCallback, MediaBean clickedMedia);

    void onChatMsgSpeakEvent(int speakEvent, IProcessStatusCallback processStatusCallback, ChatMsgBean chatMsg);
}
