/*
 * Shows one link-out button from a LinkOutSuggestionBean, labelled with its translated destination
 * name. Tapping it opens the bean's URL through AppUtil.openUrl. When the URL is null or empty,
 * the button is hidden instead. decideToSpeak is called in both cases unless an exception is
 * caught first.
 */
package com.ma.chatbot.core.viewHolder.rss;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.LinkOutSuggestionBean;
import com.ma.chatbot.core.callback.rss.IRssChatMsgCallback;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.viewHolder.ChatMsgBaseVH;

public class RssLinkOutSuggestionVH extends ChatMsgBaseVH {

    private static final String TAG = RssLinkOutSuggestionVH.class.getSimpleName();

    private TextView tv_link_button;

    public RssLinkOutSuggestionVH(Activity activityContext, View itemView, IRssChatMsgCallback chatMsgCallback) {
        super(activityContext, itemView, chatMsgCallback);
    }

    @Override
    public void initView(View itemView) {
        tv_link_button = itemView.findViewById(R.id.tv_link_button);
    }

    @Override
    public void bindData(ChatMsgBean mChatMsgBean) {
        CLog.d(TAG, "bindData() chatMsgBean: " + mChatMsgBean);
        this.mChatMsgBean = mChatMsgBean;

        try {
            // A payload that is not a LinkOutSuggestionBean throws here, and the catch below
            // prints it.
            LinkOutSuggestionBean linkOutSuggestionBean = (LinkOutSuggestionBean) mChatMsgBean.getData();

            if (AppUtil.isNotNullNotEmpty(linkOutSuggestionBean.getUrl())) {

                tv_link_button.setText(linkOutSuggestionBean.getTranslatedDestinationName());
                tv_link_button.setVisibility(View.VISIBLE);
                // The URL is stored as the view tag. The listener reads the tag at click time, so
                // after a rebind it opens the URL of the most recently bound bean.
                tv_link_button.setTag(linkOutSuggestionBean.getUrl());
                tv_link_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = (String) view.getTag();
                        AppUtil.openUrl(mActivityContext, url);
                    }
                });

            } else {
                // A GONE button cannot be tapped, so a tag or listener left from an earlier bind
                // has no effect.
                tv_link_button.setVisibility(View.GONE);
            }

            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
