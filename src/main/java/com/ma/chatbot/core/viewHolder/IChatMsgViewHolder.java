/*
 * Contract for binding one chat message bean onto a view holder.
 */
package com.ma.chatbot.core.viewHolder;

import com.ma.chatbot.core.beans.ChatMsgBean;

public interface IChatMsgViewHolder {
    void bindData(ChatMsgBean chatMsgBean);
}
