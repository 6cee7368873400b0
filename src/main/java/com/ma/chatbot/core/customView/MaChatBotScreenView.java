/*
 * Builds a chat screen inside a LinearLayout: a message list, a text field whose content swaps the
 * mic button for a send button, a loader, a partial speech-to-text line and an animated voice
 * input area. Colors set in XML win over the branding config that configureView applies, with -1
 * meaning unset. Clicks reach the IMaChatBotScreenViewCallback only while the view is active, and
 * each click first stops TTS. Process status events lock or unlock input and show or hide the
 * voice area, and a completed chat history fetch appends its messages.
 */
package com.ma.chatbot.core.customView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.adapter.ChatMsgAdapter;
import com.ma.chatbot.core.animation.MsgAndVoiceInputViewAnim;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ColorConfig;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.speech.ui.SpeechProgressView;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.List;

public class MaChatBotScreenView extends LinearLayout implements View.OnClickListener, TextWatcher, IProcessStatusCallback {

    private static final String TAG = MaChatBotScreenView.class.getSimpleName();

    private EditText etMessage;
    /**
     * The text watcher shows fabSend while the field holds text and fabMic otherwise, hiding the
     * other one.
     */
    private ImageView iv_keyboard, fabMic, fabSend, iv_screen_background;
    private RecyclerView rvChatMessage;
    private SpeechProgressView speech_progress_view;
    private ProgressBar pb_loading_api_response;
    private TextView tv_speech_to_text_partial_results;
    private FrameLayout fl_main_container;
    private MsgAndVoiceInputViewAnim mMsgAndVoiceInputViewAnim;

    /**
     * Null until initChatMsgAdapter runs; every add, update and clear method returns silently
     * while it is null.
     */
    private ChatMsgAdapter mChatMsgAdapter;
    /**
     * isVoiceViewDisplaying decides whether a mic click starts or stops STT; active stays false
     * until setActive and gates all clicks.
     */
    private boolean isVoiceViewDisplaying = false, active = false;
    private IMaChatBotScreenViewCallback mCallback;

    /**
     * -1 marks a color not set in XML, and configureView then falls back to the branding config.
     * Since -1 is the int value of opaque white (0xFFFFFFFF), an XML color of exactly opaque white
     * counts as unset too.
     */
    private int screenBackgroundColor, fabMicColor, fabSendColor, sttResultsTextColor, speechProgressBarColor,
            loadingProgressBarColor;
    /**
     * Stays null unless the XML sets screenBackgroundImage, in which case init puts it on
     * iv_screen_background.
     */
    private Drawable drawableScreenBackground;
    private boolean showSTTResults = true;


    public MaChatBotScreenView(Context context) {
        super(context);
        // -1 means no default style.
        init(null, -1, -1);
    }

    public MaChatBotScreenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, -1, -1);
    }

    public MaChatBotScreenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, -1);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, which the TargetApi mark
     * reflects.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaChatBotScreenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets defaults, lets XML attributes override them, inflates the layout and wires the
     * listeners. It finally adds the inflated tree as a single child that fills the width and
     * wraps the height.
     */
    private void init(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        CLog.d(TAG, "init()");

        showSTTResults = true;
        sttResultsTextColor = ContextCompat.getColor(getContext(), R.color.cb_black);
        speechProgressBarColor = loadingProgressBarColor = screenBackgroundColor = fabMicColor = fabSendColor = -1;

        // Attributes from XML, through any constructor that passes them, replace the defaults above.
        if (attrs != null) {
            // The TypedArray is recycled right after reading, as the framework requires, and is
            // not touched afterwards.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaChatBotScreenView, defStyleAttr, defStyleRes);

            screenBackgroundColor = a.getColor(R.styleable.MaChatBotScreenView_screenBackgroundColor, -1);
            this.drawableScreenBackground = a.getDrawable(R.styleable.MaChatBotScreenView_screenBackgroundImage);
            showSTTResults = a.getBoolean(R.styleable.MaChatBotScreenView_showSTTResults, true);
            sttResultsTextColor = a.getColor(R.styleable.MaChatBotScreenView_sttResultsTextColor,
                    ContextCompat.getColor(getContext(), R.color.cb_black));
            speechProgressBarColor = a.getColor(R.styleable.MaChatBotScreenView_speechProgressBarColor, -1);
            fabMicColor = a.getColor(R.styleable.MaChatBotScreenView_fabMicColor, -1);
            fabSendColor = a.getColor(R.styleable.MaChatBotScreenView_fabSendColor, -1);
            loadingProgressBarColor = a.getColor(R.styleable.MaChatBotScreenView_loadingProgressBarColor, -1);
            a.recycle();
        }

        // Inflated without a parent, so the layout root's own layout params are dropped and the
        // LayoutParams passed to addView apply instead.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.custom_view_ma_chat_bot_screen, null);

        fl_main_container = root.findViewById(R.id.fl_main_container);
        iv_screen_background = root.findViewById(R.id.iv_screen_background);

        if (drawableScreenBackground != null) iv_screen_background.setImageDrawable(drawableScreenBackground);

        rvChatMessage = root.findViewById(R.id.rv_chat_message);
        rvChatMessage.setHasFixedSize(false);
        // Vertical and not reversed, so the newest message sits at the last index, which is where
        // every add scrolls to.
        rvChatMessage.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        iv_keyboard = root.findViewById(R.id.iv_keyboard);
        iv_keyboard.setOnClickListener(this);

        etMessage = root.findViewById(R.id.et_message);
        etMessage.addTextChangedListener(this);

        fabMic = root.findViewById(R.id.fab_mic);
        fabMic.setOnClickListener(this);

        fabSend = root.findViewById(R.id.fab_send);
        fabSend.setOnClickListener(this);

        pb_loading_api_response = root.findViewById(R.id.pb_loading_api_response);

        speech_progress_view = root.findViewById(R.id.speech_progress_view);

        tv_speech_to_text_partial_results = root.findViewById(R.id.tv_speech_to_text_partial_results);
        // When showSTTResults is false the line is GONE, though showSTTResults() still updates its
        // text.
        tv_speech_to_text_partial_results.setVisibility(showSTTResults ? VISIBLE : GONE);
        tv_speech_to_text_partial_results.setTextColor(sttResultsTextColor);

        RelativeLayout rel_lay = root.findViewById(R.id.rel_lay_message_and_voice);
        mMsgAndVoiceInputViewAnim = new MsgAndVoiceInputViewAnim(getContext(), rel_lay);

        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void initChatMsgAdapter(Activity activity, IChatMsgCallback callback) {
        mChatMsgAdapter = new ChatMsgAdapter(activity, callback);
        rvChatMessage.setAdapter(mChatMsgAdapter);
    }

    public void setCallback(IMaChatBotScreenViewCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Appends one message and scrolls to the new last item. After a fourth message, getItemCount()
     * is 4, so the scroll goes to index 3. Any exception is printed and swallowed.
     */
    public void addChatMsgIntoRecycler(ChatMsgBean chatMsgBean) {
        try {
            if (mChatMsgAdapter == null) return;
            mChatMsgAdapter.addChatMsg(chatMsgBean);
            rvChatMessage.smoothScrollToPosition(mChatMsgAdapter.getItemCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a batch in list order; a null or empty list, or a missing adapter, does nothing. The
     * catch wraps the whole loop, so one failing message stops the rest.
     */
    public void addChatMsgIntoRecycler(List<ChatMsgBean> chatMsgBeanList) {
        if (mChatMsgAdapter == null || AppUtil.isNullOrEmpty(chatMsgBeanList)) return;

        try {
            for (ChatMsgBean chatMsgBean : chatMsgBeanList) {
                mChatMsgAdapter.addChatMsg(chatMsgBean);
            }

            // Batches of more than two, such as a fetched history of 5, scroll after 300 ms; one
            // or two messages scroll at once. The delayed run reads getItemCount() when it fires,
            // so it also counts messages added in between. new Handler() binds to the calling
            // thread's Looper, so this must run on a thread that has one.
            if (chatMsgBeanList.size() > 2) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rvChatMessage.smoothScrollToPosition(mChatMsgAdapter.getItemCount() - 1);
                    }
                }, 300);
            } else {
                rvChatMessage.smoothScrollToPosition(mChatMsgAdapter.getItemCount() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearChatMsgs() {
        try{
            if(mChatMsgAdapter!=null){
                mChatMsgAdapter.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateChatMsg(ChatMsgBean chatMsgBean) {
        try {
            if (mChatMsgAdapter != null) {
                mChatMsgAdapter.updateChatMsg(chatMsgBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates each message in turn; as the catch surrounds the loop, the first failure skips the
     * remaining ones.
     */
    public void updateChatMsg(List<ChatMsgBean> chatMsgBeanList) {
        try {
            if (mChatMsgAdapter == null || AppUtil.isNullOrEmpty(chatMsgBeanList)) return;
            for (ChatMsgBean chatMsgBean : chatMsgBeanList) {
                mChatMsgAdapter.updateChatMsg(chatMsgBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSTTResults(String partialSpeechResult) {
        tv_speech_to_text_partial_results.setText(partialSpeechResult);
    }

    /**
     * Ignores its argument. The loader becomes INVISIBLE and keeps its space, whereas the TTS_STOP
     * branch below uses GONE.
     */
    public void enableMessageInputUI(ProcessStatusBean processStatusBean) {
        CLog.d(TAG, "enableMessageInputUI()");
        pb_loading_api_response.setVisibility(INVISIBLE);
        etMessage.setEnabled(true);
        fabSend.setEnabled(true);
        fabMic.setEnabled(true);
    }

    /**
     * Only QUERY_TO_DIALOGFLOW and FETCH_CHAT_HISTORY lock input. TTS_START and MEDIA_PLAYER show
     * the loader but keep input enabled, so typing and the mic stay usable during playback.
     * TTS_STOP hides the loader and enables input. Any other code, such as STT_START, leaves
     * loader and input unchanged.
     */
    private void disableMessageInputUI(ProcessStatusBean processStatusBean) {
        CLog.d(TAG, "disableMessageInputUI()");

        // Loader visibility and input enabling depend on the started action's code
        switch (processStatusBean.getActionCode()) {

            case IActionCode.QUERY_TO_DIALOGFLOW:
            case IActionCode.FETCH_CHAT_HISTORY: {
                pb_loading_api_response.setVisibility(VISIBLE);
                etMessage.setEnabled(false);
                fabSend.setEnabled(false);
                fabMic.setEnabled(false);
            }
            break;

            case IActionCode.TTS_STOP: {
                pb_loading_api_response.setVisibility(GONE);
                etMessage.setEnabled(true);
                fabSend.setEnabled(true);
                fabMic.setEnabled(true);
            }
            break;

            case IActionCode.TTS_START:
            case IActionCode.MEDIA_PLAYER: {
                pb_loading_api_response.setVisibility(VISIBLE);
                etMessage.setEnabled(true);
                fabSend.setEnabled(true);
                fabMic.setEnabled(true);
            }
            break;
        }
    }

    public SpeechProgressView getSpeechProgressView() {
        return speech_progress_view;
    }

    /**
     * Returns -1 when the XML did not set speechProgressBarColor.
     */
    public int getSpeechProgressBarColor() {
        return speechProgressBarColor;
    }

    public void setActive() {
        CLog.d(TAG, "setActive()");
        active = true;
    }

    /**
     * Besides stopping click handling, this clears all messages, so activating again starts from
     * an empty list.
     */
    public void setDeActive() {
        CLog.d(TAG, "setDeActive()");
        active = false;
        if(mChatMsgAdapter!=null){
            mChatMsgAdapter.clear();
        }
    }

    /**
     * Each of the four colors uses its XML value unless that value is -1; otherwise the branding
     * config string, such as "#FF5722", is parsed with Color.parseColor. A null branding or color
     * config, or a string parseColor rejects, throws; the exception is printed and the colors
     * after the failing one stay as they were. For example, a bad fab mic string keeps the new
     * background but skips the send button and the loader.
     */
    public void configureView(AppConfig appConfig) {
        if (appConfig == null) return;

        try {
            ColorConfig colorConfig = appConfig.getBrandingConfig().getColorConfig();

            fl_main_container.setBackgroundColor(screenBackgroundColor != -1 ? screenBackgroundColor :
                            Color.parseColor(colorConfig.getColorChatScreenBackground()));

            ViewCompat.setBackgroundTintList(fabMic, ColorStateList.valueOf(fabMicColor != -1 ? fabMicColor :
                    Color.parseColor(colorConfig.getColorFabMic())));

            ViewCompat.setBackgroundTintList(fabSend, ColorStateList.valueOf(fabSendColor != -1 ? fabSendColor :
                    Color.parseColor(colorConfig.getColorFabSend())));

            // MULTIPLY tints the indeterminate drawable by multiplying its pixels with the chosen
            // color.
            pb_loading_api_response.getIndeterminateDrawable().setColorFilter(loadingProgressBarColor != -1 ? loadingProgressBarColor :
                    Color.parseColor(colorConfig.getColorLoader()), android.graphics.PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag changes together with the animation, so the next mic click stops STT instead of
     * starting it.
     */
    private void showSpeechListeningUI() {
        this.isVoiceViewDisplaying = true;
        mMsgAndVoiceInputViewAnim.animateShowVoiceView();
    }

    private void hideSpeechListeningUI() {
        this.isVoiceViewDisplaying = false;
        mMsgAndVoiceInputViewAnim.animateHideVoiceView();
    }

    /**
     * Every accepted click first stops TTS. A mic click then starts or stops STT depending on
     * whether the voice area shows. A send click passes the typed text and empties the field. The
     * keyboard icon stops STT.
     */
    @Override
    public void onClick(View v) {
        CLog.d(TAG, "onClick() active: " + active);
        if (!active) return;

        int id = v.getId();

        if (mCallback == null) return;

        mCallback.onActionStopTTS();

        if (id ==R.id.fab_mic) {
            if (isVoiceViewDisplaying) {
                mCallback.onActionStopSTT();
            } else {
                mCallback.onActionStartSTT();
            }
        } else if (id ==R.id.fab_send) {
            String typedQuery = etMessage.getText().toString();
            mCallback.onActionSendTypedQuery(typedQuery);
            // Clearing the field fires onTextChanged with empty text, which brings back the mic
            // and hides send.
            etMessage.setText("");
        } else if (id ==R.id.iv_keyboard) {
            mCallback.onActionStopSTT();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text AppUtil judges non-empty shows send; empty text shows the mic again.
        if (AppUtil.isNotNullNotEmpty(s.toString())) {
            fabMic.setVisibility(GONE);
            fabSend.setVisibility(VISIBLE);
        } else {
            fabMic.setVisibility(VISIBLE);
            fabSend.setVisibility(GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Applies the loader and input rules of disableMessageInputUI first. It then toggles the voice
     * area for STT_START and STT_STOP, two codes the first step leaves untouched.
     */
    @Override
    public void onProcessStarted(ProcessStatusBean processStatusBean) {
        disableMessageInputUI(processStatusBean);

        switch (processStatusBean.getActionCode()) {
            case IActionCode.STT_START:
                showSpeechListeningUI();
                break;

            case IActionCode.STT_STOP:
                hideSpeechListeningUI();
                break;
        }

    }

    @Override
    public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {

    }

    /**
     * Input is re-enabled for every completed process. For FETCH_CHAT_HISTORY, the data is read as
     * a ResponseBean whose data is a List<ChatMsgBean>. A null or unsuccessful response, or an
     * empty list, adds nothing; otherwise the batch add applies its scrolling rule.
     */
    @Override
    public void onProcessCompleted(ProcessStatusBean processStatusBean) {
        enableMessageInputUI(processStatusBean);

        if (processStatusBean.getActionCode() == IActionCode.FETCH_CHAT_HISTORY) {
            ResponseBean responseBean = (ResponseBean) processStatusBean.getData();
            if (responseBean == null || !responseBean.isSuccess()) return;

            List<ChatMsgBean> chatMessageList = (List<ChatMsgBean>) responseBean.getData();
            if (AppUtil.isNotNullNotEmpty(chatMessageList)) {
                addChatMsgIntoRecycler(chatMessageList);
            }
        }
    }

    /**
     * Actions raised by onClick. onActionStopTTS arrives first on every accepted click, so a
     * keyboard click delivers it followed by onActionStopSTT.
     */
    public interface IMaChatBotScreenViewCallback {
        void onActionSendTypedQuery(String typedText);

        void onActionStartSTT();

        void onActionStopSTT();

        void onActionStopTTS();
    }
}
