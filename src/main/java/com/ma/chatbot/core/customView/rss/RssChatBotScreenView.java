/*
 * A chat screen that combines a chat list and a query input bar, both taken from one inflated
 * layout. Both are exposed through the generic screen interface, typed with IRssChatMsgCallback.
 * Callers reach the parts only through the two getters, so they work against IQueryInputView and
 * IChatListView rather than the concrete classes.
 */
package com.ma.chatbot.core.customView.rss;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.callback.rss.IRssChatMsgCallback;
import com.ma.chatbot.core.customView.IChatBotScreenView;
import com.ma.chatbot.core.customView.IChatListView;
import com.ma.chatbot.core.customView.IQueryInputView;
import com.ma.chatbot.core.util.CLog;

public class RssChatBotScreenView extends LinearLayout implements IChatBotScreenView<IRssChatMsgCallback> {

    private static final String TAG = "RssChatBotScreenView";

    private RssChatListView mRssChatListView;
    private RssQueryInputView mRssQueryInputView;

    public RssChatBotScreenView(@NonNull Context context) {
        super(context);
        // Each constructor funnels into init, passing -1 for the style values not supplied.
        init(null, -1, -1);
    }

    public RssChatBotScreenView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, -1, -1);
    }

    public RssChatBotScreenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, -1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RssChatBotScreenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        CLog.d(TAG, "init()");
        // Inflated without a root, so the explicit MATCH_PARENT params below make the content fill
        // this view in both directions.
        View containerView = LayoutInflater.from(getContext()).inflate(R.layout.rss_chat_bot_screen_view, null);
        // These assignments require the layout to declare exactly these custom view classes.
        mRssChatListView = containerView.findViewById(R.id.rss_chat_list_view);
        mRssQueryInputView = containerView.findViewById(R.id.rss_query_input_view);
        //add view to parent layout
        addView(containerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public IQueryInputView getQueryInputView() {
        // Returns the instance found in init; it is not recreated on later calls.
        return mRssQueryInputView;
    }

    @Override
    public IChatListView<IRssChatMsgCallback> getChatListView() {
        // Returns the same list instance each call, typed through the RSS callback generic so the
        // caller can hand it an IRssChatMsgCallback.
        return mRssChatListView;
    }
}
