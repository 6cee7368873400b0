/*
 * Binds BaseBotAsync to DialogflowRequestBean and adds no behaviour, so the inherited query and
 * history operations take that request type.
 */
package com.ma.chatbot.core.asyncTask;

import android.content.Context;

import com.ma.chatbot.core.beans.DialogflowRequestBean;
import com.ma.chatbot.core.helper.IBotDFHelper;

public class BotAsync extends BaseBotAsync<DialogflowRequestBean> {

    private static final String TAG = BotAsync.class.getSimpleName();

    public BotAsync(Context context, IBotDFHelper botDFHelper) {
        super(context, botDFHelper);
    }

}
