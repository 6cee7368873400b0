/*
 * Shows the status card, with a title, a status message, a closing message and an icon, read from
 * four string keys of the message's JSON data. initView finds the views and tints the loading
 * spinner when the inherited colour config is present. bindData fills the texts, loads the icon
 * only for a non-empty URL, hides each part whose value is empty, and then calls decideToSpeak.
 * Any exception in bindData is caught and printed.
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
 * This card is used exclusively when user asks for opening status of the selected investment.
 */

public class RssStatusCardVH extends ChatMsgBaseVH {

    private static final String TAG = RssStatusCardVH.class.getSimpleName();

    private TextView tv_title, tv_status_msg, tv_closing_msg;
    private ImageView iv_icon;
    private ProgressBar pb_image;
    /**
     * This is the same callback object passed to super, kept here with its RSS callback type.
     */
    private IRssChatMsgCallback mRssChatMsgCallback;

    public RssStatusCardVH(Activity activityContext, View itemView, IRssChatMsgCallback chatMsgCallback) {
        super(activityContext, itemView, chatMsgCallback);
        this.mRssChatMsgCallback = chatMsgCallback;
    }

    @Override
    public void initView(View itemView) {
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_status_msg = itemView.findViewById(R.id.tv_status_msg);
        tv_closing_msg = itemView.findViewById(R.id.tv_closing_msg);
        iv_icon = itemView.findViewById(R.id.iv_icon);
        pb_image = itemView.findViewById(R.id.pb_image);

        // The loader colour string is parsed with Color.parseColor and multiplied onto the
        // spinner's indeterminate drawable, so the spinner follows the configured theme.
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
            // If the payload is not a JSONObject, the cast throws, and nothing below runs.
            JSONObject data = (JSONObject) mChatMsgBean.getData();

            // optString turns a missing key into an empty string, so that part is hidden further
            // down.
            String title = data.optString("title");
            String statusMsg = data.optString("statusMsg");
            String closingMsg = data.optString("closingMsg");
            String iconUrl = data.optString("iconUrl");

            // SET data
            tv_title.setText(title);
            tv_status_msg.setText(statusMsg);
            tv_closing_msg.setText(closingMsg);

            // Load image
            if (AppUtil.isNotNullNotEmpty(iconUrl)) {
                // The icon is fetched only for a non-empty URL, and the spinner is passed along
                // with the image view.
                AppUtil.loadGlideImage(mActivityContext, iconUrl, iv_icon, pb_image);
            }

            // Each view is shown only when its own value is non-empty: a status message with no
            // closing message hides only tv_closing_msg.
            tv_title.setVisibility(AppUtil.isNotNullNotEmpty(title) ? View.VISIBLE : View.GONE);
            tv_status_msg.setVisibility(AppUtil.isNotNullNotEmpty(statusMsg) ? View.VISIBLE : View.GONE);
            tv_closing_msg.setVisibility(AppUtil.isNotNullNotEmpty(closingMsg) ? View.VISIBLE : View.GONE);
            iv_icon.setVisibility(AppUtil.isNotNullNotEmpty(iconUrl) ? View.VISIBLE : View.GONE);

            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
