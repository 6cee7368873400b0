package com.quadaza.mowbly.android;

import android.content.Context;

/**
 * Names of the app's own broadcast actions.
 */
public class Intents {

    /**
     * The action named by a string resource, in the app's package: "&lt;package&gt;.&lt;string&gt;".
     */
    public static String getIntentString(Context context, int resId) {
        return context.getPackageName() + "." + context.getString(resId);
    }
}
