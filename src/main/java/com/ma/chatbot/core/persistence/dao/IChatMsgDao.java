/*
 * Declares the Room operations on chat_msg. An insert returns the new row id, an update returns
 * the number of rows changed, reads come back in id order, and deletes remove every row or the
 * listed ids.
 */
package com.ma.chatbot.core.persistence.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.ma.chatbot.core.persistence.dbBeans.ChatMsgDbBean;

import java.util.List;

@Dao
public interface IChatMsgDao {
    @Insert
    long insertChatMsg(ChatMsgDbBean chatMsgDbBean);

    @Update
    int updateChatMsg(ChatMsgDbBean chatMsgDbBean);

    @Query("SELECT * FROM chat_msg ORDER BY id")
    List<ChatMsgDbBean> getChatMsgs();

    @Query("DELETE FROM chat_msg")
    void clearTable();

    @Query("DELETE FROM chat_msg WHERE id IN (:ids)")
    void deleteChatMsgsByIds(List<Long> ids);
}
