/*
 * Builds the Room database lazily on the first getInstance call and returns that same object
 * afterwards. The synchronized method keeps two threads from building two. Callers read and write
 * the chat_msg rows through the DAO from getChatMsgDao.
 */
package com.ma.chatbot.core.persistence;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

import com.ma.chatbot.core.persistence.dao.IChatMsgDao;
import com.ma.chatbot.core.persistence.dbBeans.ChatMsgDbBean;
import com.ma.chatbot.core.persistence.dbBeans.DateConverter;

/**
 * The chat bot's Room database: one table of chat messages. One instance per process; its queries
 * run off the main thread.
 */
@Database(entities = {ChatMsgDbBean.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class DataPersistence extends RoomDatabase {
    // This is the name of the database file on the device.
    private static final String DATABASE_NAME = "ma_chatbot_db";

    private static DataPersistence instance;

    public static synchronized DataPersistence getInstance(Context context) {
        if (instance == null) {
            // The application context is passed, not the caller's, so an Activity given here is
            // not held by the static instance. Changing ChatMsgDbBean's columns needs a version
            // bump and a migration, or Room will not open the existing file.
            instance = Room.databaseBuilder(context.getApplicationContext(), DataPersistence.class, DATABASE_NAME).build();
        }
        return instance;
    }

    public abstract IChatMsgDao getChatMsgDao();
}
