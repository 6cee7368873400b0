/*
 * Host observer that returns the BotRequest opening a chat for a given session count and receives
 * custom JSON payloads, with the host typed as AppCompatActivity.
 */
package com.ma.chatbot.core.callback;

import android.support.v7.app.AppCompatActivity;

import com.ma.chatbot.core.beans.BotRequest;

import org.json.JSONObject;

public interface IMABotObserver {

    BotRequest getChatInitializationQuery(AppCompatActivity hostActivity, Long sessionCount);

    void onCustomPayloadReceived(AppCompatActivity hostActivity, JSONObject jsonObject);
}
