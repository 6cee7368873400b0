/*
 * Wraps android.util.Log with one global switch: d, v and e write only while isActive is true, and
 * it starts false until enableLogging is called. Every message is prefixed with "** " so these
 * lines stand out in the log.
 */
package com.ma.chatbot.core.util;

import android.util.Log;

/**
 * Custom log helper
 */

public class CLog {
    private static final String MSG_APPEND_SPECIAL_TEXT = "**";

    public static boolean isActive;

    public static void enableLogging() {
        isActive = true;
    }

    public static void disableLogging() {
        isActive = false;
    }

    public static void d(String tag, String msg) {
        if (isActive) {
            Log.d(tag, MSG_APPEND_SPECIAL_TEXT + " " + msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isActive) {
            Log.v(tag, MSG_APPEND_SPECIAL_TEXT + " " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isActive) {
            Log.e(tag, MSG_APPEND_SPECIAL_TEXT + " " + msg);
        }
    }

}
