/*
 * Same two calls as IMABotObserver but typed on a plain Activity; RssChatBotV2Controller wraps one
 * of these and passes a null initialization query back as null.
 */
package com.ma.chatbot.core.callback;

import android.app.Activity;

import com.ma.chatbot.core.beans.BotRequest;

import org.json.JSONObject;

public interface IMaChatBotObserver {

    BotRequest getChatInitializationQuery(Activity hostActivity, Long sessionCount);

    void onCustomPayloadReceived(Activity hostActivity, JSONObject jsonObject);
}
