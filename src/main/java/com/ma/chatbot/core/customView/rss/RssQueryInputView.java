/*
 * A chat input bar that switches between a typed-text field and a voice capture panel, inflated
 * once in init and added as this layout's single full-width child. Clicks on the keyboard, mic and
 * send icons go to an IQueryInputViewActionCallback, but only after activate() and setCallback
 * have both been called, and each forwarded click first asks the callback to stop speech output.
 * onProcessStarted and onProcessCompleted read the action code in a ProcessStatusBean to show or
 * hide the loader, text field and voice panel and to enable or disable the icons. The text watcher
 * swaps mic and send by whether the field holds text.
 */
package com.ma.chatbot.core.customView.rss;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.callback.IQueryInputViewActionCallback;
import com.ma.chatbot.core.customView.IQueryInputView;
import com.ma.chatbot.core.speech.ui.SpeechProgressView;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

public class RssQueryInputView extends LinearLayout implements IQueryInputView, View.OnClickListener, TextWatcher {
    private static final String TAG = RssQueryInputView.class.getSimpleName();
    /**
     * Gates onClick: it starts false, so every click is dropped until activate() runs.
     */
    private boolean active = false;
    private ImageView iv_keyboard;
    private ImageView iv_mic;
    private ImageView iv_send;
    private ProgressBar pb_loading;
    private EditText etMessage;
    private LinearLayout lin_lay_msg_edit_text;
    private IQueryInputViewActionCallback queryInputViewActionCallback;
    private LinearLayout lin_lay_speech_progress_view;
    private SpeechProgressView speech_progress_view;
    private TextView tv_speech_to_text_partial_results;

    public RssQueryInputView(@NonNull Context context) {
        super(context);
        // -1 marks an absent style value; init does not read attrs or the style arguments and only
        // inflates the layout.
        init(null, -1, -1);
    }

    public RssQueryInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, -1, -1);
    }

    public RssQueryInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, -1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RssQueryInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        CLog.d(TAG, "init()");
        // Inflating with a null parent drops the root's XML layout params, so addView below
        // supplies MATCH_PARENT width and WRAP_CONTENT height instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rss_query_input_view, null);
        iv_keyboard = view.findViewById(R.id.iv_keyboard);
        iv_keyboard.setOnClickListener(this);
        iv_mic = view.findViewById(R.id.iv_mic);
        iv_mic.setOnClickListener(this);
        iv_send = view.findViewById(R.id.iv_send);
        iv_send.setOnClickListener(this);
        pb_loading = view.findViewById(R.id.pb_loading);
        lin_lay_msg_edit_text = view.findViewById(R.id.lin_lay_msg_edit_text);
        etMessage = view.findViewById(R.id.et_message);
        // The watcher also fires on programmatic setText, so each etMessage.setText("") in onClick
        // runs onTextChanged and shows the mic and hides send before later lines run.
        etMessage.addTextChangedListener(this);
        lin_lay_speech_progress_view = view.findViewById(R.id.lin_lay_speech_progress_view);
        speech_progress_view = view.findViewById(R.id.speech_progress_view);
        tv_speech_to_text_partial_results = view.findViewById(R.id.tv_speech_to_text_partial_results);
        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setCallback(IQueryInputViewActionCallback callback) {
        queryInputViewActionCallback = callback;
    }

    @Override

    public SpeechProgressView getSpeechProgressView() {
        return speech_progress_view;
    }

    @Override
    public int getSpeechProgressBarColor() {
        // The loader color is read from a fixed resource on each call, not from the AppConfig
        // passed to configureView.
        return ContextCompat.getColor(getContext(), R.color.cb_color_blue);
    }

    @Override

    public boolean isVoiceViewDisplaying() {
        // The voice panel's visibility is the only record of voice mode; onProcessStarted and the
        // keyboard click change it.
        return lin_lay_speech_progress_view.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showSTTResults(String sttResults) {
        // A null result leaves the previous text in place, while an empty string clears the label.
        if (sttResults != null) {
            tv_speech_to_text_partial_results.setText(sttResults);
        }
    }

    @Override
    public void showSTTResultsBeforeWakeUp(String sttResults) {
        if (sttResults != null) {
            tv_speech_to_text_partial_results.setText(sttResults);
        }
    }

    @Override
    public void configureView(AppConfig appConfig) {
        CLog.d(TAG, "configureView() appConfig: " + appConfig);
        // With a null config the loader keeps its default drawable tint.
        if (appConfig == null) {
            return;
        }
        if (pb_loading != null) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse;
            // MULTIPLY tints the indeterminate drawable with that color.
            pb_loading.getIndeterminateDrawable()
                    .setColorFilter(Color.parseColor(appConfig.getBrandingConfig().getColorConfig().getColorLoader()), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void activate() {
        active = true;
    }

    @Override
    public void deActivate() {
        active = false;
    }

    @Override
    public void onProcessStarted(ProcessStatusBean statusBean) {
        // switch on the action code of the started process
        switch (statusBean.getActionCode()) {
            // While a query or history fetch runs, the text field and keyboard icon are hidden and
            // both icons are disabled; onProcessCompleted re-enables them and shows the keyboard
            // icon but leaves etMessage hidden.
            case IActionCode.QUERY_TO_DIALOGFLOW:
            case IActionCode.FETCH_CHAT_HISTORY:
                pb_loading.setVisibility(View.VISIBLE);
                etMessage.setVisibility(GONE);
                iv_keyboard.setVisibility(GONE);
                iv_send.setEnabled(false);
                iv_mic.setEnabled(false);
                break;
            // During speech or media playback the icons stay enabled, and any click forwarded by
            // onClick calls onActionStopTTS before its own action.
            case IActionCode.TTS_START:
            case IActionCode.MEDIA_PLAYER:
                pb_loading.setVisibility(View.VISIBLE);
                lin_lay_speech_progress_view.setVisibility(GONE);
                iv_send.setEnabled(true);
                iv_mic.setEnabled(true);
                break;
            case IActionCode.TTS_STOP:
                pb_loading.setVisibility(View.GONE);
                lin_lay_speech_progress_view.setVisibility(View.GONE);
                iv_mic.setEnabled(true);
                iv_send.setEnabled(true);
                break;
            // Voice capture hides the mic icon while the panel shows; STT_STOP restores the mic
            // but does not bring the text field back.
            case IActionCode.STT_START:
                pb_loading.setVisibility(View.GONE);
                etMessage.setVisibility(View.GONE);
                lin_lay_speech_progress_view.setVisibility(View.VISIBLE);
                iv_mic.setVisibility(View.GONE);
                break;
            case IActionCode.STT_STOP:
                lin_lay_speech_progress_view.setVisibility(View.GONE);
                iv_mic.setVisibility(View.VISIBLE);
                break;
            // Any other action code leaves the views unchanged.
            default:
                break;
        }
    }

    @Override
    public void onProcessProgressUpdate(ProcessStatusBean statusBean) {

    }

    @Override
    public void onProcessCompleted(ProcessStatusBean statusBean) {
        // Runs for every action code; INVISIBLE keeps the loader's layout space, unlike the GONE
        // set in onProcessStarted.
        pb_loading.setVisibility(View.INVISIBLE);
        iv_keyboard.setVisibility(View.VISIBLE);
        iv_mic.setEnabled(true);
        iv_send.setEnabled(true);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing "a" hides the mic and shows send; deleting back to "" shows the mic and hides
        // send. INVISIBLE keeps each icon's slot, so the row does not shift.
        if (AppUtil.isNotNullNotEmpty(s.toString())) {
            iv_mic.setVisibility(View.INVISIBLE);
            iv_send.setVisibility(View.VISIBLE);
        } else {
            iv_mic.setVisibility(View.VISIBLE);
            iv_send.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {
        CLog.d(TAG, "onClick() active: " + active);
        // Without activation or a callback the click is dropped with no feedback.
        if (!active) {
            return;
        }
        int resId = view.getId();
        if (queryInputViewActionCallback == null) {
            return;
        }
        // Called for a click on any of the three icons, before the branch below, even when send is
        // then rejected for empty text.
        queryInputViewActionCallback.onActionStopTTS();
        if (resId == R.id.iv_mic) {
            queryInputViewActionCallback.onActionMic();
        } else if (resId == R.id.iv_send) {
            String query = etMessage.getText().toString();
            // An empty query shows a toast and nothing is sent or cleared.
            if (AppUtil.isNullOrEmpty(query)) {
                AppUtil.showShortToastMsg(getContext(), "Please type something..");
                return;
            }
            queryInputViewActionCallback.onActionSendTypedQuery(query);
            // Clearing fires onTextChanged, which shows the mic and hides send for the next query.
            etMessage.setText("");
        } else if (resId == R.id.iv_keyboard) {
            queryInputViewActionCallback.onActionKeyboard();
            // setText("") below first fires the watcher; the branch then sets the final icon
            // state. In the show branch send is made VISIBLE over the watcher's INVISIBLE, so it
            // appears on an empty field, and tapping it only shows the toast.
            pb_loading.setVisibility(GONE);
            lin_lay_speech_progress_view.setVisibility(GONE);
            etMessage.setText("");
            // The toggle direction comes from the text field's current visibility, so each tap
            // flips between text entry and mic mode.
            if (etMessage.getVisibility() == View.VISIBLE) {
                etMessage.setVisibility(GONE);
                iv_mic.setVisibility(View.VISIBLE);
                iv_send.setVisibility(GONE);
                AppUtil.hideKeyboard(etMessage);
            } else {
                etMessage.setVisibility(View.VISIBLE);
                etMessage.setEnabled(true);
                iv_mic.setVisibility(View.GONE);
                iv_send.setVisibility(View.VISIBLE);
                etMessage.requestFocus();
                AppUtil.showKeyboard(etMessage);
            }
        }
    }
}
