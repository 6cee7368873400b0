package com.ma.chatbot.core.adapter.rss;

import android.app.Activity;
import android.view.ViewGroup;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.adapter.ChatMsgAdapter;
import com.ma.chatbot.core.callback.rss.IRssChatMsgCallback;
import com.ma.chatbot.core.viewHolder.ChatMsgBaseVH;
import com.ma.chatbot.core.viewHolder.rss.RssBasicCardVH;
import com.ma.chatbot.core.viewHolder.rss.RssConfirmAmountCardVH;
import com.ma.chatbot.core.viewHolder.rss.RssCurrentValueCardVH;
import com.ma.chatbot.core.viewHolder.rss.RssLinkOutSuggestionVH;
import com.ma.chatbot.core.viewHolder.rss.RssRedeemCardVH;
import com.ma.chatbot.core.viewHolder.rss.RssStatusCardVH;
import com.ma.chatbot.core.viewHolder.rss.RssSuggestionsVH;
import com.ma.chatbot.core.viewHolder.rss.RssWelcomeCardVH;

public class RssChatMsgAdapter extends ChatMsgAdapter {

    private static final String TAG = RssChatMsgAdapter.class.getSimpleName();

    private IRssChatMsgCallback mRssChatMsgCallback;

    /**
     * Keeps the callback under its rss type so every rss view holder gets it; the base adapter
     * receives the same object.
     */
    public RssChatMsgAdapter(Activity activityContext, IRssChatMsgCallback callback) {
        super(activityContext, callback);
        this.mRssChatMsgCallback = callback;
    }

    @Override
    public ChatMsgBaseVH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // These numbers must match what getItemViewType returns. 3, 4 and 6 are never returned by
        // this class's getItemViewType, so they reach here only when the base class returns them.
        switch (viewType) {
            case 14:
                return new RssStatusCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_status_card), mRssChatMsgCallback);
            case 3:
                return new RssSuggestionsVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_suggestions), mRssChatMsgCallback);
            case 4:
                return new RssBasicCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_basic_card), mRssChatMsgCallback);
            case 10:
                return new RssWelcomeCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_welcome_card), mRssChatMsgCallback);
            case 11:
                return new RssCurrentValueCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_current_value_card), mRssChatMsgCallback);
            case 12:
                return new RssRedeemCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_redeem), mRssChatMsgCallback);
            case 13:
                return new RssConfirmAmountCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_confirm_amount), mRssChatMsgCallback);
            case 6:
                return new RssLinkOutSuggestionVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_link_out_suggestion), mRssChatMsgCallback);
        }

        // Any type without an rss case gets the base adapter's view holder.
        return super.onCreateViewHolder(viewGroup, viewType);
    }


    @Override
    public int getItemViewType(int position) {
        // getType() must not be null, since a switch on a null String throws NullPointerException.
        switch (mChatMsgBeanList.get(position).getType()) {
            case "STATUS_CARD":
                return 14;
            case "WELCOME_CARD":
                return 10;
            case "CURRENT_VALUE":
                return 11;
            // Both types share view type 12, so both are drawn by RssRedeemCardVH.
            case "REDEEM":
            case "INVEST":
                return 12;
            case "CONFIRMATION":
                return 13;
            default:
                return super.getItemViewType(position);
        }
    }

}
