/*
 * Shows a horizontal strip of suggestion options built from the message's data list. A
 * RssSuggestionAdapter draws the options and calls back into this holder through
 * IOptionsClickCallback. bindData replaces the layout manager and adapter for each message.
 * onOptionClick stops speech and passes a selected option to the chat callback.
 */
package com.ma.chatbot.core.viewHolder.rss;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.adapter.rss.RssSuggestionAdapter;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.callback.rss.IRssChatMsgCallback;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.viewHolder.ChatMsgBaseVH;

public class RssSuggestionsVH extends ChatMsgBaseVH implements RssSuggestionAdapter.IOptionsClickCallback {

    private static final String TAG = RssSuggestionsVH.class.getSimpleName();

    private RecyclerView rv_suggestions;
    /**
     * This is the same callback object passed to super, kept here with its RSS callback type.
     */
    private IRssChatMsgCallback mRssChatMsgCallback;

    public RssSuggestionsVH(Activity activityContext, View itemView, IRssChatMsgCallback chatMsgCallback) {
        super(activityContext, itemView, chatMsgCallback);
        this.mRssChatMsgCallback = chatMsgCallback;
    }

    @Override
    public void initView(View itemView) {
        rv_suggestions = itemView.findViewById(R.id.rv_suggestions);
    }

    @Override
    public void bindData(ChatMsgBean mChatMsgBean) {
        CLog.d(TAG, "bindData() chatMsgBean: " + mChatMsgBean);
        try {
            // The bean is stored even when the list turns out to be empty below.
            this.mChatMsgBean = mChatMsgBean;

            // A null or empty list clears the previous adapter and returns here, before
            // decideToSpeak, so nothing is spoken.
            if (!AppUtil.isNotNullNotEmpty(mChatMsgBean.getDataList())) {
                rv_suggestions.setAdapter(null);
                return;
            }

            // SET suggestion adapter
            rv_suggestions.setLayoutManager(new LinearLayoutManager(mActivityContext, LinearLayoutManager.HORIZONTAL, false));
            // A new layout manager and adapter are built on every bind; the raw list must hold
            // OptionBean items.
            RssSuggestionAdapter rssSuggestionAdapter = new RssSuggestionAdapter(mActivityContext, mChatMsgBean.getDataList(), this);
            rv_suggestions.setAdapter(rssSuggestionAdapter);

            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOptionClick(OptionBean optionBean) {
        // Speech is stopped on every click, even when the option is not forwarded.
        stopSpeech();
        // Options that are not selected are dropped once speech has stopped.
        if (optionBean.isSelected()) {
            // The inherited callback may be null, and in that case a selected option is not passed
            // on.
            if (mChatMsgCallback != null) {
                mChatMsgCallback.onChatMsgSuggestionSelected(optionBean);
            }
        }
    }
}
