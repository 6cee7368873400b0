/*
 * An input bar for a chat screen. It inflates a layout with a text field, keyboard, mic and send
 * buttons, a loading spinner and a speech-to-text area, and passes button taps to an
 * IQueryInputViewActionCallback. Typing swaps the mic button for the send button. Process-start
 * events from the host turn the spinner on or off, enable or disable the inputs, and show or hide
 * the voice view through MsgAndVoiceInputViewAnim; onProcessCompleted hides the spinner and
 * re-enables the inputs. Taps do nothing until activate() is called and a callback has been set;
 * configureView stores the AppConfig and applies its branding colors.
 */
package com.ma.chatbot.core.customView.upay;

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

/**
 * Contains Speech to text progress, msg view, voice view, and other input
 * methods
 */

public class UpayQueryInputView extends LinearLayout implements IQueryInputView, View.OnClickListener, TextWatcher {

    private static final String TAG = UpayQueryInputView.class.getSimpleName();
    /**
     * Receives the mic, send, keyboard and edit-text-focus actions; while it is null, clicks do
     * nothing and focus changes are not reported.
     */
    private IQueryInputViewActionCallback mQueryInputViewActionCallback;

    // ui fields
    private RelativeLayout rel_lay_message_and_voice;
    private LinearLayout linear_lay_message_and_voice;
    private ImageView iv_keyboard;
    private LinearLayout lin_lay_msg_edit_text;
    private EditText et_message;
    private ImageView iv_mic, iv_send;
    /**
     * Indeterminate spinner shown while a query, a history fetch, TTS or media playback is in
     * progress; configureView tints it.
     */
    private ProgressBar pb_loading;
    private LinearLayout lin_lay_speech_progress_view;
    private SpeechProgressView speech_progress_view;
    /**
     * Shows speech-to-text text passed to showSTTResults; each call replaces the previous text
     * rather than appending to it.
     */
    private TextView tv_speech_to_text_partial_results;

    // animation
    private MsgAndVoiceInputViewAnim mMsgAndVoiceInputViewAnim;

    // other fields
    private boolean mIsVoiceViewDisplaying, mActive;
    /**
     * Set by configureView; while it is null, getSpeechProgressBarColor returns 0.
     */
    private AppConfig mAppConfig;


    public UpayQueryInputView(@NonNull Context context) {
        super(context);
        // -1 stands for style arguments that were not given; init reads neither attrs nor the
        // style values.
        init(null, -1, -1);
    }

    public UpayQueryInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, -1, -1);
    }

    public UpayQueryInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, -1);
    }

    /**
     * Calls the four-argument LinearLayout constructor, which exists only from Lollipop (API 21),
     * so this constructor must not be used on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UpayQueryInputView(Context context,
                                    AttributeSet attrs,
                                    int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Inflate layout, setting callback, and click listeners.
     */
    private void init(@Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
        CLog.d(TAG, "init()");
        // Any failure while inflating or finding children is printed and swallowed, which leaves
        // the views not yet assigned as null.
        try {
            // note: since we have LinearLayout root view in our custom view and we
            // are infalting layout with RelativeLayout as root, we will pass null in view
            View view = LayoutInflater.from(getContext()).inflate(R.layout.upay_query_input_view, null);

            // inflate layout for message, voice, and speech-to-text progress view
            rel_lay_message_and_voice = (RelativeLayout) view;// note: Root view of our layout
            // init animation
            mMsgAndVoiceInputViewAnim = new MsgAndVoiceInputViewAnim(getContext(), rel_lay_message_and_voice);

            linear_lay_message_and_voice = view.findViewById(R.id.linear_lay_message_and_voice);

            iv_keyboard = view.findViewById(R.id.iv_keyboard);
            iv_keyboard.setOnClickListener(this);

            lin_lay_msg_edit_text = view.findViewById(R.id.lin_lay_msg_edit_text);
            et_message = view.findViewById(R.id.et_message);
            // Registers this view as the TextWatcher, so onTextChanged toggles between the mic and
            // send buttons as the user types.
            et_message.addTextChangedListener(this);
            et_message.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Only a gain of focus is reported, so a tap on a field that already has focus
                    // does not call the callback again.
                    if(hasFocus && mQueryInputViewActionCallback != null) {
                        mQueryInputViewActionCallback.onActionQueryEditTextClicked();
                    }
                }
            });

            // The mic and send buttons carry the fab_mic and fab_send ids, which onClick uses to
            // tell them apart.
            iv_mic = view.findViewById(R.id.fab_mic);
            iv_mic.setOnClickListener(this);

            iv_send = view.findViewById(R.id.fab_send);
            iv_send.setOnClickListener(this);

            pb_loading = view.findViewById(R.id.pb_loading_api_response);

            lin_lay_speech_progress_view = view.findViewById(R.id.lin_lay_speech_progress_view);
            speech_progress_view = view.findViewById(R.id.speech_progress_view);
            tv_speech_to_text_partial_results = view.findViewById(R.id.tv_speech_to_text_partial_results);

            // The inflated RelativeLayout becomes a child of this LinearLayout, filling its width
            // and taking the height of its content.
            addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // queryEditText callbacks start
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-empty text shows send and hides mic. For example, typing "a" shows send, and
        // deleting back to "" brings the mic back. The setText("") in onClick also passes through
        // here, which restores the mic after a send.
        if (AppUtil.isNotNullNotEmpty(s.toString())) {// note: keyboard
            iv_mic.setVisibility(GONE);
            iv_send.setVisibility(VISIBLE);
        } else {// note: voice
            iv_mic.setVisibility(VISIBLE);
            iv_send.setVisibility(GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    // queryEditText callbacks end

    @Override
    public void setCallback(IQueryInputViewActionCallback callback) {
        mQueryInputViewActionCallback = callback;
    }

    @Override
    public boolean isVoiceViewDisplaying() {
        return mIsVoiceViewDisplaying;
    }

    @Override
    public SpeechProgressView getSpeechProgressView() {
        return speech_progress_view;
    }

    @Override
    public int getSpeechProgressBarColor() {
        // The color string is parsed with Color.parseColor, so "#FF0000" gives 0xFFFF0000. A
        // missing config or a string that can't be parsed falls through to 0, which is transparent
        // black.
        try {
            if (mAppConfig != null) {
                return Color.parseColor(mAppConfig.getBrandingConfig().getColorConfig().getColorSpeechProgressBar());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void showSTTResults(String sttResult) {
        tv_speech_to_text_partial_results.setText(sttResult);
    }

    @Override
    public void showSTTResultsBeforeWakeUp(String sttResult) {

    }

    @Override
    public void configureView(AppConfig appConfig) {
        // The config is stored before any color is read. If one color fails to parse, the later
        // tints are skipped, but the ones already applied stay, and the stored config is still
        // available to getSpeechProgressBarColor.
        try {
            this.mAppConfig = appConfig;
            ColorConfig colorConfig = appConfig.getBrandingConfig().getColorConfig();

            rel_lay_message_and_voice.setBackgroundColor(Color.parseColor(colorConfig.getColorQueryInputViewBackground()));

            ViewCompat.setBackgroundTintList(iv_mic,
                    ColorStateList.valueOf(Color.parseColor(colorConfig.getColorFabMic())));

            ViewCompat.setBackgroundTintList(iv_send,
                    ColorStateList.valueOf(Color.parseColor(colorConfig.getColorFabSend())));

            // MULTIPLY blends the loader color with the drawable's own pixels instead of replacing
            // them.
            pb_loading.getIndeterminateDrawable().setColorFilter(Color.parseColor(colorConfig.getColorLoader()), PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void activate() {
        // Only onClick checks this flag; typing and focus reporting work whether or not the view
        // is active.
        mActive = true;
    }

    @Override
    public void deActivate() {
        mActive = false;
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            CLog.d(TAG, "onClick() mActive: " + mActive);
            // A tap on an inactive view, or with no callback set, is dropped without any feedback.
            if (!mActive) {
                return;
            }

            if (mQueryInputViewActionCallback == null) {
                return;
            }

            if (id == R.id.fab_mic) {
                mQueryInputViewActionCallback.onActionMic();
            } else if (id == R.id.fab_send) {
                String typedQuery = et_message.getText().toString();
                // An empty field shows a toast and sends nothing.
                if(AppUtil.isNullOrEmpty(typedQuery)) {
                    AppUtil.showShortToastMsg(getContext(), "Please type something..");
                    return;
                }
                mQueryInputViewActionCallback.onActionSendTypedQuery(typedQuery);
                // Clearing the field after the callback has run fires onTextChanged, which
                // switches the buttons back to the mic.
                et_message.setText("");
            } else if (id == R.id.iv_keyboard) {
                mQueryInputViewActionCallback.onActionKeyboard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProcessStarted(ProcessStatusBean processStatusBean) {
        CLog.d(TAG, "onProcessStarted() processStatusBean: " + processStatusBean);

        // Action codes not listed below leave the view unchanged.
        switch (processStatusBean.getActionCode()) {
            // A query or a history fetch closes the voice view, shows the spinner and locks all
            // three inputs until onProcessCompleted or TTS_STOP enables them again.
            case IActionCode.QUERY_TO_DIALOGFLOW:
            case IActionCode.FETCH_CHAT_HISTORY:
                if (mIsVoiceViewDisplaying) {
                    hideVoiceView();
                }
                pb_loading.setVisibility(VISIBLE);

                et_message.setEnabled(false);
                iv_mic.setEnabled(false);
                iv_send.setEnabled(false);
                break;
            // Speech output and media playback show the spinner but leave the inputs enabled.
            case IActionCode.TTS_START:// note: disabled inputs not needed here
            case IActionCode.MEDIA_PLAYER:
                if (mIsVoiceViewDisplaying) {
                    hideVoiceView();
                }
                pb_loading.setVisibility(VISIBLE);

                et_message.setEnabled(true);
                iv_mic.setEnabled(true);
                iv_send.setEnabled(true);
                break;
            case IActionCode.TTS_STOP:
                pb_loading.setVisibility(GONE);

                et_message.setEnabled(true);
                iv_mic.setEnabled(true);
                iv_send.setEnabled(true);
                break;
            // Speech capture disables only the text field; the mic and send buttons keep their
            // current state.
            case IActionCode.STT_START:
                et_message.setEnabled(false);
                showVoiceView();
                break;
            case IActionCode.STT_STOP:
                et_message.setEnabled(true);
                // Runs even when the voice view is not showing, so the hide animation is asked for
                // either way.
                hideVoiceView();
                break;
        }
    }

    @Override
    public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {

    }

    @Override
    public void onProcessCompleted(ProcessStatusBean processStatusBean) {
        CLog.d(TAG, "onProcessCompleted() processStatusBean: " + processStatusBean);
        // Completion of any process, whatever its action code, hides the spinner and re-enables
        // all three inputs.
        pb_loading.setVisibility(GONE);

        et_message.setEnabled(true);
        iv_mic.setEnabled(true);
        iv_send.setEnabled(true);
    }

    // ui logic start
    private void showVoiceView() {
        CLog.d(TAG, "showVoiceView()");
        try {
            // The flag is set before the animation starts, so onProcessStarted treats the voice
            // view as showing even if the animation throws.
            mIsVoiceViewDisplaying = true;
            mMsgAndVoiceInputViewAnim.animateShowVoiceView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideVoiceView() {
        CLog.d(TAG, "hideVoiceView()");
        try {
            mIsVoiceViewDisplaying = false;
            mMsgAndVoiceInputViewAnim.animateHideVoiceView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ui logic end
}
