/*
 * Shows a message's options as suggestion chips through OptionsAdaptor, with this holder receiving
 * option clicks. Binding swaps in a three-column vertical grid and a new adaptor, then runs the
 * base speech handling. Multi-select is fixed off. Each click stops speech and, when the option
 * reports itself selected, is forwarded to IChatMsgCallback.
 */
package com.ma.chatbot.core.viewHolder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.adapter.OptionsAdaptor;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

/**
 * This class is to handle a list of Suggestion chip.
 */
public class ChatMsgSuggestionListVH extends ChatMsgBaseVH implements OptionsAdaptor.IOptionsClickCallback {
    private static final String TAG = ChatMsgSuggestionListVH.class.getSimpleName();
    private TextView tv_title;
    private CardView cv_list;
    private RecyclerView rv_list;
    private RelativeLayout relative_list;
    /**
     * Never changed in this class, so the single-select path below is always taken and the adaptor
     * is built with multi-select off.
     */
    private boolean isMultiSelectAllowed = false;

    public ChatMsgSuggestionListVH(Activity activityContext, View itemView, @Nullable IChatMsgCallback callback) {
        super(activityContext, itemView, callback);
    }

    @Override
    public void initView(@NonNull View view) {
        cv_list = view.findViewById(R.id.cv_list);
        relative_list = view.findViewById(R.id.relative_list);
        tv_title = view.findViewById(R.id.tv_title);
        rv_list = view.findViewById(R.id.rv_list);
        // Runs from the base constructor before this class's field initializers, so
        // isMultiSelectAllowed is read at its default false. The horizontal manager set here is
        // replaced on the first bind that has options.
        rv_list.setLayoutManager(new LinearLayoutManager(mActivityContext, LinearLayoutManager.HORIZONTAL, isMultiSelectAllowed));
        fab_start_or_stop_speech = view.findViewById(R.id.fab_start_or_stop_speech);
    }

    @Override
    public void bindData(@NonNull ChatMsgBean chatMsgBean) {
        CLog.d(TAG, "bindData() chatMsgBean: " + chatMsgBean);
        this.mChatMsgBean = chatMsgBean;
        try {
            // An empty list clears the previous adapter, leaves the layout manager in place and
            // queues no speech.
            if (!AppUtil.isNotNullNotEmpty(chatMsgBean.getDataList())) {
                rv_list.setAdapter(null);
                return;
            }
            // Options fill rows of three; e.g. seven options give rows of 3, 3 and 1.
            final int SPAN = 3;

            RecyclerView.LayoutManager layoutManager =
                    new GridLayoutManager(mActivityContext, SPAN, GridLayoutManager.VERTICAL, false);
            rv_list.setLayoutManager(layoutManager);

            OptionsAdaptor optionsAdaptor =
                    new OptionsAdaptor(mActivityContext, chatMsgBean.getDataList(), isMultiSelectAllowed, this);
            rv_list.setAdapter(optionsAdaptor);
            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOptionClick(OptionBean optionBean) {
        // Unselected options are not forwarded, but speech of this message is still stopped.
        if (!isMultiSelectAllowed) {
            // Single select
            stopSpeech();
            if (optionBean.isSelected()) {
                if (mChatMsgCallback != null) {
                    mChatMsgCallback.onChatMsgSuggestionSelected(optionBean);
                }
            }
        }
    }
}
