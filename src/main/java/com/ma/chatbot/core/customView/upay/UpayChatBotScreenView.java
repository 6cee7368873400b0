/*
 * Hosts the chat list and the query input from one inflated layout and hands both out through
 * IChatBotScreenView getters, so a caller wires callbacks and process events to each child
 * directly. The child references are looked up once in init; the getters return those same
 * instances on every call and the class keeps no other state.
 */
package com.ma.chatbot.core.customView.upay;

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
import com.ma.chatbot.core.callback.upay.IUpayChatMsgCallback;
import com.ma.chatbot.core.customView.IChatBotScreenView;
import com.ma.chatbot.core.customView.IChatListView;
import com.ma.chatbot.core.customView.IQueryInputView;
import com.ma.chatbot.core.util.CLog;

public class UpayChatBotScreenView extends LinearLayout implements IChatBotScreenView<IUpayChatMsgCallback> {
    private static final String TAG = UpayChatBotScreenView.class.getSimpleName();
    private UpayChatListView mUpayChatListView;
    private UpayQueryInputView mUpayQueryInputView;

    public UpayChatBotScreenView(@NonNull Context context) {
        super(context);
        // -1 marks an absent style value; init reads neither attrs nor the style arguments.
        init(null, -1, -1);
    }

    public UpayChatBotScreenView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, -1, -1);
    }

    public UpayChatBotScreenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, -1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UpayChatBotScreenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        CLog.d(TAG, "init()");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.upay_chat_bot_screen_view, null);
        // findViewById returns null for an id missing from the layout. A view of another class
        // there makes the assignment throw ClassCastException.
        mUpayChatListView = view.findViewById(R.id.chat_list_view);
        mUpayQueryInputView = view.findViewById(R.id.query_input_view);
        // Unlike its children, which wrap their height, the screen fills its parent on both axes.
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public IQueryInputView getQueryInputView() {
        // Returned through the interface, so callers drive the input bar only through
        // IQueryInputView methods.
        return mUpayQueryInputView;
    }

    @Override
    public IChatListView<IUpayChatMsgCallback> getChatListView() {
        // The type parameter ties the list to IUpayChatMsgCallback, the callback type its adapter
        // is built with.
        return mUpayChatListView;
    }
}
