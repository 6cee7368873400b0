/*
 * Shows ImageBean items as cards, each with a picture or a video placeholder, a name, a
 * description and a floating action button. Tapping a card opens the item full screen: a url
 * containing ".mp4" goes to a video player, anything else to an image view with a shared-element
 * transition. Tapping the button of an unselected item marks it selected and passes the holder to
 * onFabClicked as an IProcessStatusCallback. The caller can then use onProcessStarted and
 * onProcessCompleted to show and hide the spinner on that button. The loader and send colors come
 * from the branding color config, which is read once in the constructor.
 */
package com.ma.chatbot.core.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.activity.ImageFullscreenActivity;
import com.ma.chatbot.core.activity.VideoViewActivity;
import com.ma.chatbot.core.beans.ColorConfig;
import com.ma.chatbot.core.beans.ImageBean;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.List;

public class ChatMsgImageListAdaptor extends RecyclerView.Adapter<ChatMsgImageListAdaptor.ImageListVH> {
    private static final String TAG = "ChatMsgImageListAdaptor";

    private Activity mActivityContext;
    private List<ImageBean> mImageBeanList;
    private IOnImageActionCallback mCallback;
    private LayoutInflater mInflater;
    /**
     * The color strings from this config go through Color.parseColor in the holder constructor and
     * in the selected-state code. parseColor throws IllegalArgumentException on a value it cannot
     * parse.
     */
    private ColorConfig mColorConfig;

    public ChatMsgImageListAdaptor(Activity activityContext, List<ImageBean> imageBeanList, IOnImageActionCallback onImageActionCallback) {
        mActivityContext = activityContext;
        // The list is kept by reference, so the selected flag set in onClick changes the caller's
        // own beans.
        mImageBeanList = imageBeanList;
        mCallback = onImageActionCallback;
        mInflater = LayoutInflater.from(mActivityContext);
        mColorConfig = BotSharedPreference.getInstance(activityContext).getAppConfig().getBrandingConfig().getColorConfig();
    }

    @Override
    public ImageListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageListVH(LayoutInflater.from(mActivityContext).inflate(R.layout.item_image_list_view_pager, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageListVH holder, int position) {
        holder.bindData(mImageBeanList.get(position));
    }

    @Override
    public int getItemCount() {
        return mImageBeanList.size();
    }

    public class ImageListVH extends RecyclerView.ViewHolder implements View.OnClickListener, IProcessStatusCallback {
        private CardView cardView;
        private ImageView iv_image;
        private ProgressBar pb_loader;
        private TextView tv_image_name;
        private TextView tv_image_desc;
        private FloatingActionButton fab_ok;
        private ProgressBar fab_progress_circle;
        /**
         * The layout's original button tint is captured before any binding. bindData can then
         * restore it for an unselected item after a recycled holder has shown the send color.
         */
        private ColorStateList fabOkTint;

        public ImageListVH(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card);
            iv_image = itemView.findViewById(R.id.iv_image);
            pb_loader = itemView.findViewById(R.id.pb_loader);
            // MULTIPLY blends the configured loader color into the spinner drawable rather than
            // replacing its pixels.
            pb_loader.getIndeterminateDrawable().setColorFilter(Color.parseColor(mColorConfig.getColorLoader()), PorterDuff.Mode.MULTIPLY);
            tv_image_name = itemView.findViewById(R.id.tv_image_name);
            tv_image_desc = itemView.findViewById(R.id.tv_image_desc);
            fab_ok = itemView.findViewById(R.id.fab_ok);
            fabOkTint = fab_ok.getBackgroundTintList();
            fab_progress_circle = itemView.findViewById(R.id.fab_progress_circle);
            fab_progress_circle.getIndeterminateDrawable().setColorFilter(Color.parseColor(mColorConfig.getColorLoader()), PorterDuff.Mode.MULTIPLY);
        }

        public void bindData(final ImageBean imageBean) {
            CLog.d(TAG, "bindData() imageBean: " + imageBean);
            try {
                // The card and the button are both tagged with the bean. The single onClick can
                // therefore tell which item was tapped without tracking an adapter position.
                cardView.setTag(imageBean);
                cardView.setOnClickListener(this);
                tv_image_name.setText(imageBean.getTranslatedName());
                tv_image_desc.setText(imageBean.getTranslatedDescription());
                // Any url that contains ".mp4" anywhere, for example "clip.mp4?x=1", counts as
                // video. No image is loaded; a placeholder is shown and the loader is hidden
                // because nothing is loading.
                if (imageBean.getUrl() != null && imageBean.getUrl().contains(".mp4")) {
                    pb_loader.setVisibility(View.GONE);
                    iv_image.setImageResource(R.mipmap.video_player_background);
                } else {
                    AppUtil.loadGlideImage(mActivityContext, imageBean.getUrl(), iv_image, pb_loader);
                }

                // Both branches set the fab image and tint because holders are recycled and can
                // still show a previous bean's state.
                if (imageBean.isSelected()) {
                    fab_ok.setImageResource(R.drawable.ic_check);
                    fab_ok.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(mColorConfig.getColorFabSend())));
                } else {
                    fab_ok.setImageResource(R.drawable.ic_lightbulb_outline);
                    fab_ok.setBackgroundTintList(fabOkTint);
                }
                fab_ok.setOnClickListener(this);
                fab_ok.setTag(imageBean);
            } catch (Exception e) {
                // An exception while binding is printed and swallowed. The row may stay partly
                // bound, but the list keeps drawing.
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            // The tag is the bean set in bindData, and both clickable views carry the same bean.
            final ImageBean imageBean = (ImageBean) view.getTag();
            int viewId = view.getId();
            if (viewId == R.id.card) {
                showImageFullScreen(imageBean);
            } else if (viewId == R.id.fab_ok && imageBean.isSelected() == false) {
                // The flag is set before calling out, so a rebind triggered by the callback
                // already shows the check icon.
                imageBean.setSelected(true);
                mCallback.onFabClicked(this, imageBean);
            }
        }

        @Override
        public void onProcessStarted(ProcessStatusBean processStatusBean) {
            CLog.d(TAG, "onProcessStarted()");
            fab_progress_circle.setVisibility(View.VISIBLE);
            fab_ok.setImageResource(R.drawable.ic_check);
            fab_ok.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(mColorConfig.getColorFabSend())));
        }

        @Override
        public void onProcessCompleted(ProcessStatusBean processStatusBean) {
            CLog.d(TAG, "onProcessProgressCompleted()");
            // Only the spinner is hidden; the check icon and send tint stay in place.
            fab_progress_circle.setVisibility(View.GONE);
        }

        @Override
        public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {

        }

        private void showImageFullScreen(ImageBean imageBean) {
            // Uses the same ".mp4" substring test as bindData, so every card that showed the video
            // placeholder opens the video player. The url is passed under "VIDEO_URL", and other
            // items pass the whole bean under "IMAGE_BEAN".
            if (imageBean.getUrl() != null && imageBean.getUrl().contains(".mp4")) {
                Intent intent = new Intent(mActivityContext, VideoViewActivity.class);
                intent.putExtra("VIDEO_URL", imageBean.getUrl());
                mActivityContext.startActivity(intent);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("IMAGE_BEAN", imageBean);
                Intent intent = new Intent(mActivityContext, ImageFullscreenActivity.class);
                intent.putExtras(bundle);
                // "SV_IMAGE" is the shared-element name. It has to equal the transition name of
                // the image in the full-screen screen for the animation to connect the two views.
                Pair<View, String> viewStringPair = Pair.create(iv_image, "SV_IMAGE");
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivityContext, viewStringPair);

                // Scene transitions need API 21 (Lollipop). Older devices start the activity
                // without the options bundle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mActivityContext.startActivity(intent, options.toBundle());
                } else {
                    mActivityContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * Receivers get the tapped row as an IProcessStatusCallback, so they can report progress back
     * to the exact holder that started the action.
     */
    public interface IOnImageActionCallback {
        void onImageClicked(IProcessStatusCallback processStatusCallback, ImageBean imageBean);

        void onFabClicked(IProcessStatusCallback processStatusCallback, ImageBean imageBean);
    }
}
