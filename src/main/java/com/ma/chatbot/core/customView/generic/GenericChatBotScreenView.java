/*
 * Builds a full chat screen by inflating a layout that holds a chat message list and a query input
 * view. It hands both out through the IChatBotScreenView getters, typed as their interfaces. Every
 * constructor ends in init, which inflates the layout and adds it as a child filling this view;
 * the attribute and style arguments are not read.
 */
package com.ma.chatbot.core.customView.generic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.customView.IChatBotScreenView;
import com.ma.chatbot.core.customView.IChatListView;
import com.ma.chatbot.core.customView.IQueryInputView;
import com.ma.chatbot.core.util.CLog;

public class GenericChatBotScreenView extends LinearLayout implements IChatBotScreenView<IChatMsgCallback> {

	// Logging Utility Variables
	private static final String TAG = "GenericChatBotScreenView";

	// Fields
	private GenericChatListView mGenericChatListView;
	/**
	 * Both fields are filled by findViewById in init, so they are null if the layout lacks either
	 * id.
	 */
	private GenericQueryInputView mGenericQueryInputView;

	/*------------------------------------------------------*/

	public GenericChatBotScreenView(@NonNull Context context) {
		super(context);
		init(null, -1, -1);
	}

	public GenericChatBotScreenView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(attrs, -1, -1);
	}

	public GenericChatBotScreenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs, defStyleAttr, -1);
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GenericChatBotScreenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs, defStyleAttr, defStyleRes);
	}

	// Init Methods
	private void init(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {

		CLog.d(TAG, "init()");

		// Init Layout
		View customView = LayoutInflater.
				from(getContext()).
				inflate(R.layout.generic_chat_bot_screen_view, null);

		mGenericChatListView = customView.findViewById(R.id.generic_chat_list_view);
		mGenericQueryInputView = customView.findViewById(R.id.generic_query_input_view);

		// The inflated screen fills this view in both directions, unlike the other views here,
		// which wrap their height.
		addView(customView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public IQueryInputView getQueryInputView() {
		// Callers reach the input view only through the IQueryInputView interface.
		return mGenericQueryInputView;
	}

	@Override
	public IChatListView<IChatMsgCallback> getChatListView() {
		return mGenericChatListView;
	}

}
