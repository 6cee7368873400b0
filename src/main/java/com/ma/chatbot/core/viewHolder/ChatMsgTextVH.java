/*
 * Shows a plain text message, styled from the color config by sender: the user's own messages take
 * the mine colors and background, and others take the bot ones. When getDrawable knows the
 * configured background name, that drawable replaces the bubble background; otherwise the existing
 * shape is tinted. The sender title shows only when the app config enables it, and binding ends
 * with the speech handling.
 */
package com.ma.chatbot.core.viewHolder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;

/**
 * This is to handle a single text message viewholder.
 */
public class ChatMsgTextVH extends ChatMsgBaseVH {

    private static final String TAG = ChatMsgTextVH.class.getSimpleName();
    private RelativeLayout rel_lay_chat_msg_view;
    private TextView tv_msg_from, tv_message;

    public ChatMsgTextVH(@NonNull Activity activityContext, @NonNull View itemView, @Nullable IChatMsgCallback callback) {
        super(activityContext, itemView, callback);
    }

    @Override
    public void initView(@NonNull View view) {
        rel_lay_chat_msg_view = view.findViewById(R.id.rel_lay_chat_msg_view);
        fab_start_or_stop_speech = view.findViewById(R.id.fab_start_or_stop_speech);
        tv_msg_from = view.findViewById(R.id.tv_msg_from);
        tv_message = view.findViewById(R.id.tv_message);
    }

    @Override
    public void bindData(@NonNull ChatMsgBean chatMsgBean) {
        this.mChatMsgBean = chatMsgBean;
        try {
            // Fetched before either branch, so the tint applies to whatever background the view
            // has at this moment. The cast needs that background to be a GradientDrawable.
            GradientDrawable bgShape = (GradientDrawable) rel_lay_chat_msg_view.getBackground();
            if (mChatMsgBean.isMine()) {
                tv_msg_from.setTextColor(Color.parseColor(mColorConfig.getColorMsgTextMineTitle()));
                tv_message.setTextColor(Color.parseColor(mColorConfig.getColorMsgTextMine()));
                Drawable drawable = getDrawable(mColorConfig.getDrawableMsgBackgroundMine());
                // A null result, from an empty or unknown name, falls back to the plain background
                // color.
                if (drawable != null) {
                    rel_lay_chat_msg_view.setBackground(drawable);
                } else {
                    bgShape.setColor(Color.parseColor(mColorConfig.getColorMsgBackgroundMine()));
                }
            } else {
                tv_msg_from.setTextColor(Color.parseColor(mColorConfig.getColorMsgTextBotTitle()));
                tv_message.setTextColor(Color.parseColor(mColorConfig.getColorMsgTextBot()));
                Drawable drawable = getDrawable(mColorConfig.getDrawableMsgBackgroundBot());
                if (drawable != null) {
                    rel_lay_chat_msg_view.setBackground(drawable);
                } else {
                    bgShape.setColor(Color.parseColor(mColorConfig.getColorMsgBackgroundBot()));
                }
            }

            tv_msg_from.setText(mChatMsgBean.getSentFrom());
            tv_message.setText(mChatMsgBean.getTranslatedMessage());
            // GONE removes the title's space when source titles are turned off.
            tv_msg_from.setVisibility(mAppConfig.isShowMsgSourceTitle() ? View.VISIBLE : View.GONE);
            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
