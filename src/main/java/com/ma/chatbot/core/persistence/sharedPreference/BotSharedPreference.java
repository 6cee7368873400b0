/*
 * Keeps the bot's app configuration and its screen launch count in the BOT_SHARED_PREF preferences
 * file, behind the IBotSharedPreference interface. AppConfig is stored as a JSON string built by
 * GSONUtil and is read back by converting that string to AppConfig, while the count is stored as a
 * long. getInstance creates one shared instance lazily and keeps the context from its first call.
 */
package com.ma.chatbot.core.persistence.sharedPreference;

import android.content.Context;

import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.util.GSONUtil;

public class BotSharedPreference extends BaseSharedPreference implements IBotSharedPreference {

    private static final String BOT_SHARED_PREF = "BOT_SHARED_PREF";

    private static final String KEY_APP_CONFIG = "APP_CONFIG";
    private static final String KEY_BOT_SCREEN_LAUNCH_COUNT = "BOT_SCREEN_LAUNCH_COUNT";

    private static IBotSharedPreference botSharedPreference;

    //private constructor
    private BotSharedPreference(Context context) {
        super(context, BOT_SHARED_PREF);
    }

    public static IBotSharedPreference getInstance(Context applicationContext) {
        if (botSharedPreference == null) {
            botSharedPreference = new BotSharedPreference(applicationContext);
        }
        return botSharedPreference;
    }

    @Override
    public void storeAppConfig(AppConfig appConfig) {
        putString(KEY_APP_CONFIG, GSONUtil.getGsonString(appConfig));
    }

    @Override
    public AppConfig getAppConfig() {
        return GSONUtil.convertObjectTo(getString(KEY_APP_CONFIG), AppConfig.class);
    }

    @Override
    public void setBotScreenLaunchCount(Long count) {
        putLong(KEY_BOT_SCREEN_LAUNCH_COUNT, count);
    }

    @Override
    public Long getBotScreenLaunchCount() {
        // Returns 0 until a count has been stored.
        return getLong(KEY_BOT_SCREEN_LAUNCH_COUNT);
    }


}
