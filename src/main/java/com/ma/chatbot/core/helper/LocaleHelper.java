package com.ma.chatbot.core.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the chosen language (ISO 639-1 code, "en" until one is chosen) in the default shared
 * preferences and applies it to a context's resources. onAttach re-applies the saved language and
 * fits Activity.attachBaseContext, so a recreated screen shows the new language.
 */
public class LocaleHelper {
    private static final String SELECTED_LANGUAGE = "LocaleHelper.Selected.Language";

    public static Context onAttach(Context context) {
        return setLocale(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, "en");
    }

    public static Locale getLocale(Context context) {
        return new Locale(getLanguage(context));
    }

    public static Context setLocale(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_LANGUAGE, language).commit();

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
