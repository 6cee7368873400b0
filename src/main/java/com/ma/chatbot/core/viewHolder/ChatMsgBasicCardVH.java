/*
 * Shows a basic card message: a title, a description, an optional image loaded from its URL and,
 * at most, the first link button. Each part is shown or hidden according to whether its data is
 * present. Tapping the link button opens its URL. Tapping elsewhere on the card copies the card's
 * texts and URL into an ImageBean and opens ImageFullscreenActivity with a shared-element
 * transition on the image. Binding ends with the base class's speech handling.
 */
package com.ma.chatbot.core.viewHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.activity.ImageFullscreenActivity;
import com.ma.chatbot.core.beans.BasicCardBean;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ImageBean;
import com.ma.chatbot.core.beans.LinkButton;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.util.AppUtil;

/**
 * This class is to handle a basic card.
 */
public class ChatMsgBasicCardVH extends ChatMsgBaseVH {

    private static final String TAG = ChatMsgBasicCardVH.class.getSimpleName();
    private RelativeLayout rel_lay_basic_card;
    private TextView tv_name, tv_image_desc, tv_link_button;
    private RelativeLayout rel_lay_image;
    private ImageView iv_image;
    private ProgressBar pb_image;
    private View separator;
    private LinearLayout lin_lay_link_button;

    public ChatMsgBasicCardVH(Activity activityContext, View itemView, @Nullable IChatMsgCallback callback) {
        super(activityContext, itemView, callback);
    }

    @Override
    public void initView(@NonNull View view) {
        rel_lay_basic_card = view.findViewById(R.id.rel_lay_basic_card);
        tv_name = view.findViewById(R.id.tv_name);
        rel_lay_image = view.findViewById(R.id.rel_lay_image);
        tv_image_desc = view.findViewById(R.id.tv_image_desc);
        iv_image = view.findViewById(R.id.iv_image);
        pb_image = view.findViewById(R.id.pb_image);
        separator = view.findViewById(R.id.separator);
        lin_lay_link_button = view.findViewById(R.id.lin_lay_link_button);
        tv_link_button = view.findViewById(R.id.tv_link_button);
        fab_start_or_stop_speech = view.findViewById(R.id.fab_start_or_stop_speech);
    }

    @Override
    public void bindData(@NonNull final ChatMsgBean chatMsgBean) {
        // Stored first because decideToSpeak and the speech methods return early while it is null.
        this.mChatMsgBean = chatMsgBean;
        try {
            // The cast assumes the message data is a BasicCardBean. Any exception is printed by
            // the catch below, and the remaining views keep what the previous bind set on this
            // recycled holder.
            final BasicCardBean basicCardBean = (BasicCardBean) chatMsgBean.getData();

            tv_name.setText(basicCardBean.getTranslatedName());
            tv_image_desc.setText(basicCardBean.getTranslatedDescription());

            // Both VISIBLE and GONE are set on every bind because a recycled holder keeps the
            // visibility chosen for its last card. A null or empty name gives GONE.
            tv_name.setVisibility(AppUtil.isNotNullNotEmpty(basicCardBean.getTranslatedName()) ? View.VISIBLE : View.GONE);
            tv_image_desc.setVisibility(AppUtil.isNotNullNotEmpty(basicCardBean.getTranslatedDescription()) ? View.VISIBLE : View.GONE);

            if (AppUtil.isNotNullNotEmpty(basicCardBean.getUrl())) {
                rel_lay_image.setVisibility(View.VISIBLE);
                AppUtil.loadGlideImage(mActivityContext, basicCardBean.getUrl(), iv_image, pb_image);
            } else {
                rel_lay_image.setVisibility(View.GONE);
            }

            if (AppUtil.isNotNullNotEmpty(basicCardBean.getLinkButtonList())) {
                // Only index 0 of the link button list is used, so a list of three buttons still
                // shows one. The separator appears only together with it.
                final LinkButton linkButton = basicCardBean.getLinkButtonList().get(0);
                separator.setVisibility(View.VISIBLE);
                lin_lay_link_button.setVisibility(View.VISIBLE);
                tv_link_button.setText(linkButton.getTitle());
                tv_link_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.openUrl(mActivityContext, linkButton.getUrl());
                    }
                });
            } else {
                separator.setVisibility(View.GONE);
                lin_lay_link_button.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind and captures this bind's card and message, so
            // a tap never opens data from a message the holder showed earlier.
            rel_lay_basic_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the original and translated name and description are copied, together
                    // with the message's translated text and the image URL.
                    ImageBean imageBean = new ImageBean();
                    imageBean.setName(basicCardBean.getName());
                    imageBean.setTranslatedName(basicCardBean.getTranslatedName());
                    imageBean.setDescription(basicCardBean.getDescription());
                    imageBean.setTranslatedDescription(basicCardBean.getTranslatedDescription());
                    imageBean.setTranslatedMessage(chatMsgBean.getTranslatedMessage());
                    imageBean.setUrl(basicCardBean.getUrl());
                    showImageFullScreen(imageBean);
                }
            });
            decideToSpeak();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the ImageBean as a Serializable extra under "IMAGE_BEAN". It pairs iv_image with the
     * transition name "SV_IMAGE", so the animation targets the view carrying that same transition
     * name in the started activity.
     */
    private void showImageFullScreen(ImageBean imageBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("IMAGE_BEAN", imageBean);
        Intent intent = new Intent(mActivityContext, ImageFullscreenActivity.class);
        intent.putExtras(bundle);
        Pair[] pairs = new Pair[1];
        pairs[0] = Pair.create(iv_image, "SV_IMAGE");
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivityContext, pairs);
        // Now we have to call different version of startActivity depending on SDK version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mActivityContext.startActivity(intent, activityOptions.toBundle());
        else
            mActivityContext.startActivity(intent);
    }
}
