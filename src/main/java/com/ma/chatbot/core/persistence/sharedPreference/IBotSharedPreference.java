/*
 * Contract for saving the bot's app configuration and its screen launch count.
 */
package com.ma.chatbot.core.persistence.sharedPreference;

import com.ma.chatbot.core.beans.AppConfig;

public interface IBotSharedPreference {
    void storeAppConfig(AppConfig appConfig);

    AppConfig getAppConfig();

    void setBotScreenLaunchCount(Long count);
    Long getBotScreenLaunchCount();
}
