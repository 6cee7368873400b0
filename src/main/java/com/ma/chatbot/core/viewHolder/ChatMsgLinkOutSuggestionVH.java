/*
 * Shows a link-out suggestion: the destination name when present, and a link button that opens the
 * suggestion's URL, hidden when there is no URL. Its initView looks up no speech button. As a
 * result, decideToSpeak here only sends the queue-up event through the callback and never changes
 * a control.
 */
package com.ma.chatbot.core.viewHolder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.LinkOutSuggestionBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.util.AppUtil;

/**
 *
 * This class is to handle a link out suggestion.
 */

public class ChatMsgLinkOutSuggestionVH extends ChatMsgBaseVH {
    private static final String TAG = ChatMsgLinkOutSuggestionVH.class.getSimpleName();
    private RelativeLayout rel_lay_link_out_suggestion;
    private CardView card_view;
    private TextView tv_name, tv_link_button;
    private LinearLayout lin_lay_link_button;

    public ChatMsgLinkOutSuggestionVH(Activity activityContext, View itemView, @Nullable IChatMsgCallback callback) {
        super(activityContext, itemView, callback);
    }

    @Override
    public void initView(@NonNull View view) {
        rel_lay_link_out_suggestion = view.findViewById(R.id.rel_lay_link_out_suggestion);
        card_view = view.findViewById(R.id.card_view);
        tv_name = view.findViewById(R.id.tv_name);
        tv_link_button = view.findViewById(R.id.tv_link_button);
        lin_lay_link_button = view.findViewById(R.id.lin_lay_link_button);
    }

    @Override
    public void bindData(@NonNull ChatMsgBean chatMsgBean) {
        this.mChatMsgBean = chatMsgBean;
        try {
            // Read from the field just set. The cast assumes the data is a LinkOutSuggestionBean;
            // any exception is printed by the catch below, and the rest of the bind is skipped.
            final LinkOutSuggestionBean linkOutSuggestionBean = (LinkOutSuggestionBean) mChatMsgBean.getData();
            if (AppUtil.isNotNullNotEmpty(linkOutSuggestionBean.getDestinationName())) {
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(linkOutSuggestionBean.getDestinationName());
            } else {
                tv_name.setVisibility(View.GONE);
            }

            // The URL is read again at tap time from the bean captured at this bind. With an empty
            // URL, the earlier listener stays attached, but the button row is gone.
            if (AppUtil.isNotNullNotEmpty(linkOutSuggestionBean.getUrl())) {
                lin_lay_link_button.setVisibility(View.VISIBLE);
                tv_link_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.openUrl(mActivityContext, linkOutSuggestionBean.getUrl());
                    }
                });
            } else {
                lin_lay_link_button.setVisibility(View.GONE);
            }
            // Reached only when the cast and the view updates above succeeded.
            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
