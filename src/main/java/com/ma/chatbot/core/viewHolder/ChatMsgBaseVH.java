/*
 * Base for the chat message view holders. The constructor reads the app, branding and color
 * settings from BotSharedPreference and then calls the subclass's initView. Each bindData stores
 * the message and usually ends with decideToSpeak, which wires the speech button, matches its icon
 * to the message's reading flag and queues messages not yet spoken. The speech methods report to
 * IChatMsgCallback and switch the button at once. getDrawable maps a configured background name to
 * a bundled drawable.
 */
package com.ma.chatbot.core.viewHolder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.BrandingConfig;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ColorConfig;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;

/**
 * This class is the base class for all view holder.
 *
 */
public abstract class ChatMsgBaseVH extends RecyclerView.ViewHolder {

    private static final String TAG = ChatMsgBaseVH.class.getSimpleName();
    protected ChatMsgBean mChatMsgBean;
    protected Activity mActivityContext;
    protected IChatMsgCallback mChatMsgCallback;
    /**
     * Assigned by a subclass's initView. When it stays null, the callback events still happen but
     * no control changes.
     */
    protected ImageView fab_start_or_stop_speech;
    protected AppConfig mAppConfig;
    protected BrandingConfig mBrandingConfig;
    protected ColorConfig mColorConfig;

    public ChatMsgBaseVH(@NonNull Activity activityContext, @NonNull View itemView, @Nullable IChatMsgCallback callback) {
        super(itemView);
        this.mActivityContext = activityContext;
        this.mChatMsgCallback = callback;
        this.mAppConfig = BotSharedPreference.getInstance(activityContext).getAppConfig();
        if (this.mAppConfig != null) {
            mBrandingConfig = mAppConfig.getBrandingConfig();
            mColorConfig = mBrandingConfig.getColorConfig();
        }
        // initView runs inside this super constructor, before the subclass's own field
        // initializers. It can use the configs above, but a subclass field given an initializer
        // would overwrite what initView assigned, and fields it reads still hold their default
        // values.
        initView(itemView);
    }

    // View setup & binding
    public abstract void initView(View view);

    public abstract void bindData(@NonNull ChatMsgBean chatMsgBean);

    //Text To Speech facility
    protected void decideToSpeak() {
        if (mChatMsgBean == null)
            return;
        if (fab_start_or_stop_speech != null) {
            fab_start_or_stop_speech.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reading flag is checked at click time, so one button toggles between
                    // stopping and starting.
                    if (mChatMsgBean.isMessageReading()) {
                        stopSpeech();
                    } else {
                        startSpeech();
                    }
                }
            });
            // INVISIBLE rather than GONE, so a hidden control keeps its space in the layout.
            fab_start_or_stop_speech.setVisibility(mAppConfig.isShowMsgBlurtControl() ? View.VISIBLE : View.INVISIBLE);
        }

        // A recycled holder may still show the previous message's icon, so the control is reset
        // from this message's flag on every bind.
        if (mChatMsgBean.isMessageReading()) {
            showStopSpeechControl();
        } else {
            hideStopSpeechControl();
        }

        // These holders only read the spoken-once flag and never set it. While it stays false, the
        // message is queued again on every rebind.
        if (!mChatMsgBean.isMessageSpokenOnce()) {
            startSpeechQueueUp();
        }
    }

    protected void startSpeech() {
        // Nothing happens for the user's own messages or without a callback. Otherwise the control
        // switches to stop at once, without waiting for speech to begin.
        if (mChatMsgBean == null || mChatMsgCallback == null) return;
        if (mChatMsgBean.isMine()) return;

        // 203: start speaking this message
        mChatMsgCallback.onChatMsgSpeakEvent(IActionCode.TTS_START, null, mChatMsgBean);
        showStopSpeechControl();
    }

    protected void stopSpeech() {
        if (mChatMsgBean == null || mChatMsgCallback == null) return;
        if (mChatMsgBean.isMine()) return;

        // 204: stop speaking this message
        mChatMsgCallback.onChatMsgSpeakEvent(IActionCode.TTS_STOP, null, mChatMsgBean);
        hideStopSpeechControl();
    }

    protected void startSpeechQueueUp() {
        if (mChatMsgBean == null || mChatMsgCallback == null) return;
        if (mChatMsgBean.isMine()) return;

        // 205: queue this message up for speaking
        mChatMsgCallback.onChatMsgSpeakEvent(IActionCode.TTS_QUEUE_UP, null, mChatMsgBean);
        showStopSpeechControl();
    }

    protected void showStopSpeechControl() {
        if (mChatMsgBean == null) return;
        if (mChatMsgBean.isMine()) return;
        if (fab_start_or_stop_speech == null) return;

        fab_start_or_stop_speech.setImageResource(R.drawable.ic_volume_off_white_20dp);
        // This cast needs the button background to be a GradientDrawable shape. The configured
        // string goes through Color.parseColor, which accepts forms such as #RRGGBB.
        GradientDrawable bgShape = (GradientDrawable) fab_start_or_stop_speech.getBackground();
        bgShape.setColor(Color.parseColor(mColorConfig.getColorFabSpeechStop()));
    }

    protected void hideStopSpeechControl() {
        if (mChatMsgBean == null) return;
        if (mChatMsgBean.isMine()) return;
        if (fab_start_or_stop_speech == null) return;

        fab_start_or_stop_speech.setImageResource(R.drawable.ic_record_voice_over_white_20dp);
        GradientDrawable bgShape = (GradientDrawable) fab_start_or_stop_speech.getBackground();
        bgShape.setColor(Color.parseColor(mColorConfig.getColorFabSpeechPlay()));
    }

    /**
     * Maps the four known background file names to bundled drawables; e.g. "shape_cm_bkg_mine.xml"
     * gives R.drawable.shape_cm_bkg_mine. A null, empty or unknown name yields null, so callers
     * fall back to a plain color.
     */
    protected Drawable getDrawable(String fileName) {
        if (AppUtil.isNullOrEmpty(fileName)) {
            return null;
        }

        switch (fileName) {
            case "shape_cm_bkg_mine.xml":
                return ContextCompat.getDrawable(mActivityContext, R.drawable.shape_cm_bkg_mine);
            case "shape_cm_bkg_other.xml":
                return ContextCompat.getDrawable(mActivityContext, R.drawable.shape_cm_bkg_other);
            case "rss_shape_mine_text_msg_backg.xml":
                return ContextCompat.getDrawable(mActivityContext, R.drawable.rss_shape_mine_text_msg_backg);
            case "rss_shape_other_text_msg_backg.xml":
                return ContextCompat.getDrawable(mActivityContext, R.drawable.rss_shape_other_text_msg_backg);
            default:
                return null;
        }
    }
}
