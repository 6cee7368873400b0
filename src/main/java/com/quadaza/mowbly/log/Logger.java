/*
 * A single shared logger that sends messages to the Android log at debug, info, warn or error
 * level under the tag each caller passes.
 */
package com.quadaza.mowbly.log;

import android.util.Log;

/**
 * The framework's logger: writes to the Android log under the given tag.
 */
public class Logger {

    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public void debug(String tag, String msg) {
        // String.valueOf writes a null message as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
