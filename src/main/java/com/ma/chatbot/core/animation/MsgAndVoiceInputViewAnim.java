/*
 * Switches the chat input bar between typing mode and voice mode by animating views found under
 * one root layout. The constructor looks up every view once. animateShowVoiceView and
 * animateHideVoiceView then move those views between the two states, and each call reverses the
 * other's changes to alpha, visibility and translation. Showing voice mode slides the voice frame
 * left while the text box fades out, and follow-up fades run from end listeners. Hiding restores
 * everything immediately or in parallel, without waiting on any listener.
 */
package com.ma.chatbot.core.animation;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.speech.ui.SpeechProgressView;
import com.ma.chatbot.core.util.CLog;

public class MsgAndVoiceInputViewAnim {
    private static final String TAG = MsgAndVoiceInputViewAnim.class.getSimpleName();

    private Context mContext;
    private RelativeLayout rel_lay_message_and_voice;
    private LinearLayout linear_lay_message_and_voice;

    // /////////////////// VIEWS /////////////////////////////////
    private LinearLayout lin_lay_speech_progress_view;
    private SpeechProgressView speech_progress_view;

    private LinearLayout lin_lay_msg_edit_text;
    private FrameLayout frame_lay_voice;
    private ImageView iv_keyboard;
    private ProgressBar pb_loading_api_response;
    private ImageView fab_mic;
    private ImageView fab_send;


    /**
     * Translation X that the voice frame returns to when voice mode is hidden. It stays 0, which
     * is the frame's laid-out position.
     */
    private float frame_lay_voice_OriginalPosition = 0f;

    public MsgAndVoiceInputViewAnim(Context mContext, RelativeLayout rel_lay_message_and_voice) {
        this.mContext = mContext;
        this.rel_lay_message_and_voice = rel_lay_message_and_voice;

        linear_lay_message_and_voice = rel_lay_message_and_voice.findViewById(R.id.linear_lay_message_and_voice);
        lin_lay_msg_edit_text = linear_lay_message_and_voice.findViewById(R.id.lin_lay_msg_edit_text);
        frame_lay_voice = linear_lay_message_and_voice.findViewById(R.id.frame_lay_voice);
        iv_keyboard = linear_lay_message_and_voice.findViewById(R.id.iv_keyboard);
        pb_loading_api_response = linear_lay_message_and_voice.findViewById(R.id.pb_loading_api_response);
        fab_mic = linear_lay_message_and_voice.findViewById(R.id.fab_mic);
        fab_send = linear_lay_message_and_voice.findViewById(R.id.fab_send);

        lin_lay_speech_progress_view = rel_lay_message_and_voice.findViewById(R.id.lin_lay_speech_progress_view);
        speech_progress_view = rel_lay_message_and_voice.findViewById(R.id.speech_progress_view);

        frame_lay_voice_OriginalPosition = 0f;

    }

    public void animateShowVoiceView() {
        CLog.d(TAG, "animateShowVoiceView()");
        // The value is negative, so the frame moves left. A 1080 px parent and a 200 px frame give
        // 540 - 100 = 440, so the frame slides to translationX -440. Before layout, both widths
        // are 0 and nothing moves.
        float translatePivotX = -1f * getViewCenterX(linear_lay_message_and_voice, frame_lay_voice);

        AppAnimUtil.translateX(frame_lay_voice, translatePivotX).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // The loader and mic fade out only after the slide ends. The speech progress view must
            // be made visible before its fade-in, because fadeIn only changes alpha.
            @Override
            public void onAnimationEnd(Animator animation) {
                // hide pb_loading_api_response
                AppAnimUtil.fadeOut(pb_loading_api_response);

                // hide fab_mic
                AppAnimUtil.fadeOut(fab_mic);

                lin_lay_speech_progress_view.setVisibility(View.VISIBLE);
                AppAnimUtil.fadeIn(lin_lay_speech_progress_view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // Runs in parallel with the slide. The keyboard icon appears once the text box has
        // finished fading out.
        AppAnimUtil.fadeOut(lin_lay_msg_edit_text).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iv_keyboard.setVisibility(View.VISIBLE);
                AppAnimUtil.fadeIn(iv_keyboard);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void animateHideVoiceView() {
        CLog.d(TAG, "animateHideVoiceView()");

        AppAnimUtil.fadeIn(pb_loading_api_response);
        AppAnimUtil.fadeIn(fab_mic);
        // Unlike the other steps, these visibility changes take effect at once, so the speech
        // progress view and keyboard icon vanish while the rest fades back in.
        lin_lay_speech_progress_view.setVisibility(View.GONE);
        // A single target value animates from the frame's current offset back to 0, undoing the
        // slide from animateShowVoiceView.
        AppAnimUtil.translateX(frame_lay_voice, frame_lay_voice_OriginalPosition);
        AppAnimUtil.fadeIn(lin_lay_msg_edit_text);
        iv_keyboard.setVisibility(View.GONE);
    }

    /**
     * Integer division truncates each half, so an odd width such as 201 counts as 100.
     */
    private float getViewCenterX(View parentView, View childView) {
        int parentWidth = parentView.getWidth();
        int childWidth = childView.getWidth();
        return (parentWidth / 2) - (childWidth / 2);
    }

    public void showMicAndHideSpeechProgressView() {

    }
}
