/*
 * Shows the redeem card, with a title, a rupee amount and an icon, read from three string keys of
 * the message's JSON data. initView finds the views and tints the loading spinner when the
 * inherited colour config is present. bindData fills the texts, loads the icon only for a
 * non-empty URL, hides each part whose value is empty, and then calls decideToSpeak. Any exception
 * in bindData is caught and printed.
 */
package com.ma.chatbot.core.viewHolder.rss;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.callback.rss.IRssChatMsgCallback;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.viewHolder.ChatMsgBaseVH;

import org.json.JSONObject;

/**
 * This card is used exclusively when user asks for to redeem the selected investment.
 */

public class RssRedeemCardVH extends ChatMsgBaseVH {

    private static final String TAG = RssRedeemCardVH.class.getSimpleName();

    private TextView tv_title, tv_amount;
    private ImageView iv_icon;
    private ProgressBar pb_image;
    /**
     * This is the same callback object passed to super, kept here with its RSS callback type.
     */
    private IRssChatMsgCallback mRssChatMsgCallback;

    public RssRedeemCardVH(Activity activityContext, View itemView, IRssChatMsgCallback chatMsgCallback) {
        super(activityContext, itemView, chatMsgCallback);
        this.mRssChatMsgCallback = chatMsgCallback;
    }

    @Override
    public void initView(View itemView) {
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_amount = itemView.findViewById(R.id.tv_amount);
        iv_icon = itemView.findViewById(R.id.iv_icon);
        pb_image = itemView.findViewById(R.id.pb_image);

        // The loader colour string is parsed with Color.parseColor and applied with MULTIPLY to
        // the spinner that loadGlideImage shows while the icon loads.
        if (mColorConfig != null) {
            // change color of progress bar according to theme
            pb_image.getIndeterminateDrawable().setColorFilter(Color.parseColor(mColorConfig.getColorLoader()), PorterDuff.Mode.MULTIPLY);
        }

    }

    @Override
    public void bindData(ChatMsgBean mChatMsgBean) {
        CLog.d(TAG, "bindData() chatMsgBean: " + mChatMsgBean);
        this.mChatMsgBean = mChatMsgBean;

        try {
            // A non-JSONObject payload throws here, which skips every later step, decideToSpeak
            // included.
            JSONObject data = (JSONObject) mChatMsgBean.getData();

            // Missing keys come back from optString as empty strings, which hide their views
            // below.
            String title = data.optString("title");
            String amount = data.optString("amount");
            String iconUrl = data.optString("iconUrl");

            // SET data
            tv_title.setText(title);
            // The rupee prefix is always added, so "5000" becomes "₹ 5000", while visibility below
            // depends on the raw amount.
            tv_amount.setText("₹ " + amount);

            // Load image
            if (AppUtil.isNotNullNotEmpty(iconUrl)) {
                AppUtil.loadGlideImage(mActivityContext, iconUrl, iv_icon, pb_image);
            }

            // Hiding follows the texts, so each view whose value is empty ends up GONE regardless
            // of the text just set.
            tv_title.setVisibility(AppUtil.isNotNullNotEmpty(title) ? View.VISIBLE : View.GONE);
            tv_amount.setVisibility(AppUtil.isNotNullNotEmpty(amount) ? View.VISIBLE : View.GONE);
            iv_icon.setVisibility(AppUtil.isNotNullNotEmpty(iconUrl) ? View.VISIBLE : View.GONE);

            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
