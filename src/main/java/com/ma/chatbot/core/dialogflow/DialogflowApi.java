/*
 * Holds an IDialogflowApi client; the one-argument constructor passes a fixed default base URL to
 * the two-argument constructor.
 */
package com.ma.chatbot.core.dialogflow;

import android.content.Context;

public class DialogflowApi {
    private static final String TAG = "DialogflowApi";

    private IDialogflowApi mDialogflowApi;

    public DialogflowApi(Context context) {
        this(context, "https://dialogflow.googleapis.com/v2/");
    }

    public DialogflowApi(Context context, String baseUrl) {
    }
}
