/*
 * Shows chat messages in a vertical RecyclerView. init inflates the layout and sets the layout
 * manager, but nothing appears until initChatMsgAdapter installs a ChatMsgAdapter. Before then,
 * add, update and clear return without effect. Adds scroll to the last item, and a bulk add of
 * more than two messages delays that scroll by 300 ms. When a FETCH_CHAT_HISTORY process
 * completes, the history list carried in its ResponseBean is bulk-added.
 */
package com.ma.chatbot.core.customView.generic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.adapter.ChatMsgAdapter;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.customView.IChatListView;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.List;

public class GenericChatListView extends LinearLayout implements IChatListView<IChatMsgCallback> {

	// Logging Utility Variables
	private static final String TAG = "GenericChatListView";

	// Fields

	// UI
	private FrameLayout fl_main_container;
	private ImageView iv_screen_background;
	private RecyclerView rv_chat_message;

	// Common
	private ChatMsgAdapter mChatMsgAdapter;
	/**
	 * Set by activate and deActivate.
	 */
	private boolean mActive;

	/*------------------------------------------------------*/

	public GenericChatListView(@NonNull Context context) {
		super(context);
		init(null, -1, -1);
	}

	public GenericChatListView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(attrs, -1, -1);
	}

	public GenericChatListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs, defStyleAttr, -1);
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GenericChatListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs, defStyleAttr, defStyleRes);
	}

	// Init Methods
	private void init(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {

		CLog.d(TAG, "init()");

		// Init Layout
		View customView = LayoutInflater.
				from(getContext()).
				inflate(R.layout.generic_chat_list_view, null);

		fl_main_container = customView.findViewById(R.id.fl_main_container);
		iv_screen_background = customView.findViewById(R.id.iv_screen_background);


		rv_chat_message = customView.findViewById(R.id.rv_chat_message);
		// Vertical and not reversed, so new messages land at the bottom, where the add methods
		// scroll.
		rv_chat_message.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

		addView(customView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/*-------------------------- Implementation (START) --------------------------*/

	@Override
	public void initChatMsgAdapter(Activity mActivity, IChatMsgCallback iChatMsgCallback) {
		// Each call builds a fresh adapter and replaces the old one, along with the messages it
		// held.
		mChatMsgAdapter = new ChatMsgAdapter(mActivity, iChatMsgCallback);
		rv_chat_message.setAdapter(mChatMsgAdapter);
	}

	@Override
	public void addChatMsgIntoRecycler(final ChatMsgBean chatMsgBean) {
		try {
			// Messages added before initChatMsgAdapter are dropped.
			if(mChatMsgAdapter == null) {
				return;
			}
			mChatMsgAdapter.addChatMsg(chatMsgBean);
			// The last position is count minus one; after the first message, the count is 1, so
			// the list scrolls to position 0.
			rv_chat_message.smoothScrollToPosition(mChatMsgAdapter.getItemCount() - 1);
		} catch (Exception e) {
			// Errors from the adapter or the scroll are printed and swallowed, so callers never
			// see them.
			e.printStackTrace();
		}
	}

	@Override
	public void addChatMsgIntoRecycler(List<ChatMsgBean> chatMsgBeanList) {
		// A null or empty list, or a missing adapter, changes nothing.
		if(mChatMsgAdapter == null || AppUtil.isNullOrEmpty(chatMsgBeanList)) {
			return;
		}
		try {
			for(ChatMsgBean item : chatMsgBeanList) {
				mChatMsgAdapter.addChatMsg(item);
			}
			// For example, five history messages scroll after 300 ms, while two scroll at once.
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one.
			if(chatMsgBeanList.size() > 2) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// The item count is read when the runnable runs, so messages added
							// during the 300 ms are included in the scroll target.
							rv_chat_message.smoothScrollToPosition(mChatMsgAdapter.getItemCount() - 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 300);
			} else {
				rv_chat_message.smoothScrollToPosition(mChatMsgAdapter.getItemCount() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearChatMsgs() {
		try {
			if(mChatMsgAdapter != null) {
				mChatMsgAdapter.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateChatMsg(ChatMsgBean chatMsgBean) {
		try {
			if(mChatMsgAdapter != null) {
				// How a message is matched and changed is left to ChatMsgAdapter.updateChatMsg.
				mChatMsgAdapter.updateChatMsg(chatMsgBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateChatMsg(List<ChatMsgBean> chatMsgBeans) {
		try {
			if(mChatMsgAdapter == null || AppUtil.isNullOrEmpty(chatMsgBeans)) {
				return;
			}
			for(ChatMsgBean item : chatMsgBeans) {
				// Each item is updated on its own. An exception stops the loop, and the items
				// after it are skipped.
				mChatMsgAdapter.updateChatMsg(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*-------------------------- Implementation (END) --------------------------*/

	@Override
	public void configureView(AppConfig appConfig) {
	}

	@Override
	public void activate() {
		mActive = true;
	}

	@Override
	public void deActivate() {
		mActive = false;
	}

	@Override
	public void onProcessStarted(ProcessStatusBean processStatusBean) {

	}

	@Override
	public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {

	}

	@Override
	public void onProcessCompleted(ProcessStatusBean processStatusBean) {
		// Only completed history fetches are handled. Every other action code is ignored.
		if(processStatusBean.getActionCode() == IActionCode.FETCH_CHAT_HISTORY) {
			// The status data is expected to be a ResponseBean; any other type throws
			// ClassCastException here, which is not caught.
			ResponseBean responseBean = (ResponseBean) processStatusBean.getData();
			if(responseBean == null || !responseBean.isSuccess()) {
				return;
			}
			// The cast to a list is unchecked, so wrong element types surface only when the
			// adapter uses the items.
			List<ChatMsgBean> chatMsgList = (List<ChatMsgBean>) responseBean.getData();
			if(AppUtil.isNotNullNotEmpty(chatMsgList)) {
				// Goes through the bulk add, so a history of more than two messages gets the
				// delayed scroll.
				addChatMsgIntoRecycler(chatMsgList);
			}
		}
	}
}
