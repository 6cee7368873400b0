/*
 * Maps a client name to one of the bundled raw JSON resources and parses it into an AppConfig
 * through GSONUtil. getAppConfig picks the resource by exact string match and hands its id to
 * convertRawToObj, which reads the stream into a byte array, decodes it and deserializes it. Null
 * comes back both for names without a config and for any read or parse failure, so callers have to
 * check for it.
 */
package com.ma.chatbot.core.util;

import android.content.Context;
import android.content.res.Resources;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.AppConfig;

import java.io.InputStream;

/**
 * This class is for extracting the raw app_config.json to AppConfig Bean Object.
 */

public class AppConfigInitializer {

    private static final String TAG = AppConfigInitializer.class.getSimpleName();

    public static AppConfig getAppConfig(Context context, String client) {
        // A null client makes the string switch throw NullPointerException, and matching is
        // case-sensitive, so "ma" falls to default and returns null.
        switch (client) {
            case "SIMPLY_SAVE": {
                return convertRawToObj(context, R.raw.app_config_simplysave);
            }
            case "SIMPLY_SAVE_DEV": {
                return convertRawToObj(context, R.raw.app_config_simplysave_dev);
            }
            case "RGI": {
                return convertRawToObj(context, R.raw.app_config_rgi);
            }
            case "UNILEVER": {
                return convertRawToObj(context, R.raw.app_config_unilever);
            }
            case "SHAADI_DOT_COM": {
                return convertRawToObj(context, R.raw.app_config_shaadidotcom);
            }
            case "MA": {
                return convertRawToObj(context, R.raw.app_config_ma);
            }
            case "PNB": {
                return convertRawToObj(context, R.raw.app_config_pnb);
            }
            case "ICICI_PRU": {
                return convertRawToObj(context, R.raw.app_config_icici_pru);
            }
            case "ACKO": {
                return convertRawToObj(context, R.raw.app_config_acko);
            }
            case "NIYO_BHARAT": {
                return convertRawToObj(context, R.raw.app_config_niyo_bharat);
            }
            // No config available for these clients
            case "PIDILITE": {

            }
            // The empty PIDILITE block falls through into this one, which falls through to
            // default, so both names return null.
            case "ICICI": {

            }
            default: {
                return null;
            }
        }
    }

    private static AppConfig convertRawToObj(Context context, int rawId) {
        try {
            //get app_config.json file from raw folder
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(rawId);

            // Sizes the buffer from available() and fills it with a single read, taking that as
            // the whole JSON text.
            byte[] buffer = new byte[inputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);
            inputStream.close();

            // Decodes with UTF-8 explicitly rather than the platform default charset.
            String json = new String(buffer, "UTF-8");
            return GSONUtil.convertObjectTo(json, AppConfig.class);

        } catch (Exception e) {
            // Any exception, from an unknown resource id to malformed JSON, is printed and becomes
            // a null result, the same as an unknown client.
            e.printStackTrace();
            return null;
        }
    }
}
