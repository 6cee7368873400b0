/*
 * Feeds a RecyclerView with chat messages kept in one list of ChatMsgBean. getItemViewType maps
 * each bean's type string to a view-type constant, and for TEXT it also checks whether the message
 * is the user's own. onCreateViewHolder turns that constant into the matching holder and layout,
 * and every holder gets the activity and the shared message callback. onBindViewHolder then passes
 * the bean at that position to the holder's bindData. setChatMsgList, addChatMsg and clear change
 * the list and notify the RecyclerView, so its positions stay in step with the data.
 */
package com.ma.chatbot.core.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.util.AppConstant;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.viewHolder.ChatMsgBaseVH;
import com.ma.chatbot.core.viewHolder.ChatMsgBasicCardVH;
import com.ma.chatbot.core.viewHolder.ChatMsgImageListVH;
import com.ma.chatbot.core.viewHolder.ChatMsgLinkOutSuggestionVH;
import com.ma.chatbot.core.viewHolder.ChatMsgSuggestionListVH;
import com.ma.chatbot.core.viewHolder.ChatMsgTextVH;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChatMsgAdapter extends RecyclerView.Adapter<ChatMsgBaseVH> implements AppConstant.IChatMsgType,AppConstant.IViewType {
    private static final String TAG = "ChatMsgAdapter";

    protected Activity mActivityContext;
    /**
     * The adapter owns this list. getChatMsgBeanList returns this same instance, so any change
     * made through that reference skips the notify calls in this class.
     */
    protected List<ChatMsgBean> mChatMsgBeanList;
    /**
     * The callback is handed to each holder when the holder is created. Holders keep that
     * reference, so a later setChatMsgCallback only reaches holders created after the call.
     */
    protected IChatMsgCallback mChatMsgCallback;

    public ChatMsgAdapter(Activity activityContext, IChatMsgCallback chatMsgCallback) {
        mActivityContext = activityContext;
        mChatMsgCallback = chatMsgCallback;
        mChatMsgBeanList = new ArrayList<>();
    }

    public void setChatMsgCallback(IChatMsgCallback chatMsgCallback) {
        mChatMsgCallback = chatMsgCallback;
    }

    @Override
    public ChatMsgBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // These types must match what getItemViewType returns. VT_TEXT_MINE and VT_TEXT_OTHER both
        // build a ChatMsgTextVH, one with the own-message layout and one with the bot layout.
        switch (viewType) {
            // own text message
            case VT_TEXT_MINE:
                return new ChatMsgTextVH(mActivityContext, inflateView(parent, R.layout.vh_lay_chat_msg_text_mine), mChatMsgCallback);

            // text message from the bot
            case VT_TEXT_OTHER:
                return new ChatMsgTextVH(mActivityContext, inflateView(parent, R.layout.vh_lay_chat_msg_text_other), mChatMsgCallback);

            case VT_BASIC_CARD:
                return new ChatMsgBasicCardVH(mActivityContext, inflateView(parent, R.layout.vh_lay_chat_msg_basic_card), mChatMsgCallback);

            case VT_SUGGESTION_LIST:
                return new ChatMsgSuggestionListVH(mActivityContext, inflateView(parent, R.layout.vh_lay_chat_msg_suggestion_list), mChatMsgCallback);

            // image and video lists: the image-list row shows a ".mp4" url as a video
            case VT_IMAGE_LIST:
            case VT_VIDEO_LIST:
                return new ChatMsgImageListVH(mActivityContext, inflateView(parent, R.layout.vh_lay_chat_msg_image_list), mChatMsgCallback);

            case VT_LINK_OUT_SUGGESTION:
                return new ChatMsgLinkOutSuggestionVH(mActivityContext, inflateView(parent, R.layout.vh_lay_chat_msg_link_out_suggestion), mChatMsgCallback);
        }
        return null;
    }

    /**
     * attachToRoot is false so that the RecyclerView adds the row itself, while the parent's
     * layout params still apply to the inflated view.
     */
    protected View inflateView(ViewGroup parent, int layoutResId) {
        return LayoutInflater.from(mActivityContext).inflate(layoutResId, parent, false);
    }

    @Override
    public void onBindViewHolder(final ChatMsgBaseVH holder, int position) {
        // The holder class here was chosen from this same bean's type in getItemViewType, so the
        // bean always reaches a holder built for its kind.
        holder.bindData(mChatMsgBeanList.get(position));
    }

    @Override
    public int getItemCount() {
        return mChatMsgBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMsgBean chatMsgBean = mChatMsgBeanList.get(position);
        // A String switch compares with equals, so the type must match exactly: "text" in lower
        // case matches no case. A null type throws NullPointerException.
        switch (chatMsgBean.getType()) {
            case "TEXT":
                if (chatMsgBean.isMine()) {
                    return VT_TEXT_MINE;
                } else {
                    return VT_TEXT_OTHER;
                }

            case "BASIC_CARD":
                return VT_BASIC_CARD;

            case "SUGGESTION_LIST":
                return VT_SUGGESTION_LIST;

            case "IMAGE_LIST":
                return VT_IMAGE_LIST;

            case "VIDEO_LIST":
                return VT_VIDEO_LIST;

            case "LINK_OUT_SUGGESTION":
                return VT_LINK_OUT_SUGGESTION;
        }
        // A type string that matches no case falls back to RecyclerView.Adapter's default view
        // type, 0.
        return super.getItemViewType(position);
    }

    /**
     * Replaces the whole list. When AppUtil.isNotNullNotEmpty rejects the collection, the list is
     * left empty. notifyDataSetChanged redraws every row because no per-item difference is worked
     * out.
     */
    public void setChatMsgList(Collection<ChatMsgBean> chatMsgBeans) {
        mChatMsgBeanList.clear();
        if (AppUtil.isNotNullNotEmpty(chatMsgBeans)) {
            mChatMsgBeanList.addAll(chatMsgBeans);
        }
        notifyDataSetChanged();
    }

    public void addChatMsg(ChatMsgBean chatMsgBean) {
        mChatMsgBeanList.add(chatMsgBean);
        // Only the new last index is reported. For example, with 4 messages already shown, the new
        // one lands at position 4, which is size() - 1 after the add.
        notifyItemInserted(mChatMsgBeanList.size() - 1);
    }

    /**
     * Only the passed bean's id is used. The first row whose stored bean has the same id is
     * rebound from the stored bean, and the passed object itself is not put into the list.
     */
    public void updateChatMsg(ChatMsgBean chatMsgBean) {
        for (int i = 0; i < mChatMsgBeanList.size(); i++) {
            if (chatMsgBean.getId().equals(mChatMsgBeanList.get(i).getId())) {
                CLog.d(TAG, "updateChatMsg() UPDATED " + chatMsgBean.getId());
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void clear() {
        mChatMsgBeanList.clear();
        notifyDataSetChanged();
    }

    public List<ChatMsgBean> getChatMsgBeanList() {
        return mChatMsgBeanList;
    }
}
