/*
 * A scrolling chat transcript: a vertical RecyclerView backed by ChatMsgAdapter.
 * initChatMsgAdapter must run first, and until then add, update and clear calls return without
 * effect. Messages are added singly or in batches and the list then scrolls to the last item.
 * onProcessCompleted loads chat history from a successful FETCH_CHAT_HISTORY response through the
 * batch add. Exceptions thrown by adapter operations are caught and printed rather than passed on.
 */
package com.ma.chatbot.core.customView.upay;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.adapter.ChatMsgAdapter;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.upay.IUpayChatMsgCallback;
import com.ma.chatbot.core.customView.IChatListView;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.List;

public class UpayChatListView extends LinearLayout implements IChatListView<IUpayChatMsgCallback> {
    private static final String TAG = UpayChatListView.class.getSimpleName();
    private RecyclerView rv_chat_message;
    private FrameLayout fl_main_container;
    private ImageView iv_screen_background;
    private ChatMsgAdapter mChatMsgAdapter;
    private boolean mActive;

    public UpayChatListView(@NonNull Context context) {
        super(context);
        init(null, -1, -1);
    }

    public UpayChatListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, -1, -1);
    }

    public UpayChatListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, -1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UpayChatListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        CLog.d(TAG, "init()");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.upay_chat_list_view, null);
        fl_main_container = view.findViewById(R.id.fl_main_container);
        iv_screen_background = view.findViewById(R.id.iv_screen_background);
        rv_chat_message = view.findViewById(R.id.rv_chat_message);
        // Vertical and not reversed: index 0 sits at the top and new messages append at the
        // bottom, which is why scrolls target getItemCount() - 1.
        rv_chat_message.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void initChatMsgAdapter(Activity activity, IUpayChatMsgCallback callback) {
        // Each call builds a new adapter, replacing the previous one along with the messages it
        // held.
        mChatMsgAdapter = new ChatMsgAdapter(activity, callback);
        rv_chat_message.setAdapter(mChatMsgAdapter);
    }

    @Override
    public void addChatMsgIntoRecycler(ChatMsgBean chatMsgBean) {
        try {
            // Messages added before initChatMsgAdapter are dropped, not queued.
            if (mChatMsgAdapter == null) {
                return;
            }
            mChatMsgAdapter.addChatMsg(chatMsgBean);
            // With 4 items after the add, the list scrolls to position 3.
            rv_chat_message.smoothScrollToPosition(mChatMsgAdapter.getItemCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addChatMsgIntoRecycler(List<ChatMsgBean> chatMsgBeans) {
        // A null or empty list returns before any change or scroll.
        if (mChatMsgAdapter == null || AppUtil.isNullOrEmpty(chatMsgBeans)) {
            return;
        }
        try {
            for (ChatMsgBean chatMsgBean : chatMsgBeans) {
                mChatMsgAdapter.addChatMsg(chatMsgBean);
            }
            // A batch of 10 posts the scroll 300 ms later on a Handler bound to the calling
            // thread's looper, while a batch of 2 scrolls at once. An exception mid-loop skips the
            // remaining messages and the scroll.
            if (chatMsgBeans.size() > 2) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The count is read when the runnable runs, so messages added within
                            // the 300 ms are included in the target position.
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
            if (mChatMsgAdapter != null) {
                mChatMsgAdapter.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateChatMsg(ChatMsgBean chatMsgBean) {
        try {
            if (mChatMsgAdapter != null) {
                // Matching the bean to an existing entry is left entirely to the adapter.
                mChatMsgAdapter.updateChatMsg(chatMsgBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateChatMsg(List<ChatMsgBean> chatMsgBeans) {
        try {
            if (mChatMsgAdapter == null || AppUtil.isNullOrEmpty(chatMsgBeans)) {
                return;
            }
            // Updates apply in list order; an exception stops the loop and the remaining beans are
            // not applied.
            for (ChatMsgBean chatMsgBean : chatMsgBeans) {
                mChatMsgAdapter.updateChatMsg(chatMsgBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
    public void onProcessStarted(ProcessStatusBean statusBean) {

    }

    @Override
    public void onProcessProgressUpdate(ProcessStatusBean statusBean) {

    }

    @Override
    public void onProcessCompleted(ProcessStatusBean statusBean) {
        // Only history-fetch completions touch the list; every other action code is ignored here.
        if (statusBean.getActionCode() == IActionCode.FETCH_CHAT_HISTORY) {
            // Both casts are unchecked; data of another type throws ClassCastException, which this
            // method does not catch.
            ResponseBean responseBean = (ResponseBean) statusBean.getData();
            // A missing or failed response leaves the list unchanged.
            if (responseBean == null || !responseBean.isSuccess()) {
                return;
            }
            List<ChatMsgBean> chatMsgBeanList = (List<ChatMsgBean>) responseBean.getData();
            if (AppUtil.isNotNullNotEmpty(chatMsgBeanList)) {
                // History goes through the batch add, so more than two messages scroll after the
                // 300 ms delay.
                addChatMsgIntoRecycler(chatMsgBeanList);
            }
        }
    }
}
