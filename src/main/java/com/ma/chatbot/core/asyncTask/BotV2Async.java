/*
 * Binds BaseBotAsync to DialogflowV2RequestBean and adds no behaviour; queries and history loading
 * run as in the base class.
 */
package com.ma.chatbot.core.asyncTask;

import android.content.Context;

import com.ma.chatbot.core.beans.DialogflowV2RequestBean;
import com.ma.chatbot.core.helper.IBotDFHelper;

public class BotV2Async extends BaseBotAsync<DialogflowV2RequestBean> {

    private static final String TAG = BotV2Async.class.getSimpleName();

    public BotV2Async(Context context, IBotDFHelper botDFHelper) {
        super(context, botDFHelper);
    }

}
