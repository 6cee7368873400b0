/*
 * Sends speech-module log calls to Android's Log at the matching level, each as "location -
 * message" under one tag taken from the Speech class name; for example, error("start", "busy")
 * logs "start - busy" at error level.
 */
package com.ma.chatbot.core.speech;

import android.util.Log;

/**
 * Default logging implementation using the Android Log system
 */
public class DefaultLoggerDelegate implements Logger.LoggerDelegate {

    private static final String TAG = Speech.class.getSimpleName();

    @Override
    public void error(String location, String message) {
        Log.e(TAG, location + " - " + message);
    }

    @Override
    public void error(String location, String message, Throwable throwable) {
        Log.e(TAG, location + " - " + message, throwable);
    }

    @Override
    public void debug(String location, String message) {
        Log.d(TAG, location + " - " + message);
    }

    @Override
    public void info(String location, String message) {
        Log.i(TAG, location + " - " + message);
    }

}
