/*
 * Chat list contract: an adapter is first bound with an activity and a callback, then messages are
 * added, updated or cleared, one at a time or in batches.
 */
package com.ma.chatbot.core.customView;

import android.app.Activity;

import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;

import java.util.List;

public interface IChatListView<C extends IChatMsgCallback> extends IBaseView {
    void initChatMsgAdapter(Activity activity, C chatMsgCallback);
    void addChatMsgIntoRecycler(ChatMsgBean chatMsgBean);
    void addChatMsgIntoRecycler(List<ChatMsgBean> chatMsgBeanList);
    void clearChatMsgs();
    void updateChatMsg(ChatMsgBean chatMsgBean);
    void updateChatMsg(List<ChatMsgBean> chatMsgBeans);
}
