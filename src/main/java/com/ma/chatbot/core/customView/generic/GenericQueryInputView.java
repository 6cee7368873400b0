/*
 * A chat input bar that lets the user either type a query or start voice input, and reports taps
 * to an IQueryInputViewActionCallback. Typing swaps between a mic button and a send button. Clicks
 * are forwarded only after activate() and setCallback() have both been called. A host drives the
 * bar through onProcessStarted and onProcessCompleted, which show the loader, enable or disable
 * the inputs and switch to an animated voice panel during speech recognition. configureView
 * applies the branding colors and keeps the config so getSpeechProgressBarColor can read it later.
 */
package com.ma.chatbot.core.customView.generic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.animation.MsgAndVoiceInputViewAnim;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.ColorConfig;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.callback.IQueryInputViewActionCallback;
import com.ma.chatbot.core.customView.IQueryInputView;
import com.ma.chatbot.core.speech.ui.SpeechProgressView;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

public class GenericQueryInputView extends LinearLayout implements IQueryInputView, View.OnClickListener, TextWatcher {

    private static final String TAG = "GenericQueryInputView";

    private EditText et_message;
    private ImageView iv_mic;
    private ImageView iv_send;
    private ProgressBar pb_loading;

    private RelativeLayout rel_lay_message_and_voice;
    private LinearLayout linear_lay_message_and_voice;
    private ImageView iv_keyboard;
    private LinearLayout lin_lay_msg_edit_text;
    private LinearLayout lin_lay_speech_progress_view;
    private SpeechProgressView speech_progress_view;
    private TextView tv_speech_to_text_partial_results;

    private MsgAndVoiceInputViewAnim mMsgAndVoiceInputViewAnim;

    private IQueryInputViewActionCallback mQueryInputViewActionCallback;
    /**
     * Holds whether the voice panel was last requested shown. showVoiceView sets it, hideVoiceView
     * clears it, and onProcessStarted reads it so it only hides a panel that is up.
     */
    private boolean mIsVoiceViewDisplaying;
    /**
     * Gate for onClick. It starts false, so taps do nothing until activate() is called.
     */
    private boolean mActive;

    private AppConfig mAppConfig;

    public GenericQueryInputView(@NonNull Context context) {
        super(context);
        // Every constructor funnels into init, passing -1 for the style values it was not given.
        init(null, -1, -1);
    }

    public GenericQueryInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, -1, -1);
    }

    public GenericQueryInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, -1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GenericQueryInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(@Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        CLog.d(TAG, "init()");
        try {
            // Inflated with no root, so the layout root's own params are dropped; the explicit
            // MATCH_PARENT by WRAP_CONTENT params passed to addView below size it instead.
            View containerView = LayoutInflater.from(getContext()).inflate(R.layout.generic_query_input_view, null);
            // The inflated root must be a RelativeLayout, because the animation helper works on it
            // to swap between the typing and voice panels.
            rel_lay_message_and_voice = (RelativeLayout) containerView;
            mMsgAndVoiceInputViewAnim = new MsgAndVoiceInputViewAnim(getContext(), rel_lay_message_and_voice);
            //message box
            linear_lay_message_and_voice = containerView.findViewById(R.id.linear_lay_message_and_voice);
            //keyboard view
            iv_keyboard = containerView.findViewById(R.id.iv_keyboard);
            iv_keyboard.setOnClickListener(this);
            //message edittext box
            lin_lay_msg_edit_text = containerView.findViewById(R.id.lin_lay_msg_edit_text);
            et_message = containerView.findViewById(R.id.et_message);
            et_message.addTextChangedListener(this);
            // Gaining focus in the text field is reported as an edit-text click, but only once a
            // callback has been set.
            et_message.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && mQueryInputViewActionCallback != null) {
                        mQueryInputViewActionCallback.onActionQueryEditTextClicked();
                    }
                }
            });
            //mic button
            iv_mic = containerView.findViewById(R.id.fab_mic);
            iv_mic.setOnClickListener(this);
            //send button
            iv_send = containerView.findViewById(R.id.fab_send);
            iv_send.setOnClickListener(this);
            //loader
            pb_loading = containerView.findViewById(R.id.pb_loading_api_response);
            //voice view elements
            lin_lay_speech_progress_view = containerView.findViewById(R.id.lin_lay_speech_progress_view);
            speech_progress_view = containerView.findViewById(R.id.speech_progress_view);
            tv_speech_to_text_partial_results = containerView.findViewById(R.id.tv_speech_to_text_partial_results);
            //add view to parent layout
            addView(containerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //message edittext textwatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //DO NOTHING
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit. Typing "a" hides the mic and shows send; deleting back to an empty
        // field brings the mic back.
        if (AppUtil.isNotNullNotEmpty(s.toString())) {
            iv_mic.setVisibility(View.GONE);
            iv_send.setVisibility(View.VISIBLE);
        } else {
            iv_mic.setVisibility(View.VISIBLE);
            iv_send.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //DO NOTHING
    }

    @Override
    public void setCallback(IQueryInputViewActionCallback queryInputViewActionCallback) {
        // The callback can be replaced or set to null at any time, because every listener checks
        // it on each event.
        mQueryInputViewActionCallback = queryInputViewActionCallback;
    }

    @Override
    public void configureView(AppConfig appConfig) {
        //COLORS
        try {
            // Stored before any parsing, so getSpeechProgressBarColor can still use it if a color
            // below fails to parse.
            mAppConfig = appConfig;
            ColorConfig colorConfig = appConfig.getBrandingConfig().getColorConfig();
            // Each color string goes through Color.parseColor. The first one that throws skips
            // every color after it and leaves those views unchanged.
            rel_lay_message_and_voice.setBackgroundColor(Color.parseColor(colorConfig.getColorQueryInputViewBackground()));
            //fab mic
            ViewCompat.setBackgroundTintList(iv_mic, ColorStateList.valueOf(Color.parseColor(colorConfig.getColorFabMic())));
            //fab send
            ViewCompat.setBackgroundTintList(iv_send, ColorStateList.valueOf(Color.parseColor(colorConfig.getColorFabSend())));
            //loader
            pb_loading.getIndeterminateDrawable().setColorFilter(Color.parseColor(colorConfig.getColorLoader()), PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void activate() {
        mActive = true;
    }

    @Override
    public void deActivate() {
        mActive = false;
    }

    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();
            CLog.d(TAG, "onClick() mActive: " + mActive);
            // Clicks are dropped silently while the bar is inactive or has no callback.
            if (!mActive) {
                return;
            }
            if (mQueryInputViewActionCallback == null) {
                return;
            }
            if (viewId == R.id.fab_mic) {
                mQueryInputViewActionCallback.onActionMic();
            } else if (viewId == R.id.fab_send) {
                String query = et_message.getText().toString();
                // An empty field shows a toast and sends nothing.
                if (AppUtil.isNullOrEmpty(query)) {
                    AppUtil.showShortToastMsg(getContext(), "Please type something..");
                    return;
                }
                mQueryInputViewActionCallback.onActionSendTypedQuery(query);
                // Clearing the field after the callback fires triggers onTextChanged, which swaps
                // the send button back to the mic.
                et_message.setText("");
            } else if (viewId == R.id.iv_keyboard) {
                mQueryInputViewActionCallback.onActionKeyboard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSTTResultsBeforeWakeUp(String results) {
        //DO NOTHING
    }

    @Override
    public void showSTTResults(String results) {
        // Each call replaces the label's text rather than appending to it.
        tv_speech_to_text_partial_results.setText(results);
    }

    @Override
    public void onProcessStarted(ProcessStatusBean processStatusBean) {
        CLog.d(TAG, "onProcessStarted() processStatusBean: " + processStatusBean);
        // Action codes not listed here leave the view untouched.
        switch (processStatusBean.getActionCode()) {
            // A query or history fetch blocks all input until onProcessCompleted re-enables it.
            case IActionCode.QUERY_TO_DIALOGFLOW:
            case IActionCode.FETCH_CHAT_HISTORY:
                if (mIsVoiceViewDisplaying) {
                    hideVoiceView();
                }
                pb_loading.setVisibility(View.VISIBLE);
                et_message.setEnabled(false);
                iv_mic.setEnabled(false);
                iv_send.setEnabled(false);
                break;
            // During speech output or media playback the loader shows, but the user can still type
            // or tap the mic.
            case IActionCode.TTS_START:
            case IActionCode.MEDIA_PLAYER:
                if (mIsVoiceViewDisplaying) {
                    hideVoiceView();
                }
                pb_loading.setVisibility(View.VISIBLE);
                et_message.setEnabled(true);
                iv_mic.setEnabled(true);
                iv_send.setEnabled(true);
                break;
            // Only hides the loader and re-enables input; the voice panel is left as it is.
            case IActionCode.TTS_STOP:
                pb_loading.setVisibility(View.GONE);
                et_message.setEnabled(true);
                iv_mic.setEnabled(true);
                iv_send.setEnabled(true);
                break;
            // Typing is locked while listening. The mic and send buttons keep whatever enabled
            // state they had.
            case IActionCode.STT_START:
                et_message.setEnabled(false);
                showVoiceView();
                break;
            case IActionCode.STT_STOP:
                et_message.setEnabled(true);
                hideVoiceView();
                break;
        }
    }

    private void showVoiceView() {
        CLog.d(TAG, "showVoiceView()");
        try {
            // The flag is set before animating, so it reflects the requested state even if the
            // animation throws.
            mIsVoiceViewDisplaying = true;
            //show voice/mic view
            mMsgAndVoiceInputViewAnim.animateShowVoiceView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideVoiceView() {
        CLog.d(TAG, "hideVoiceView()");
        try {
            mIsVoiceViewDisplaying = false;
            //hide voice/mic view
            mMsgAndVoiceInputViewAnim.animateHideVoiceView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {
        //DO NOTHING
    }

    @Override
    public void onProcessCompleted(ProcessStatusBean processStatusBean) {
        CLog.d(TAG, "onProcessCompleted() processStatusBean: " + processStatusBean);
        // Runs for any action code, unlike onProcessStarted. It restores input and hides the
        // loader but leaves the voice panel alone.
        pb_loading.setVisibility(View.GONE);
        et_message.setEnabled(true);
        iv_mic.setEnabled(true);
        iv_send.setEnabled(true);
    }

    @Override
    public boolean isVoiceViewDisplaying() {
        return mIsVoiceViewDisplaying;
    }

    @Override
    public SpeechProgressView getSpeechProgressView() {
        // Returns the view found in init, which is null if inflation failed.
        return speech_progress_view;
    }

    @Override
    public int getSpeechProgressBarColor() {
        // Returns 0 when configureView has not stored a config or when the color string fails to
        // parse.
        try {
            if (mAppConfig != null) {
                return Color.parseColor(mAppConfig.getBrandingConfig().getColorConfig().getColorSpeechProgressBar());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
