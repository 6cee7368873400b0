/*
 * Drives a voice-input card: a circular reveal opens the card, and when it ends the mic layout
 * gets a sound-level halo and the speech-to-text helper starts listening. Hiding stops listening,
 * then shrinks the card with a reverse reveal and makes it invisible. The mic button toggles
 * between the two through isListening. Speech callbacks update the prompt and the partial-text
 * view, and a non-empty final result closes the card. The class is also its own default
 * process-status callback: it shows a progress bar when a process starts and hides the card when
 * it completes.
 */
package com.ma.chatbot.core.helper;

import ai.api.ui.SoundLevelCircleDrawable;

import android.animation.Animator;
import android.app.Activity;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.List;

public class VoiceViewHelper implements IProcessStatusCallback, View.OnClickListener {
    private static final String TAG = VoiceViewHelper.class.getSimpleName();

    private Activity mActivityContext;
    private CardView mVoiceView;
    private TextView tv_message, tv_partial_text;
    private SpeechToTextHelper mSpeechToTextHelper;
    private RelativeLayout relativeLayout;
    private FloatingActionButton fab_mic;
    /**
     * Set true only in showVoiceView, after the opening reveal has finished, and false in
     * stopListening. onClick reads it to choose between stopping and starting.
     */
    private boolean isListening = false;
    /**
     * Starts as this instance and is replaced by startListening(callback) or the setter. Nothing
     * in this class invokes it; getProcessStatusCallback hands it out.
     */
    private IProcessStatusCallback processStatusCallback;
    private ProgressBar progressBar;

    /**
     * Every child view is looked up inside the card, so the card's layout must contain these ids.
     * The mic button reports its clicks to this object.
     */
    public VoiceViewHelper(Activity activity, CardView voiceView, SpeechToTextHelper speechToTextHelper) {
        mActivityContext = activity;
        processStatusCallback = this;
        mVoiceView = voiceView;
        mSpeechToTextHelper = speechToTextHelper;

        tv_message = mVoiceView.findViewById(R.id.tv_message);
        tv_partial_text = mVoiceView.findViewById(R.id.tv_partial_text);
        relativeLayout = mVoiceView.findViewById(R.id.relative_progress_voice_view);
        fab_mic = mVoiceView.findViewById(R.id.fab_mic);
        fab_mic.setOnClickListener(this);
        progressBar = mVoiceView.findViewById(R.id.fab_mic_progress_circle);
    }

    /**
     * Reads the layout's current size, so it must run after layout, when getWidth and getHeight
     * are no longer 0. The drawable is the layout's own background, so the centre is in the
     * layout's coordinates. Halving is integer division: width 81 gives a centre of 40.
     */
    private SoundLevelCircleDrawable.Params getParams() {
        // Circle is centred on the middle of the mic layout
        float circleCenterX = relativeLayout.getWidth() / 2;
        float circleCenterY = relativeLayout.getHeight() / 2;
        CLog.d(TAG, "getParams() circleCenterX: " + circleCenterX + " circleCenterY: " + circleCenterY);

        int fillingColor = ContextCompat.getColor(mActivityContext, R.color.icon_orange_color);
        int strokeColor = ContextCompat.getColor(mActivityContext, R.color.mic_button_halo);

        int maxRadius = 130;
        int minRadius = 36;

        return new SoundLevelCircleDrawable.Params(maxRadius, minRadius, circleCenterX, circleCenterY, fillingColor, strokeColor);
    }

    /**
     * Null until showVoiceView first runs. setDrawSoundLevel, setSoundLevel and stopListening
     * (through setDrawSoundLevel) all dereference it, so they need the card to have opened once.
     */
    private SoundLevelCircleDrawable backgroundDrawable;

    /**
     * setBackgroundDrawable is used below API 16 (Jelly Bean) and setBackground from 16 on.
     */
    private void setCircleBackground(SoundLevelCircleDrawable backgroundDrawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            relativeLayout.setBackgroundDrawable(backgroundDrawable);
        } else {
            relativeLayout.setBackground(backgroundDrawable);
        }
    }

    /**
     * postInvalidate queues the redraw on the UI thread, so this may be called from another
     * thread.
     */
    public void setDrawSoundLevel(boolean isDrawSoundLevel) {
        backgroundDrawable.setDrawSoundLevel(isDrawSoundLevel);
        relativeLayout.refreshDrawableState();
        relativeLayout.postInvalidate();
    }

    /**
     * The level is passed straight to the drawable. postInvalidate lets sound-level updates arrive
     * off the UI thread.
     */
    public void setSoundLevel(float level) {
        backgroundDrawable.setSoundLevel(level);
        relativeLayout.postInvalidate();
    }

    public void startListening() {
        try {
            openVoiceViewCardWithAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new callback is stored before the card opens, so it is already in place for the process
     * events that follow.
     */
    public void startListening(IProcessStatusCallback processStatusCallback) {
        try {
            this.processStatusCallback = processStatusCallback;
            openVoiceViewCardWithAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Greys out the mic and turns off the halo, but leaves the card visible; only hideVoiceView
     * closes it.
     */
    public void stopListening() {
        fab_mic.setImageResource(R.drawable.ic_mic_off_40dp);
        fab_mic.setBackgroundTintList(ContextCompat.getColorStateList(mActivityContext, R.color.cb_light_gray));
        setDrawSoundLevel(false);
        mSpeechToTextHelper.stopListening();
        isListening = false;
    }

    /**
     * Listening does not start here: showVoiceView runs from onAnimationEnd, so speech capture
     * begins after the 600 ms reveal.
     */
    private void openVoiceViewCardWithAnimation() {
        mVoiceView.setVisibility(View.VISIBLE);
        Animator anim = null;
        // The radius is the card's diagonal, so the circle can cover the whole card from a corner:
        // 300 by 400 gives 500. The centre is in the card's own coordinates: with width 300, cx is
        // 300, the card's top right corner.
        int radius = (int) Math.hypot(mVoiceView.getWidth(), mVoiceView.getHeight());
        int cx = mVoiceView.getWidth();
        int cy = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            anim = ViewAnimationUtils.createCircularReveal(mVoiceView, cx, cy, 0, radius);
        }

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showVoiceView();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration((long) 600);
        anim.start();
    }

    /**
     * The progress bar is hidden first, so a spinner left by onProcessStarted does not cover the
     * mic.
     */
    private void showVoiceView() {
        progressBar.setVisibility(View.GONE);
        // The drawable is rebuilt on every opening, so the halo centre follows the layout's
        // current size.
        backgroundDrawable = new SoundLevelCircleDrawable(getParams());
        setCircleBackground(backgroundDrawable);

        tv_message.setText(mActivityContext.getString(R.string.speech_prompt));
        fab_mic.setImageResource(R.drawable.ic_mic_40dp);

        setDrawSoundLevel(true);
        mSpeechToTextHelper.startListening();
        isListening = true;
    }

    /**
     * The card is kept visible during the shrinking reveal, from the diagonal radius down to 0,
     * from the same top-right corner as the opening. It becomes INVISIBLE only when the animation
     * ends. The default duration and interpolator apply here.
     */
    public void hideVoiceView() {
        stopListening();
        mVoiceView.setVisibility(View.VISIBLE);
        Animator anim = null;
        int radius = (int) Math.hypot(mVoiceView.getWidth(), mVoiceView.getHeight());
        int cx = mVoiceView.getWidth();
        int cy = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            anim = ViewAnimationUtils.createCircularReveal(mVoiceView, cx, cy, radius, 0);
        }

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // INVISIBLE, not GONE, so the card keeps its place in the layout.
                mVoiceView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        anim.start();
    }

    /**
     * Partial results are joined with a trailing space after each: ["turn", "on"] shows "turn on
     * ". A null or empty list restores the prompt and clears the partial text.
     */
    public void onSpeechPartialResults(List<String> results) {
        CLog.d(TAG, "onSpeechPartialResults() results: " + results);
        if (AppUtil.isNotNullNotEmpty(results)) {
            tv_message.setText("");
            StringBuilder stringBuilder = new StringBuilder();
            for (String text : results)
                stringBuilder.append(text).append(" ");
            tv_partial_text.setText(stringBuilder.toString());
        } else {
            tv_message.setText(mActivityContext.getString(R.string.speech_prompt));
            tv_partial_text.setText("");
        }
    }

    /**
     * A non-empty result stays on screen and the card closes. An empty one shows a retry prompt
     * and leaves the card open.
     */
    public void onSpeechResult(String result) {
        CLog.d(TAG, "onSpeechResult() result: " + result);
        if (AppUtil.isNotNullNotEmpty(result)) {
            tv_message.setText("");
            tv_partial_text.setText(result);
            hideVoiceView();
        } else {
            tv_message.setText(mActivityContext.getString(R.string.did_not_catch_you_please_tap_on_mic_and_say_again));
            tv_partial_text.setText("");
        }
        // Runs in both branches. After a non-empty result it runs a second time, since
        // hideVoiceView has already called it.
        stopListening();
    }

    public IProcessStatusCallback getProcessStatusCallback() {
        return processStatusCallback;
    }

    public void setProcessStatusCallback(IProcessStatusCallback processStatusCallback) {
        this.processStatusCallback = processStatusCallback;
    }

    /**
     * The progress bar sits inside the card and stays visible until onProcessCompleted or the next
     * showVoiceView hides it.
     */
    @Override
    public void onProcessStarted(ProcessStatusBean processStatusBean) {
        CLog.d(TAG, "onProcessStarted()");
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {

    }

    @Override
    public void onProcessCompleted(ProcessStatusBean processStatusBean) {
        CLog.d(TAG, "onProcessCompleted()");
        progressBar.setVisibility(View.GONE);
        hideVoiceView();
    }

    /**
     * Only the mic button is handled; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab_mic) {
            if (isListening)
                stopListening();
            else
                startListening();
        }
    }
}
