/*
 * Shows the chatbot's listening and loading state: a speech progress panel, a loading spinner and
 * two lines of speech-to-text results. Construction reads the styled attributes (visibility flags
 * and colors), then inflates the layout and adds it as this view's only child. configureView can
 * later tint the loading spinner. As an IProcessStatusCallback, the view toggles these widgets by
 * action code when a process starts or completes. The active flag gates both callbacks, and
 * setDeActive also hides the panel and the spinner.
 */
package com.ma.chatbot.core.customView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.speech.ui.SpeechProgressView;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.CLog;

public class MaChatBotView extends LinearLayout implements IProcessStatusCallback {


	// Logging Utility Variables
	private static final String TAG = "MaChatBotView";

	// Fields

	// UI
	private LinearLayout lin_lay_speech_progress_view;
	/**
	 * Driven from outside this class; callers get it through getSpeechProgressView.
	 */
	private SpeechProgressView speech_progress_view;
	private TextView tv_stt_results;
	private TextView tv_stt_results_before_wakeup;
	private FrameLayout frame_lay_progress;
	private ProgressBar pb_loading;
	private FloatingActionButton fab_stop_speech;

	/**
	 * Gates onProcessStarted and onProcessCompleted. It is true once init finishes, and setActive
	 * and setDeActive flip it.
	 */
	private boolean active;

	// Flags
	private boolean showSTTResults = true;
	/**
	 * Read once in init to set the text views' starting visibility. showSTTResultsBeforeWakeUp
	 * also reapplies this flag on every call.
	 */
	private boolean showSTTResultsBeforeWakeUp = true;

	// Attributes
	private int sttResultsTextColor;
	private int sttResultsBeforeWakeUpTextColor;
	/**
	 * Only read back through getSpeechProgressBarColor in this class. It stays -1 when the
	 * attribute is absent.
	 */
	private int speechProgressBarColor;
	private int loadingProgressBarColor;
	/**
	 * Needed because -1 as an int is also opaque white (0xFFFFFFFF), so the color value alone
	 * cannot tell an unset attribute from white.
	 */
	private boolean loadingProgressBarColorSet;

	/*------------------------------------------------------*/

	public MaChatBotView(@NonNull Context context) {
		super(context);
		// With null attrs, the attribute block in init is skipped, so the -1 style arguments are
		// never used.
		init(null, -1, -1);
	}

	public MaChatBotView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(attrs, -1, -1);
	}

	public MaChatBotView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs, defStyleAttr, -1);
	}


	/**
	 * The four-argument View constructor exists only from API 21, hence the target annotation.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MaChatBotView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs, defStyleAttr, defStyleRes);
	}

	// Init Methods
	private void init(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {

		CLog.d(TAG, "init()");

		// Initializations
		showSTTResults = true;
		showSTTResultsBeforeWakeUp = true;
		// Defaults are set before attribute parsing so that a view built in code, with no attrs,
		// still gets colors.
		sttResultsTextColor = ContextCompat.getColor(getContext(), R.color.cb_black);
		sttResultsBeforeWakeUpTextColor = ContextCompat.getColor(getContext(), R.color.cb_light_gray);
		// -1 means no color was given. Without a loading bar color attribute, configureView takes
		// the loader color from AppConfig instead.
		speechProgressBarColor = -1;
		loadingProgressBarColor = -1;

		// Styleable Attributes
		if(attrs != null) {
			// Values resolve from the XML attributes first, then from the defStyleAttr theme
			// attribute, then from the defStyleRes style.
			TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.MaChatBotView, defStyleAttr, defStyleRes);
			showSTTResults = arr.getBoolean(R.styleable.MaChatBotView_showSTTResults, true);
			showSTTResultsBeforeWakeUp = arr.getBoolean(R.styleable.MaChatBotView_showSTTResultsBeforeWakeUp, true);
			sttResultsTextColor = arr.getColor(R.styleable.MaChatBotView_sttResultsTextColor, ContextCompat.getColor(getContext(), R.color.cb_black));
			sttResultsBeforeWakeUpTextColor = arr.getColor(R.styleable.MaChatBotView_sttResultsBeforeWakeUpTextColor, ContextCompat.getColor(getContext(), R.color.cb_light_gray));
			speechProgressBarColor = arr.getColor(R.styleable.MaChatBotView_speechProgressBarColor, -1);
			loadingProgressBarColor = arr.getColor(R.styleable.MaChatBotView_loadingProgressBarColor, -1);
			// hasValue is true even when the XML sets white, which is how configureView lets white
			// beat AppConfig.
			loadingProgressBarColorSet = arr.hasValue(R.styleable.MaChatBotView_loadingProgressBarColor);
			// The TypedArray must be recycled after the last read, because it is pooled by the
			// framework.
			arr.recycle();
		}

		// Init Layout
		View customView = LayoutInflater.
				from(getContext()).
				inflate(R.layout.custom_view_ma_chat_bot, null);

		lin_lay_speech_progress_view = customView.findViewById(R.id.lin_lay_speech_progress_view);
		speech_progress_view = customView.findViewById(R.id.speech_progress_view);

		tv_stt_results = customView.findViewById(R.id.tv_stt_results);
		// Visibility is applied only here. showSTTResults later changes only the text.
		tv_stt_results.setVisibility(showSTTResults ? View.VISIBLE : View.GONE);
		tv_stt_results.setTextColor(sttResultsTextColor);

		tv_stt_results_before_wakeup = customView.findViewById(R.id.tv_stt_results_before_wakeup);
		tv_stt_results_before_wakeup.setVisibility(showSTTResultsBeforeWakeUp ? View.VISIBLE : View.GONE);
		tv_stt_results_before_wakeup.setTextColor(sttResultsBeforeWakeUpTextColor);

		frame_lay_progress = customView.findViewById(R.id.frame_lay_progress);
		pb_loading = customView.findViewById(R.id.pb_loading);

		fab_stop_speech = customView.findViewById(R.id.fab_stop_speech);

		// The child fills the width and wraps its content vertically.
		addView(customView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The view starts active, so callbacks act as soon as it is built.
		active = true;
	}

	// Client Config
	public void configureView(AppConfig appConfig) {
		// A null config leaves the spinner's current tint untouched.
		if(appConfig == null) {
			return;
		}
		// A color set by attribute (white too) wins over AppConfig. The config string is used only
		// when the attribute is not set, and Color.parseColor throws IllegalArgumentException if it
		// cannot parse it.
		int color = loadingProgressBarColor;
		if(!loadingProgressBarColorSet) {
			// For example, with the attribute unset and a loader color of "#FF0000" in the config,
			// the spinner is tinted red.
			color = Color.parseColor(appConfig.getBrandingConfig().getColorConfig().getColorLoader());
		}
		// MULTIPLY scales each channel of the drawable by the color: white pixels become exactly
		// the color, and darker pixels come out darker.
		getProgressLoading().getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	// Getters
	public int getSpeechProgressBarColor() {
		return speechProgressBarColor;
	}

	public int getLoadingProgressBarColor() {
		// Returns -1 both when the attribute is unset and when it is set to white.
		return loadingProgressBarColor;
	}

	public SpeechProgressView getSpeechProgressView() {
		return this.speech_progress_view;
	}

	public ProgressBar getProgressLoading() {
		return pb_loading;
	}

	// Views Reset Methods
	public void showSpeechProgressLayout() {
		lin_lay_speech_progress_view.setVisibility(VISIBLE);
	}

	public void hideSpeechProgressLayout() {
		lin_lay_speech_progress_view.setVisibility(GONE);
	}

	public void showSTTResults(String sttResults) {
		tv_stt_results.setText(sttResults);
	}

	public void showSTTResultsBeforeWakeUp(String sttResultsBeforeWakeUp) {
		// The flag is reapplied on each call because hideSTTResultsBeforeWakeUp forces GONE; when
		// the flag is true, the line reappears.
		tv_stt_results_before_wakeup.setVisibility(showSTTResultsBeforeWakeUp ? VISIBLE : GONE);
		tv_stt_results_before_wakeup.setText(sttResultsBeforeWakeUp);
	}

	public void hideSTTResultsBeforeWakeUp() {
		tv_stt_results_before_wakeup.setVisibility(GONE);
		// The text is cleared as well, so stale pre-wake text cannot show if something else makes
		// the view visible again.
		tv_stt_results_before_wakeup.setText("");
	}

	public void showLoading() {
		pb_loading.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		pb_loading.setVisibility(View.GONE);
	}

	// Activate/Deactivate
	public void setActive() {
		active = true;
	}

	/**
	 * The STT text lines are left as they are. Only the panel and the spinner are hidden.
	 */
	public void setDeActive() {
		active = false;
		hideSpeechProgressLayout();
		hideLoading();
	}

	/*------------------------- Process Status Callback (START) -------------------------*/

	@Override
	public void onProcessStarted(ProcessStatusBean processStatusBean) {
		CLog.d(TAG, "onProcessStarted() isActive: " + active);
		// While inactive, status events are only logged and the widgets stay unchanged.
		if(!active) {
			return;
		}
		CLog.d(TAG, "onProcessStarted() processStatusBean: " + processStatusBean);

		// Runs before the switch, so the pre-wake line is cleared even for action codes that no
		// case handles.
		hideSTTResultsBeforeWakeUp();
		// Action codes with no case leave the panel, spinner and STT text as they were.
		switch (processStatusBean.getActionCode()) {
			case IActionCode.QUERY_TO_DIALOGFLOW: {
				hideSpeechProgressLayout();
				showLoading();
				break;
			}
			case IActionCode.FETCH_CHAT_HISTORY: {
				showSTTResults("");
				showLoading();
				break;
			}
			case IActionCode.TTS_START: {
				showSTTResults("");
				hideSpeechProgressLayout();
				showLoading();
				break;
			}
			case IActionCode.STT_START: {
				showSTTResults("");
				showSpeechProgressLayout();
				hideLoading();
				break;
			}
			case IActionCode.STT_STOP: {
				hideSpeechProgressLayout();
				hideLoading();
				break;
			}
			// Listening has begun but no query may be sent yet. The panel and spinner are hidden,
			// and the empty pre-wake line is shown if its flag allows.
			case IActionCode.STT_START_BUT_QUERY_SENDING_NOT_ALLOWED: {
				hideSpeechProgressLayout();
				hideLoading();
				showSTTResultsBeforeWakeUp("");
				break;
			}
			case IActionCode.MEDIA_PLAYER: {
				showSTTResults("");
				hideSpeechProgressLayout();
				showLoading();
				break;
			}
		}
	}

	/**
	 * Progress updates are logged only and change no widget.
	 */
	@Override
	public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {
		CLog.d(TAG, "onProcessProgressUpdate() processStatusBean: " + processStatusBean);
	}

	@Override
	public void onProcessCompleted(ProcessStatusBean processStatusBean) {
		CLog.d(TAG, "onProcessCompleted() isActive: " + active);
		if(!active) {
			return;
		}
		CLog.d(TAG, "onProcessCompleted() processStatusBean: " + processStatusBean);
		// Only these four codes end the loading state. Completion of any other code leaves the
		// widgets unchanged.
		switch (processStatusBean.getActionCode()) {
			case IActionCode.QUERY_TO_DIALOGFLOW: {
				showSTTResults("");
				hideLoading();
				break;
			}
			case IActionCode.FETCH_CHAT_HISTORY: {
				showSTTResults("");
				hideLoading();
				break;
			}
			// Completion is keyed on TTS_STOP, while the start of speech output arrives as
			// TTS_START in onProcessStarted.
			case IActionCode.TTS_STOP: {
				showSTTResults("");
				hideLoading();
				break;
			}
			case IActionCode.MEDIA_PLAYER: {
				showSTTResults("");
				hideLoading();
				break;
			}
		}
	}

	/*------------------------- Process Status Callback (END) -------------------------*/



}
