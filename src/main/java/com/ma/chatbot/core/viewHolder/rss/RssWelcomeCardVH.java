/*
 * Shows the welcome card, with a partner code, a title, a rupee amount and an icon, read from four
 * string keys of the message's JSON data. initView finds the views and tints the loading spinner
 * when the inherited colour config is present. bindData fills the texts, loads the icon only for a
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

public class RssWelcomeCardVH extends ChatMsgBaseVH {

    private static final String TAG = RssWelcomeCardVH.class.getSimpleName();

    private TextView tv_title, tv_amount, tv_parent_code;
    private ImageView iv_icon;
    private ProgressBar pb_image;
    /**
     * This is the same callback object passed to super, kept here with its RSS callback type.
     */
    private IRssChatMsgCallback mRssChatMsgCallback;

    public RssWelcomeCardVH(Activity activityContext, View itemView, IRssChatMsgCallback chatMsgCallback) {
        super(activityContext, itemView, chatMsgCallback);
        this.mRssChatMsgCallback = chatMsgCallback;
    }

    @Override
    public void initView(View itemView) {
        tv_parent_code = itemView.findViewById(R.id.tv_parent_code);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_amount = itemView.findViewById(R.id.tv_amount);
        iv_icon = itemView.findViewById(R.id.iv_icon);
        pb_image = itemView.findViewById(R.id.pb_image);

        // Color.parseColor reads the configured loader colour, and MULTIPLY tints the spinner
        // shown while the icon loads.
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
            // If the payload is not a JSONObject, the cast throws, and every step below is
            // skipped.
            JSONObject data = (JSONObject) mChatMsgBean.getData();

            // The "partnerCode" value is shown in tv_parent_code, and a missing key yields an
            // empty string that hides it.
            String partnerCode = data.optString("partnerCode");
            String title = data.optString("title");
            String amount = data.optString("amount");
            String iconUrl = data.optString("iconUrl");

            // SET data
            tv_parent_code.setText(partnerCode);
            tv_title.setText(title);
            // The amount always gets the rupee prefix, so "800" becomes "₹ 800".
            tv_amount.setText("₹ " + amount);

            // Load image
            if (AppUtil.isNotNullNotEmpty(iconUrl)) {
                AppUtil.loadGlideImage(mActivityContext, iconUrl, iv_icon, pb_image);
            }

            // Each view is hidden when its own value is empty. For example, an empty iconUrl hides
            // the icon, and no load was started for it above.
            tv_parent_code.setVisibility(AppUtil.isNotNullNotEmpty(partnerCode) ? View.VISIBLE : View.GONE);
            tv_title.setVisibility(AppUtil.isNotNullNotEmpty(title) ? View.VISIBLE : View.GONE);
            tv_amount.setVisibility(AppUtil.isNotNullNotEmpty(amount) ? View.VISIBLE : View.GONE);
            iv_icon.setVisibility(AppUtil.isNotNullNotEmpty(iconUrl) ? View.VISIBLE : View.GONE);

            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
