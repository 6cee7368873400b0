/*
 * Chat activity with no layout or controller of its own; as the IMaChatBotObserver it logs the
 * launch count and always returns null as the opening query, and it logs custom payloads without
 * acting on them.
 */
package com.ma.chatbot.core.activity;

import android.app.Activity;

import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.callback.IMaChatBotObserver;
import com.ma.chatbot.core.util.CLog;

import org.json.JSONObject;

public class IciciPruChatBotActivity extends BaseActivity implements IMaChatBotObserver{
    private static final String TAG = IciciPruChatBotActivity.class.getSimpleName();


    @Override
    public BotRequest getChatInitializationQuery(Activity activity, Long botScreenLaunchCount) {
        CLog.d(TAG, "getChatInitializationQuery() botScreenLaunchCount: "+botScreenLaunchCount);
        return null;
    }

    @Override
    public void onCustomPayloadReceived(Activity activity, JSONObject customPayload) {
        CLog.d(TAG, "onCustomPayloadReceived() customPayload: " + customPayload);
    }
}
