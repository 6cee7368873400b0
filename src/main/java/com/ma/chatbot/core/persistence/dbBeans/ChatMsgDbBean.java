package com.ma.chatbot.core.persistence.dbBeans;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One stored chat message: the row id and the message as GSON JSON.
 */
@Entity(tableName = "chat_msg")
public class ChatMsgDbBean {
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String data;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
