/*
 * Holds a process-wide singleton that opens the bot's persistence and shared preferences and
 * stores the app configuration for the chosen app type. The first init or getInstance call builds
 * it, and later calls return the same object whatever context or appType they pass. It also
 * carries an optional observer that stays null until setMaBotObserver is called.
 */
package com.ma.chatbot.core.util;

import android.content.Context;

import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.callback.IMABotObserver;
import com.ma.chatbot.core.helper.LocaleHelper;
import com.ma.chatbot.core.persistence.DataPersistence;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.persistence.sharedPreference.IBotSharedPreference;

public class MABotInitializer {
    private static final String TAG = MABotInitializer.class.getSimpleName();

    private static MABotInitializer instance;
    private Context mContext;

    private DataPersistence mDatabase;
    private IBotSharedPreference mSharedPreference;

    private IMABotObserver maBotObserver;

    private MABotInitializer(Context context, String appType) {
        // The application context: this singleton outlives the activity that may call init first.
        this.mContext = context.getApplicationContext();

        LocaleHelper.onAttach(context);

        this.mDatabase = DataPersistence.getInstance(mContext);
        this.mSharedPreference = BotSharedPreference.getInstance(mContext);
        // Must run after mSharedPreference is assigned, because initAppConfig stores the config
        // there.
        initAppConfig(appType);

        CLog.d(TAG, "MABotInitializer() Initialized Successfully..");
    }

    /**
     * Uses the app type "SIMPLY_SAVE" when this is the first call.
     */
    public static MABotInitializer init(Context context) {
        if (instance == null) {
            instance = new MABotInitializer(context, "SIMPLY_SAVE");
        }
        return instance;
    }

    public static MABotInitializer init(Context context, String appType) {
        if (instance == null) {
            // Only the first call constructs. Once an instance exists, a later call with a
            // different appType is ignored.
            instance = new MABotInitializer(context, appType);
        }
        return instance;
    }

    /**
     * Same as init(context), so if nothing was initialized yet this creates the instance with the
     * "SIMPLY_SAVE" type.
     */
    public static MABotInitializer getInstance(Context context) {
        return init(context);
    }

    public DataPersistence getDatabase() {
        return mDatabase;
    }

    public IBotSharedPreference getSharedPreference() {
        return mSharedPreference;
    }

    public IMABotObserver getMaBotObserver() {
        return maBotObserver;
    }

    public void setMaBotObserver(IMABotObserver maBotObserver) {
        this.maBotObserver = maBotObserver;
    }

    private void initAppConfig(String appType) {

        // The config for appType is fetched and then written to shared preferences for later
        // reads.
        AppConfig appObject = AppConfigInitializer.getAppConfig(mContext, appType);
        CLog.d(TAG, "initAppConfig() appConfig: " + GSONUtil.getGsonString(appObject));

        mSharedPreference.storeAppConfig(appObject);
    }
}
