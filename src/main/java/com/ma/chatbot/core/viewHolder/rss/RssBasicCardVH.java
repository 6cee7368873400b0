/*
 * Renders a basic card message from a BasicCardBean as an optional image, a title, a subtitle, a
 * description and at most one link button. initView looks up the child views, and bindData fills
 * them for each message. Any part whose source value is null or empty is hidden, so a recycled row
 * shows no leftover section. Tapping the link button opens its URL through AppUtil. Once every
 * view is set, bindData calls the inherited decideToSpeak; an exception on the way is caught and
 * printed, and the views not yet reached keep what the previous bind left.
 */
package com.ma.chatbot.core.viewHolder.rss;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.BasicCardBean;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.LinkButton;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.viewHolder.ChatMsgBaseVH;

public class RssBasicCardVH extends ChatMsgBaseVH {

    private static final String TAG = RssBasicCardVH.class.getSimpleName();

    private TextView tv_description, tv_link_button, tv_title, tv_sub_title;
    private RelativeLayout rel_lay_image;
    private View separator;
    private ImageView iv_image;
    private ProgressBar pb_image;


    /**
     * All arguments go to ChatMsgBaseVH, which holds the mActivityContext and mChatMsgBean fields
     * used below.
     */
    public RssBasicCardVH(Activity activityContext, View itemView, IChatMsgCallback chatMsgCallback) {
        super(activityContext, itemView, chatMsgCallback);
    }

    @Override
    public void initView(View itemView) {
        // Each child view is resolved by id here, and bindData assumes every one of them was
        // found.
        rel_lay_image = itemView.findViewById(R.id.rel_lay_image);
        iv_image = itemView.findViewById(R.id.iv_image);
        pb_image = itemView.findViewById(R.id.pb_image);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_sub_title = itemView.findViewById(R.id.tv_sub_title);
        tv_description = itemView.findViewById(R.id.tv_description);
        separator = itemView.findViewById(R.id.separator);
        tv_link_button = itemView.findViewById(R.id.tv_link_button);
    }

    @Override
    public void bindData(ChatMsgBean mChatMsgBean) {
        CLog.d(TAG, "bindData() chatMsgBean: " + mChatMsgBean);
        // The bean is stored in the inherited field before any view work, so it is kept even if
        // binding fails below.
        this.mChatMsgBean = mChatMsgBean;

        try {
            // If the data is not a BasicCardBean, the cast throws ClassCastException, the catch
            // below swallows it, and decideToSpeak is not reached.
            BasicCardBean basicCardBean = (BasicCardBean) mChatMsgBean.getData();

            // The image container is shown only for a non-empty URL, and loadGlideImage is given
            // pb_image together with the image view.
            if (AppUtil.isNotNullNotEmpty(basicCardBean.getUrl())) {
                rel_lay_image.setVisibility(View.VISIBLE);
                // Load image
                AppUtil.loadGlideImage(mActivityContext, basicCardBean.getUrl(), iv_image, pb_image);
            } else {
                rel_lay_image.setVisibility(View.GONE);
            }

            tv_title.setText(basicCardBean.getTranslatedName());
            tv_sub_title.setText(basicCardBean.getTranslatedSubTitle());
            tv_description.setText(basicCardBean.getTranslatedDescription());

            // Visibility is taken from the same translated strings that were set as text above: an
            // empty subtitle hides tv_sub_title while the title and description stay visible.
            tv_title.setVisibility(AppUtil.isNotNullNotEmpty(basicCardBean.getTranslatedName()) ? View.VISIBLE : View.GONE);
            tv_sub_title.setVisibility(AppUtil.isNotNullNotEmpty(basicCardBean.getTranslatedSubTitle()) ? View.VISIBLE : View.GONE);
            tv_description.setVisibility(AppUtil.isNotNullNotEmpty(basicCardBean.getTranslatedDescription()) ? View.VISIBLE : View.GONE);

            if (AppUtil.isNotNullNotEmpty(basicCardBean.getLinkButtonList())) {

                // Only the first button in the list is used and later entries are ignored. The
                // listener captures this linkButton and replaces any listener from an earlier
                // bind.
                LinkButton linkButton = basicCardBean.getLinkButtonList().get(0);

                separator.setVisibility(View.VISIBLE);
                tv_link_button.setVisibility(View.VISIBLE);
                tv_link_button.setText(linkButton.getTitle());
                tv_link_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtil.openUrl(mActivityContext, linkButton.getUrl());
                    }
                });
            } else {
                // The separator is hidden together with the button so that no divider is left
                // above an empty area.
                separator.setVisibility(View.GONE);
                tv_link_button.setVisibility(View.GONE);
            }

            // This runs last, only after every view has been filled.
            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
