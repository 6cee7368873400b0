/*
 * Shows one rupee amount read from the "amount" key of the message's JSON data, hides it when that
 * value is empty, and then calls decideToSpeak.
 */
package com.ma.chatbot.core.viewHolder.rss;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.callback.rss.IRssChatMsgCallback;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.viewHolder.ChatMsgBaseVH;

import org.json.JSONObject;

public class RssConfirmAmountCardVH extends ChatMsgBaseVH {

    private static final String TAG = RssConfirmAmountCardVH.class.getSimpleName();

    private TextView tv_amount;
    /**
     * This is the same callback object passed to super, kept here with its RSS callback type.
     */
    private IRssChatMsgCallback mRssChatMsgCallback;

    public RssConfirmAmountCardVH(Activity activityContext, View itemView, IRssChatMsgCallback chatMsgCallback) {
        super(activityContext, itemView, chatMsgCallback);
        this.mRssChatMsgCallback = chatMsgCallback;
    }

    @Override
    public void initView(View itemView) {
        tv_amount = itemView.findViewById(R.id.tv_amount);
    }

    @Override
    public void bindData(ChatMsgBean mChatMsgBean) {
        CLog.d(TAG, "bindData() chatMsgBean: " + mChatMsgBean);
        this.mChatMsgBean = mChatMsgBean;

        try {
            // If the data is not a JSONObject, the cast throws, the catch below prints the error,
            // and the view keeps its earlier content.
            JSONObject data = (JSONObject) mChatMsgBean.getData();

            // optString returns an empty string for a missing key, which hides the amount view
            // below.
            String amount = data.optString("amount");

            // SET data
            tv_amount.setText("₹ " + amount);
            // The prefix is always added, so "1500" becomes "₹ 1500". Visibility checks the raw
            // amount, so an empty value gives GONE instead of a lone "₹ ".
            tv_amount.setVisibility(AppUtil.isNotNullNotEmpty(amount) ? View.VISIBLE : View.GONE);

            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
