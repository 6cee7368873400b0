/*
 * Maps each chat message bean to a view type and builds the matching RSS view holder for it.
 * getItemViewType reads the bean's type string at the given position and turns the RSS-only types
 * into IRssViewType codes; any other type string is left to the base adapter. onCreateViewHolder
 * then inflates an RSS layout for each of those codes, plus three shared IViewType codes, and
 * passes the activity and the RSS callback to each holder. Any view type it does not list is built
 * by the base adapter.
 */
package com.ma.chatbot.core.adapter.rss;

import android.app.Activity;
import android.view.ViewGroup;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.adapter.ChatMsgAdapter;
import com.ma.chatbot.core.callback.rss.IRssChatMsgCallback;
import com.ma.chatbot.core.util.AppConstant.IRssViewType;
import com.ma.chatbot.core.util.AppConstant.IViewType;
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

    /**
     * Holds the same object that is passed to super, kept under its RSS type so every holder built
     * below receives the IRssChatMsgCallback interface.
     */
    private IRssChatMsgCallback mRssChatMsgCallback;

    public RssChatMsgAdapter(Activity activityContext, IRssChatMsgCallback callback) {
        super(activityContext, callback);
        this.mRssChatMsgCallback = callback;
    }

    @Override
    public ChatMsgBaseVH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // These types must match what getItemViewType returns. The three IViewType cases are never
        // returned by this class's getItemViewType, so they reach here only from the base class.
        switch (viewType) {
            // Each holder gets the activity from the base class, a layout inflated into the
            // RecyclerView parent, and the RSS callback.
            case IRssViewType.VT_STATUS_CARD:
                return new RssStatusCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_status_card), mRssChatMsgCallback);
            case IViewType.VT_SUGGESTION_LIST:
                return new RssSuggestionsVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_suggestions), mRssChatMsgCallback);
            case IViewType.VT_BASIC_CARD:
                return new RssBasicCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_basic_card), mRssChatMsgCallback);
            case IRssViewType.VT_WELCOME_CARD:
                return new RssWelcomeCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_welcome_card), mRssChatMsgCallback);
            case IRssViewType.VT_CURRENT_VALUE:
                return new RssCurrentValueCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_current_value_card), mRssChatMsgCallback);
            case IRssViewType.VT_REDEEM:
                return new RssRedeemCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_redeem), mRssChatMsgCallback);
            case IRssViewType.VT_CONFIRMATION:
                return new RssConfirmAmountCardVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_confirm_amount), mRssChatMsgCallback);
            case IViewType.VT_LINK_OUT_SUGGESTION:
                return new RssLinkOutSuggestionVH(mActivityContext, inflateView(viewGroup, R.layout.rss_vh_link_out_suggestion), mRssChatMsgCallback);
        }

        // Unlisted view types, such as plain text messages the base class knows, are created by
        // the base class's own mapping.
        return super.onCreateViewHolder(viewGroup, viewType);
    }


    @Override
    public int getItemViewType(int position) {
        // Matching is exact and case-sensitive, so "status_card" falls to the default branch; a
        // null type string would throw a NullPointerException in this switch.
        switch (mChatMsgBeanList.get(position).getType()) {
            case "STATUS_CARD":
                return IRssViewType.VT_STATUS_CARD;
            case "WELCOME_CARD":
                return IRssViewType.VT_WELCOME_CARD;
            case "CURRENT_VALUE":
                return IRssViewType.VT_CURRENT_VALUE;
            // Both types share VT_REDEEM, so both are drawn by RssRedeemCardVH.
            case "REDEEM":
            case "INVEST":
                return IRssViewType.VT_REDEEM;
            case "CONFIRMATION":
                return IRssViewType.VT_CONFIRMATION;
            default:
                // The base class chooses the type for every other string, and onCreateViewHolder
                // above must accept whatever it returns.
                return super.getItemViewType(position);
        }
    }

}
