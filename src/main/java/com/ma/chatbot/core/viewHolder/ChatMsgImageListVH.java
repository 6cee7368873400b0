/*
 * Shows a message's data list as a horizontal row of images through ChatMsgImageListAdaptor, with
 * this holder as the adaptor's callback. An image tap is forwarded to IChatMsgCallback as a media
 * click. A tap on an image's action button first stops speech of this message and is then
 * forwarded as a media selection. Speech is queued only when the list has items.
 */
package com.ma.chatbot.core.viewHolder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.adapter.ChatMsgImageListAdaptor;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ImageBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

/**
 * This class is to handle a list of images.
 */

public class ChatMsgImageListVH extends ChatMsgBaseVH implements ChatMsgImageListAdaptor.IOnImageActionCallback {
    private static final String TAG = ChatMsgImageListVH.class.getSimpleName();
    private TextView tv_image_list_title;
    private CardView cv_image_list;
    private RecyclerView rv_image_list;
    private RelativeLayout relative_image_list;

    public ChatMsgImageListVH(Activity activityContext, View itemView, @Nullable IChatMsgCallback callback) {
        super(activityContext, itemView, callback);
    }

    @Override
    public void initView(@NonNull View view) {
        cv_image_list = view.findViewById(R.id.cv_image_list);
        relative_image_list = view.findViewById(R.id.relative_image_list);
        tv_image_list_title = view.findViewById(R.id.tv_image_list_title);
        rv_image_list = view.findViewById(R.id.rv_image_list);
        // Set once here because the layout manager does not depend on the message; bindData only
        // swaps adapters.
        rv_image_list.setLayoutManager(new LinearLayoutManager(mActivityContext, LinearLayoutManager.HORIZONTAL, false));
        fab_start_or_stop_speech = view.findViewById(R.id.fab_start_or_stop_speech);
    }

    @Override
    public void bindData(@NonNull ChatMsgBean chatMsgBean) {
        CLog.d(TAG, "bindData() chatMsgBean: " + chatMsgBean);
        this.mChatMsgBean = chatMsgBean;
        try {
            // A null or empty list clears any earlier adapter on this recycled view and returns
            // before decideToSpeak. No speech is queued.
            if (!AppUtil.isNotNullNotEmpty(chatMsgBean.getDataList())) {
                rv_image_list.setAdapter(null);
                return;
            }

            // A new adaptor is built on every bind, so no item state carries over from the message
            // that last used this holder.
            ChatMsgImageListAdaptor chatMsgImageListAdaptor = new ChatMsgImageListAdaptor(mActivityContext, chatMsgBean.getDataList(), this);
            rv_image_list.setAdapter(chatMsgImageListAdaptor);
            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a callback. The IProcessStatusCallback from the adaptor is passed
     * through untouched.
     */
    @Override
    public void onImageClicked(IProcessStatusCallback callback, ImageBean imageBean) {
        if (mChatMsgCallback != null) {
            mChatMsgCallback.onChatMsgMediaClicked(callback, imageBean);
        }
    }

    /**
     * Speech is stopped before the selection goes out, so reading of this message ends when the
     * user picks an image.
     */
    @Override
    public void onFabClicked(IProcessStatusCallback callback, ImageBean imageBean) {
        stopSpeech();
        if (mChatMsgCallback != null) {
            mChatMsgCallback.onChatMsgMediaSelected(callback, imageBean);
        }
    }
}
