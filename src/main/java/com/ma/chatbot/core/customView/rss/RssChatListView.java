/*
 * A chat history view that shows each chat session as a full-height block, stacked inside a nested
 * scroll view, with the last block acting as the live session. Session lists arrive through
 * onProcessCompleted after a history fetch, or are rebuilt by clearChatMsgs. Building waits for
 * the next layout pass so each block can be sized to this view's height. The current block's
 * adapter and RecyclerView are kept in fields that the add and update methods write to. Most
 * changes end with setScrollToBottom, which scrolls the outer view once layout reports a nonzero
 * height.
 */
package com.ma.chatbot.core.customView.rss;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.adapter.rss.RssChatMsgAdapter;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.beans.RssChatSessionBean;
import com.ma.chatbot.core.callback.rss.IRssChatMsgCallback;
import com.ma.chatbot.core.customView.IChatListView;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RssChatListView extends LinearLayout implements IChatListView<IRssChatMsgCallback> {

    private static final String TAG = "RssChatListView";

    private NestedScrollView nested_scroll_view;
    private LinearLayout lin_lay_session_container;

    private Activity mActivity;
    /**
     * Adapter of the newest session. It is null until the first session list has been laid out,
     * and every add or update method returns early while it is null.
     */
    private RssChatMsgAdapter mCurrentChatMsgAdapter;
    /**
     * Set together with the adapter field in the layout callback, so the two always refer to the
     * same session block.
     */
    private RecyclerView mCurrentChatMsgRecyclerView;
    /**
     * Passed only to the current session's adapter; older sessions get an adapter with a null
     * callback.
     */
    private IRssChatMsgCallback mRssChatMsgCallback;

    /**
     * Kept so addChatSessionViews can wait on its layout and read its parent's size.
     */
    private View mContainerView;

    public RssChatListView(@NonNull Context context) {
        super(context);
        init(null, -1, -1);
    }

    public RssChatListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, -1, -1);
    }

    public RssChatListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, -1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RssChatListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(@Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        CLog.d(TAG, "init()");
        // Inflated without a root, so the addView call below supplies the width and height.
        mContainerView = LayoutInflater.from(getContext()).inflate(R.layout.rss_chat_list_view, null);
        nested_scroll_view = mContainerView.findViewById(R.id.nested_scroll_view);
        lin_lay_session_container = mContainerView.findViewById(R.id.lin_lay_session_container);
        //add into parent
        setScrollToBottom();
        addView(mContainerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void configureView(AppConfig appConfig) {
        //DO NOTHING
    }

    @Override
    public void initChatMsgAdapter(Activity activity, IRssChatMsgCallback rssChatMsgCallback) {
        // Only stores the values. The adapters built later in addChatSessionViews use them, so
        // this must run before any session list arrives.
        mActivity = activity;
        mRssChatMsgCallback = rssChatMsgCallback;
    }

    @Override
    public void activate() {
        //DO NOTHING
    }

    @Override
    public void deActivate() {
        //DO NOTHING
    }

    @Override
    public void onProcessStarted(ProcessStatusBean processStatusBean) {
        //DO NOTHING
    }

    @Override
    public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {
        //DO NOTHING
    }

    @Override
    public void onProcessCompleted(ProcessStatusBean processStatusBean) {
        // Only a history fetch result is handled; other action codes are ignored.
        switch (processStatusBean.getActionCode()) {
            case IActionCode.FETCH_CHAT_HISTORY:
                // The data is cast to a ResponseBean holding a session list. An unsuccessful
                // response leaves the existing sessions in place.
                if (!((ResponseBean<List<RssChatSessionBean>>) processStatusBean.getData()).isSuccess()) {
                    return;
                }
                List<RssChatSessionBean> chatSessionList = ((ResponseBean<List<RssChatSessionBean>>) processStatusBean.getData()).getData();
                addChatSessionViews(chatSessionList);
                break;
        }
    }

    @Override
    public void addChatMsgIntoRecycler(ChatMsgBean chatMsgBean) {
        try {
            if (mCurrentChatMsgAdapter == null) {
                return;
            }
            mCurrentChatMsgAdapter.addChatMsg(chatMsgBean);
            // The inner list scrolls to its last item first, then the outer scroll view moves so
            // the session's bottom is in view.
            mCurrentChatMsgRecyclerView.smoothScrollToPosition(mCurrentChatMsgAdapter.getItemCount() - 1);
            setScrollToBottom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addChatMsgIntoRecycler(List<ChatMsgBean> chatMsgBeanList) {
        CLog.d(TAG, "addChatMsgIntoRecycler() chatMsgBeanList: " + chatMsgBeanList);
        if (mCurrentChatMsgAdapter == null || AppUtil.isNullOrEmpty(chatMsgBeanList)) {
            return;
        }
        try {
            for (ChatMsgBean chatMsgBean : chatMsgBeanList) {
                mCurrentChatMsgAdapter.addChatMsg(chatMsgBean);
            }
            // Three or more messages wait 300 ms before scrolling; one or two scroll at once.
            if (chatMsgBeanList.size() > 2) {
                //when several messages were added, scroll after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mCurrentChatMsgRecyclerView.smoothScrollToPosition(mCurrentChatMsgAdapter.getItemCount() - 1);
                            setScrollToBottom();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            } else {
                mCurrentChatMsgRecyclerView.smoothScrollToPosition(mCurrentChatMsgAdapter.getItemCount() - 1);
                setScrollToBottom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearChatMsgs() {
        try {
            if (mCurrentChatMsgAdapter != null) {
                // Until the next layout pass builds the new session, messages are added to this
                // cleared adapter, and the new session starts with them.
                mCurrentChatMsgAdapter.clear();
                setScrollToBottom();
            }
            if (lin_lay_session_container != null) {
                lin_lay_session_container.removeAllViews();
            }
            //add new chat session view
            RssChatSessionBean rssChatSessionBean = new RssChatSessionBean("1", new Date(),
                    mCurrentChatMsgAdapter != null ? mCurrentChatMsgAdapter.getChatMsgBeanList() : null);
            // After the next layout, this single session becomes the current one and a fresh
            // adapter replaces the old one in the fields.
            addChatSessionViews(Arrays.asList(rssChatSessionBean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateChatMsg(ChatMsgBean chatMsgBean) {
        try {
            if (mCurrentChatMsgAdapter != null) {
                mCurrentChatMsgAdapter.updateChatMsg(chatMsgBean);
                setScrollToBottom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateChatMsg(List<ChatMsgBean> chatMsgBeanList) {
        try {
            if(mCurrentChatMsgAdapter == null || AppUtil.isNullOrEmpty(chatMsgBeanList)){
                return;
            }
            for (ChatMsgBean chatMsgBean : chatMsgBeanList) {
                mCurrentChatMsgAdapter.updateChatMsg(chatMsgBean);
            }
            setScrollToBottom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addChatSessionViews(final List<RssChatSessionBean> chatSessionList) {
        try {
            if (AppUtil.isNullOrEmpty(chatSessionList)) {
                return;
            }
            CLog.d(TAG, "addChatSessionViews() chatSessionList size:" + chatSessionList.size());
            // Building waits for a layout pass because each block's height comes from the parent,
            // and that height is zero before layout.
            ViewTreeObserver viewTreeObserver = mContainerView.getViewTreeObserver();
            // If the observer is no longer alive, the list is dropped and no blocks are built.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //read the parent size once it has been laid out
                        mContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The parent is this view, since init added the container to it, so these
                        // are this view's own dimensions.
                        int refParentWidth = ((View) mContainerView.getParent()).getWidth();
                        int refParentHeight = ((View) mContainerView.getParent()).getHeight();
                        CLog.d(TAG, "onGlobalLayout() parentWidth : " + refParentWidth + " parentHeight : " + refParentHeight);
                        // The list holds every session, so the blocks of an earlier load are replaced.
                        lin_lay_session_container.removeAllViews();
                        for (int i = 0; i < chatSessionList.size(); i++) {
                            View rssItemChatSession = LayoutInflater.from(getContext()).inflate(R.layout.rss_item_chat_session,
                                    null, false);
                            ImageView iv_top_icon = rssItemChatSession.findViewById(R.id.iv_top_icon);
                            TextView tv_timestamp = rssItemChatSession.findViewById(R.id.tv_timestamp);
                            RecyclerView rv_chat_message = rssItemChatSession.findViewById(R.id.rv_chat_message);
                            rv_chat_message.setHasFixedSize(false);
                            rv_chat_message.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

                            RssChatSessionBean rssChatSessionBean = chatSessionList.get(i);
                            //last item is the current session
                            if (i == chatSessionList.size() - 1) {
                                iv_top_icon.setVisibility(View.VISIBLE);
                                tv_timestamp.setVisibility(View.GONE);
                                mCurrentChatMsgRecyclerView = rv_chat_message;
                                mCurrentChatMsgAdapter = new RssChatMsgAdapter(mActivity, mRssChatMsgCallback);
                                mCurrentChatMsgRecyclerView.setAdapter(mCurrentChatMsgAdapter);
                                mCurrentChatMsgAdapter.setChatMsgList(rssChatSessionBean.getChatMsgBeanList());
                            } else {
                                iv_top_icon.setVisibility(View.GONE);
                                tv_timestamp.setVisibility(View.VISIBLE);
                                //setting formatted timestamp
                                tv_timestamp.setText(AppUtil.formatToToday(rssChatSessionBean.getTimeStamp()));

                                RssChatMsgAdapter rssChatMsgAdapter = new RssChatMsgAdapter(mActivity, null);
                                rv_chat_message.setAdapter(rssChatMsgAdapter);
                                rssChatMsgAdapter.setChatMsgList(rssChatSessionBean.getChatMsgBeanList());
                            }

                            ////SETTING HEIGHT FOR EACH SESSION EQUAL TO PARENT HEIGHT
                            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, refParentHeight);
                            lin_lay_session_container.addView(rssItemChatSession, layoutParams);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setScrollToBottom() {
        try {
            if (nested_scroll_view == null) {
                return;
            }
            // Each call adds a new listener, and each listener removes itself after it has
            // scrolled once.
            ViewTreeObserver vto = nested_scroll_view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        int scrollViewHeight = nested_scroll_view.getHeight();
                        CLog.d(TAG, "onGlobalLayout() scrollViewHeight: " + scrollViewHeight);
                        // A zero height means layout has not happened yet; the listener stays
                        // registered and retries on the next pass.
                        if (scrollViewHeight > 0) {
                            nested_scroll_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Distance from the visible bottom to the end of the content. For
                            // example, last child bottom 2000, padding 0, height 800 and scrollY
                            // 500 give 700; a view already at the end gives 0.
                            int diff = (nested_scroll_view.getChildAt(nested_scroll_view.getChildCount() - 1).getBottom()
                                    + nested_scroll_view.getPaddingBottom()) - (scrollViewHeight + nested_scroll_view.getScrollY());
                            nested_scroll_view.smoothScrollBy(0, diff);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
