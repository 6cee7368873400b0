/*
 * Drives a voice and text chatbot session by connecting speech recognition, text-to-speech, a chat
 * message database, a media player and optional views to request and response handling that
 * subclasses supply. After activate() gets the microphone permission, initBot() builds the helpers
 * and starts a chat-history fetch. The completion of that fetch sends the first query or starts
 * listening. All progress then goes through one process-status callback, which updates the views
 * and decides what happens next. Recognized or typed text becomes a request, the response is shown
 * or spoken, and when an utterance ends listening may restart, closing the loop. Two flags steer
 * that loop: botAllowedToSendQuery for wake-up-word gating and foregroundBot for showing replies
 * versus speaking them.
 */
package com.ma.chatbot.core.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ma.chatbot.core.asyncTask.IBotAsync;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ChatMsgListBucket;
import com.ma.chatbot.core.beans.MediaBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.callback.IMaChatBotObserver;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.callback.IQueryInputViewActionCallback;
import com.ma.chatbot.core.callback.ISpeechToTextCallback;
import com.ma.chatbot.core.callback.ITextToSpeechCallback;
import com.ma.chatbot.core.customView.IChatListView;
import com.ma.chatbot.core.customView.IQueryInputView;
import com.ma.chatbot.core.customView.ISpeechView;
import com.ma.chatbot.core.dialog.ChangeLanguageDialogFragment;
import com.ma.chatbot.core.helper.ChatMsgDatabaseHelper;
import com.ma.chatbot.core.helper.IBotDFHelper;
import com.ma.chatbot.core.helper.LocaleHelper;
import com.ma.chatbot.core.helper.MediaPlayerHelper;
import com.ma.chatbot.core.helper.SpeechToTextHelper;
import com.ma.chatbot.core.helper.TextToSpeechHelper;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.persistence.sharedPreference.IBotSharedPreference;
import com.ma.chatbot.core.util.AppConfigInitializer;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppConstant.IQueryType;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.util.PermissionGrantingHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

abstract public class BaseChatBotController<C extends IChatMsgCallback, DIALOGFLOW_REQUEST_BEAN> {
    private static final String TAG = BaseChatBotController.class.getSimpleName();

    /**
     * Shared, reused status beans for speech-recognition start and stop events. The same instances
     * are passed on every call, so receivers should not keep or change them.
     */
    protected ProcessStatusBean PSB_STT_START = new ProcessStatusBean(IActionCode.STT_START), PSB_STT_STOP = new ProcessStatusBean(IActionCode.STT_STOP), PSB_STT_START_BUT_QUERY_SENDING_NOT_ALLOWED = new ProcessStatusBean(IActionCode.STT_START_BUT_QUERY_SENDING_NOT_ALLOWED);
    /**
     * continuousListening is set by activate(). foregroundBot is set by whichever view setter ran
     * last. botAllowedToSendQuery is false while only a wake-up command is accepted.
     * canAutoStartListeningAfterLastMsgBlurteOut is turned off by keyboard interaction and turned
     * back on when the next query completes.
     */
    protected boolean continuousListening, botActive = false, foregroundBot = false, botAllowedToSendQuery, canAutoStartListeningAfterLastMsgBlurteOut = true;


    protected IQueryInputView mQueryInputView;
    protected IChatListView mChatListView;
    protected ISpeechView mSpeechView;
    protected IBotDFHelper mBotDFHelper;
    protected IBotAsync mBotAsync;
    protected SpeechToTextHelper mSpeechToTextHelper;
    protected TextToSpeechHelper mTextToSpeechHelper;
    protected ChatMsgDatabaseHelper mChatMsgDatabaseHelper;
    protected Activity mActivity;
    protected IBotSharedPreference mSharedPreference;
    protected AudioManager mAudioManager;
    protected IMaChatBotObserver mChatBotObserver;
    protected AppConfig mAppConfig;
    protected List<String> mWakeUpCommands;

    protected Float mTextToSpeechRate;
    protected Float mTextToSpeechPitch;

    protected MediaPlayerHelper mMediaPlayerHelper;
    /**
     * Maps each text-to-speech utterance id to the beans spoken in it. An entry is added in
     * speakChatMessage and removed when a TTS_STOP completion carrying that id is handled.
     */
    protected Map<String, List<ChatMsgBean>> mMapCMB = new HashMap<>();
    protected PermissionGrantingHelper mPermissionGrantingHelper;
    protected static final String[] mPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
    protected BotRequest mFirstBotRequest;

    /**
     * Set when a foreground response is added to the chat list, and cleared when a new query
     * starts. Later, a finished utterance whose last bean has the same id triggers payload
     * delivery or the listening restart.
     */
    protected ChatMsgBean mLastDisplayableChatMsgBean;
    protected List<ChatMsgBean> mLastPayloadChatMsgBeanList;
    /**
     * Loads the app config and stores it in shared preferences right away. It also builds the
     * permission helper, whose callback runs initBot() once the permission is granted or shows an
     * alert when it is refused.
     */
    public BaseChatBotController(Activity activity) {

        mActivity = activity;

        mChatMsgDatabaseHelper = new ChatMsgDatabaseHelper(mActivity);
        mSharedPreference = BotSharedPreference.getInstance(activity);
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        mAppConfig = AppConfigInitializer.getAppConfig(activity, "SIMPLY_SAVE");
        mSharedPreference.storeAppConfig(mAppConfig);
        mPermissionGrantingHelper = new PermissionGrantingHelper(new PermissionGrantingHelper.IPermissionGrantingCallback() {
            @Override
            public void onPermissionsGranted(ResponseBean responseBean) {
                CLog.d(TAG, "onPermissionsGranted() responseBean: " + responseBean);

                if (responseBean.isSuccess()) {
                    initBot();
                } else {
                    mPermissionGrantingHelper.showGrantPermissionAlertDialog(mActivity);
                }
            }
        });
    }


    public IBotDFHelper getBotDFHelper() {
        return mBotDFHelper;
    }

    public void setBotDFHelper(IBotDFHelper botDFHelper) {
        mBotDFHelper = botDFHelper;
    }

    public boolean isContinuousListening() {
        return continuousListening;
    }

    public Boolean isBotActive() {
        return botActive;
    }

    public void setTextToSpeechPitch(Float textToSpeechPitch) {
        mTextToSpeechPitch = textToSpeechPitch;
    }

    public void setTextToSpeechRate(Float textToSpeechRate) {
        mTextToSpeechRate = textToSpeechRate;
    }

    private void setBotActive(boolean botActive) {
        this.botActive = botActive;
    }

    public boolean isForegroundBot() {
        return foregroundBot;
    }

    private void setForegroundBot(boolean foregroundBot) {
        this.foregroundBot = foregroundBot;
    }

    public boolean isBotAllowedToSendQuery() {
        return botAllowedToSendQuery;
    }

    private void setBotAllowedToSendQuery(boolean botAllowedToSendQuery) {
        this.botAllowedToSendQuery = botAllowedToSendQuery;
    }

    public ISpeechView getSpeechView() {
        return mSpeechView;
    }

    private void setSpeechView(ISpeechView speechView) {
        mSpeechView = speechView;
        setForegroundBot(false);
        mSpeechView.configureView(mAppConfig);
    }

    /**
     * The view setters mark the bot as foreground when they attach a visible view. They must run
     * before activate(), because initBot() wires callbacks only into the views present at that
     * time.
     */
    public void setQueryInputView(IQueryInputView queryInputView) {
        mQueryInputView = queryInputView;
        setForegroundBot(true);
        mQueryInputView.configureView(mAppConfig);

    }

    public void setChatListView(IChatListView chatListView) {
        mChatListView = chatListView;
        setForegroundBot(true);
        mChatListView.configureView(mAppConfig);
    }

    public List<String> getWakeUpCommands() {
        return mWakeUpCommands;
    }

    private void setWakeUpCommands(List<String> wakeUpCommands) {
        mWakeUpCommands = wakeUpCommands;
    }

    /**
     * If the permission is already granted, the helper's response succeeds and initBot() runs at
     * once. Otherwise initBot() runs later, when the host forwards onRequestPermissionsResult and
     * the grant callback fires.
     */
    public void activate(IMaChatBotObserver maChatBotObserver, boolean continuousListening) {
        CLog.d(TAG, "activate()");
        mChatBotObserver = maChatBotObserver;
        this.continuousListening = continuousListening;

        ResponseBean responseBean = mPermissionGrantingHelper.requestPermission(mActivity, mPermissions);

        if (responseBean.isSuccess()) {
            initBot();
        }
    }

    /**
     * The text-to-speech callback only logs lifecycle events. It shows a snackbar when the engine
     * fails to initialize. Utterance completion is reported separately through the process-status
     * callback passed to speakOut.
     */
    private ITextToSpeechCallback mTTSCallback = new ITextToSpeechCallback() {
        @Override
        public void onTextToSpeechInitialization(ResponseBean responseBean) {
            CLog.d(TAG, "onTextToSpeechInitialization() responseBean: " + responseBean);

            if (!responseBean.isSuccess()) {
                AppUtil.showErrorSnackbar(mActivity, responseBean.getMessage());
            }
        }

        @Override
        public void onTTSStarted(String utteranceId) {
            CLog.d(TAG, "onTTSStarted() utteranceId: " + utteranceId);
        }

        @Override
        public void onTTSStopped(String utteranceId) {
            CLog.d(TAG, "onTTSStopped() utteranceId: " + utteranceId);
        }

        @Override
        public void onTTSShutDown() {
            CLog.d(TAG, "onTTSShutDown()");
        }
    };

    private ISpeechToTextCallback mSTTCallback = new ISpeechToTextCallback() {
        @Override
        public void onSpeechToTextConverted(IProcessStatusCallback callback, String recognizedText) {
            CLog.d(TAG, "onSpeechToTextConverted() recognizedText: " + recognizedText);

            if (AppUtil.isNotNullNotEmpty(recognizedText)) {
                if (!isBotAllowedToSendQuery() && AppUtil.isWakeUpCommand(getWakeUpCommands(), recognizedText)) {
                    CLog.d(TAG, "onSpeechToTextConverted() WakeUp Command DETECTED!");
                    mProcessStatusCallback.onProcessStarted(PSB_STT_START);
                } else if (!isBotAllowedToSendQuery()) {
                    CLog.d(TAG, "onSpeechToTextConverted() Bot NOT Allowed to Send Query");
                } else {
                    List<IProcessStatusCallback> processStatusCallbackList = AppUtil.getProcessStatusCallbackList(callback, mProcessStatusCallback);
                    sendRequestToDialogFlow(IQueryType.NON_KEYBOARD_TYPED_QUERY, processStatusCallbackList, prepareDialogflowRequestBean(recognizedText, AppUtil.isTranslationRequired(mActivity)));
                }
            } else if (isContinuousListening()) {
                mProcessStatusCallback.onProcessStarted(PSB_STT_START_BUT_QUERY_SENDING_NOT_ALLOWED);
            } else {
                stopListening();
            }
        }

        @Override
        public void onSpeechToTextPartialResults(List<String> partialResults) {
            String textToForcefullyDisplay = AppUtil.getConcatinatedString(partialResults);

            if (isBotAllowedToSendQuery()) {
                if (mSpeechView != null) {
                    mSpeechView.showSTTResults(textToForcefullyDisplay);
                }
                if (mQueryInputView != null) {
                    mQueryInputView.showSTTResults(textToForcefullyDisplay);
                }
            } else if (mSpeechView != null) {
                mSpeechView.showSTTResultsBeforeWakeUp(textToForcefullyDisplay);
            }
        }

        @Override
        public void onErrorOccurredSpeechToTextConversion() {
            CLog.d(TAG, "onErrorOccurredSpeechToTextConversion()");
        }
    };

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CLog.d(TAG, "onRequestPermissionsResult() requestCode: " + requestCode);

        mPermissionGrantingHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The subclass factories run first, and mProcessStatusCallback is replaced by the subclass's
     * callback. Every later status event therefore goes to that object, not to the default field
     * value.
     */
    private void initBot() {
        CLog.d(TAG, "initBot() STARTED");

        mBotDFHelper = initBotDFHelper();
        mBotAsync = initBotAsync();
        mProcessStatusCallback = initBotControllerProcessStatusCallback();

        // An activate() after deActivate() replaces the engines, so the earlier ones are shut down.
        if (mTextToSpeechHelper != null) {
            mTextToSpeechHelper.shutDownTextToSpeech();
        }
        if (mSpeechToTextHelper != null) {
            mSpeechToTextHelper.shutDownSpeechToText();
        }

        mTextToSpeechHelper = new TextToSpeechHelper(mActivity, mTTSCallback, mTextToSpeechRate, mTextToSpeechPitch);
        mSpeechToTextHelper = new SpeechToTextHelper(mActivity, mSTTCallback);

        // When both views exist, the query input view's progress view is set last, so it is the
        // one passed to the speech helper most recently.
        if (mSpeechView != null) {
            mSpeechToTextHelper.setVoiceView(mSpeechView.getSpeechProgressView(), mSpeechView.getSpeechProgressBarColor());
        }

        if (mQueryInputView != null) {
            mQueryInputView.setCallback(getQueryActionCallback());
            mSpeechToTextHelper.setVoiceView(mQueryInputView.getSpeechProgressView(), mQueryInputView.getSpeechProgressBarColor());
        }

        if (mChatListView != null) {
            mChatListView.initChatMsgAdapter(mActivity, getChatMsgCallback());
        }

        mSpeechToTextHelper.setContinuousListening(isContinuousListening());

        mMediaPlayerHelper = new MediaPlayerHelper(mActivity);

        // start() fetches the history. The FETCH_CHAT_HISTORY completion then decides whether to
        // send a first request or to listen for a wake-up command.
        start();

        CLog.d(TAG, "initBot() COMPLETED");
    }

    private void start() {

        // Guards against start() running before initBot() has built the speech helper.
        if (mSpeechToTextHelper == null) {
            CLog.e(TAG, "start() Speech To Text Helper is NULL");
            return;
        }

        // The controller's callback and every view get the history result. Any view that was never
        // set is passed as null in this list.
        List<IProcessStatusCallback> callbackList = Arrays.asList(mProcessStatusCallback, mSpeechView, mQueryInputView, mChatListView);
        mBotAsync.fetchChatHistory(callbackList);
        activateBot();
    }

    private void activateBot() {
        setBotActive(true);

        if (mSpeechView != null) {
            mSpeechView.activate();
        }

        if (mChatListView != null) {
            mChatListView.activate();
        }

        if (mQueryInputView != null) {
            mQueryInputView.activate();
        }
    }

    protected void startListening() {
        startListening(true);
    }

    /**
     * The flag is recorded before the active check, so it changes even when the bot is inactive
     * and nothing starts. The status event then sets the same flag again through onProcessStarted.
     */
    protected void startListening(boolean isBotAllowedSendQuery) {
        CLog.d(TAG, "startListening() isBotAllowedSendQuery: " + isBotAllowedSendQuery);

        setBotAllowedToSendQuery(isBotAllowedSendQuery);

        if (!botActive) {
            CLog.e(TAG, "startListening() Bot NOT Active.");
            return;
        }

        mProcessStatusCallback.onProcessStarted(isBotAllowedSendQuery ? PSB_STT_START : PSB_STT_START_BUT_QUERY_SENDING_NOT_ALLOWED);

        if (mSpeechToTextHelper != null) {
            mSpeechToTextHelper.startListening();
        } else {
            CLog.e(TAG, "startListening() SpeechToTextHelper is NOT yet initialized.");
        }
    }

    protected void stopListening() {
        CLog.d(TAG, "stopListening()");

        if (mProcessStatusCallback != null) {
            mProcessStatusCallback.onProcessStarted(PSB_STT_STOP);
        }

        if (mSpeechToTextHelper != null) {
            mSpeechToTextHelper.stopListening();
        }
    }

    /**
     * Stops speech, listening and media and deactivates the views, but keeps the engines.
     * shutDown() additionally releases the text-to-speech and speech-to-text engines.
     */
    public void deActivate() {
        CLog.d(TAG, "deActivate()");

        if (mTextToSpeechHelper != null) {
            mTextToSpeechHelper.stopTextToSpeech();
        }

        if (mSpeechToTextHelper != null) {
            mSpeechToTextHelper.stopListening();
        }

        if (mSpeechView != null) {
            mSpeechView.deActivate();
        }

        if (mChatListView != null) {
            mChatListView.deActivate();
        }

        if (mQueryInputView != null) {
            mQueryInputView.deActivate();
        }

        if (mMediaPlayerHelper != null) {
            mMediaPlayerHelper.killMediaPlayer();
        }
        setBotActive(false);
    }

    public void shutDown() {
        CLog.d(TAG, "shutDown()");

        if (mTextToSpeechHelper != null) {
            mTextToSpeechHelper.shutDownTextToSpeech();
        }

        if (mSpeechToTextHelper != null) {
            mSpeechToTextHelper.shutDownSpeechToText();
        }

        if (mSpeechView != null) {
            mSpeechView.deActivate();
        }

        if (mChatListView != null) {
            mChatListView.deActivate();
        }

        if (mQueryInputView != null) {
            mQueryInputView.deActivate();
        }

        if (mMediaPlayerHelper != null) {
            mMediaPlayerHelper.killMediaPlayer();
        }

        setBotActive(false);
    }

    /**
     * initBot() calls these four factories and getChatMsgCallback() in this order: async,
     * Dialogflow helper, status callback, query callback, chat callback.
     */
    abstract public IBotAsync initBotAsync();

    abstract public IBotDFHelper initBotDFHelper();

    abstract public IProcessStatusCallback initBotControllerProcessStatusCallback();

    abstract public IQueryInputViewActionCallback getQueryActionCallback();

    abstract public C getChatMsgCallback();


    /**
     * A ready-made chat message callback that a subclass's getChatMsgCallback() can return.
     * Suggestions send the option value and media selections send the media name, both without
     * translation.
     */
    protected IChatMsgCallback mChatMsgCallback = new IChatMsgCallback() {
        @Override
        public void onChatMsgSuggestionSelected(OptionBean optionBean) {
            List<IProcessStatusCallback> callbackList = AppUtil.getProcessStatusCallbackList(mProcessStatusCallback);
            sendRequestToDialogFlow(IQueryType.SUGGESTION_CLICK_QUERY, callbackList, prepareDialogflowRequestBean(optionBean.getValue(), false));
        }

        @Override
        public void onChatMsgMediaSelected(IProcessStatusCallback callback, MediaBean mediaBean) {
            List<IProcessStatusCallback> callbackList = AppUtil.getProcessStatusCallbackList(callback, mProcessStatusCallback);
            sendRequestToDialogFlow(IQueryType.NON_KEYBOARD_TYPED_QUERY, callbackList, prepareDialogflowRequestBean(mediaBean.getName(), false));
        }

        @Override
        public void onChatMsgSpeakEvent(int actionCode, IProcessStatusCallback callback, ChatMsgBean chatMsgBean) {
            CLog.d(TAG, "onChatMsgSpeakEvent() actionCode: " + actionCode + " chatMsgBean: " + chatMsgBean.getId());
            switch (actionCode) {
                // TTS_START stops any current speech first, while TTS_QUEUE_UP does not. In both
                // cases the bean is marked spoken and reading, persisted, and spoken only after
                // the database update reports done.
                case IActionCode.TTS_START:
                    mTextToSpeechHelper.stopTextToSpeech();

                    chatMsgBean.setMessageSpokenOnce(true);
                    chatMsgBean.setMessageReading(true);

                    mChatMsgDatabaseHelper.updateChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
                        @Override
                        public void onOperationDone(ChatMsgBean chatMsgBean) {
                            speakChatMessage(chatMsgBean, mProcessStatusCallback);
                        }
                    });

                    break;
                case IActionCode.TTS_QUEUE_UP:

                    chatMsgBean.setMessageSpokenOnce(true);
                    chatMsgBean.setMessageReading(true);

                    mChatMsgDatabaseHelper.updateChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
                        @Override
                        public void onOperationDone(ChatMsgBean chatMsgBean) {
                            speakChatMessage(chatMsgBean, mProcessStatusCallback);
                        }
                    });
                    break;
                // Persists the bean as it was passed in, then stops speech once the update
                // finishes.
                case IActionCode.TTS_STOP:
                    mChatMsgDatabaseHelper.updateChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
                        @Override
                        public void onOperationDone(ChatMsgBean chatMsgBean) {
                            mTextToSpeechHelper.stopTextToSpeech();
                        }
                    });
                    break;
            }
        }

        @Override
        public void onChatMsgMediaClicked(IProcessStatusCallback callback, MediaBean mediaBean) {

        }
    };

    /**
     * A ready-made query input callback that a subclass's getQueryActionCallback() can return.
     * Every action except the mic stops speech and media before doing its own work.
     */
    protected IQueryInputViewActionCallback mQueryInputViewActionCallback = new IQueryInputViewActionCallback() {
        @Override
        public void onActionStopTTS() {
            CLog.d(TAG, "onActionStopTTS()");

            if (mTextToSpeechHelper != null) {
                mTextToSpeechHelper.stopTextToSpeech();
            }

            if (mMediaPlayerHelper != null) {
                mMediaPlayerHelper.killMediaPlayer();
            }
        }

        @Override
        public void onActionKeyboard() {
            CLog.d(TAG, "onActionKeyboard()");
            onActionStopTTS();
            stopListening();
        }

        @Override
        public void onActionMic() {
            CLog.d(TAG, "onActionMic()");
            onActionStopTTS();
            startListening();
        }

        @Override
        public void onActionSendTypedQuery(String query) {
            CLog.d(TAG, "onActionSendTypedQuery() query: " + query);
            // Disables the auto-listen that follows the last spoken message. QUERY_TO_DIALOGFLOW
            // completion sets it back to true.
            canAutoStartListeningAfterLastMsgBlurteOut = false;
            onActionStopTTS();
            AppUtil.hideKeyboard(mActivity.getCurrentFocus());
            List<IProcessStatusCallback> callbackList = AppUtil.getProcessStatusCallbackList(mProcessStatusCallback);
            sendRequestToDialogFlow(IQueryType.KEYBOARD_TYPED_QUERY, callbackList, prepareDialogflowRequestBean(query, AppUtil.isTranslationRequired(mActivity)));
        }

        @Override
        public void onActionQueryEditTextClicked() {
            CLog.d(TAG, "onActionQueryEditTextClicked()");
            canAutoStartListeningAfterLastMsgBlurteOut = false;
            onActionStopTTS();
        }
    };

    /**
     * Default status callback. It is replaced in initBot() by the subclass's instance but stays in
     * use until then.
     */
    protected IProcessStatusCallback mProcessStatusCallback = new IProcessStatusCallback() {
        @Override
        public void onProcessStarted(ProcessStatusBean processStatusBean) {
            CLog.d(TAG, "onProcessStarted() processStatusBean: " + processStatusBean);

            // STT events switch wake-up gating. A new Dialogflow query clears the last displayed
            // bean and payload list, so a finished utterance from an older reply cannot match at
            // the id check below.
            switch (processStatusBean.getActionCode()) {
                case IActionCode.STT_START:
                    setBotAllowedToSendQuery(true);
                    break;
                case IActionCode.STT_START_BUT_QUERY_SENDING_NOT_ALLOWED:
                    setBotAllowedToSendQuery(false);
                    break;
                case IActionCode.QUERY_TO_DIALOGFLOW:
                    mLastDisplayableChatMsgBean = null;
                    mLastPayloadChatMsgBeanList = null;
                    break;
            }
            if (mSpeechView != null) {
                mSpeechView.onProcessStarted(processStatusBean);
            }

            if (mChatListView != null) {
                mChatListView.onProcessStarted(processStatusBean);
            }

            if (mQueryInputView != null) {
                mQueryInputView.onProcessStarted(processStatusBean);
            }
        }

        @Override
        public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {
            CLog.d(TAG, "onProcessProgressUpdate() processStatusBean: " + processStatusBean);
        }

        @Override
        public void onProcessCompleted(ProcessStatusBean processStatusBean) {
            CLog.d(TAG, "onProcessCompleted() processStatusBean: " + processStatusBean);

            ChatMsgBean lastDisplayableChatMsgBean = null;
            List<ChatMsgBean> listForDB;
            boolean isMediaPlaying = false;

            switch (processStatusBean.getActionCode()) {
                // TTS_STOP means one utterance finished. Its beans are looked up by utterance id,
                // unmarked as reading, persisted and refreshed in the list. In background mode
                // their payload is delivered. The map entry is then removed, and the code decides
                // whether to resume listening.
                case IActionCode.TTS_STOP:
                    if (mSpeechView != null) {
                        mSpeechView.onProcessCompleted(processStatusBean);
                    }

                    if (mChatListView != null) {
                        mChatListView.onProcessCompleted(processStatusBean);
                    }

                    if (mQueryInputView != null) {
                        mQueryInputView.onProcessCompleted(processStatusBean);
                    }
                    String id = processStatusBean.getId();


                    if (AppUtil.isNotNullNotEmpty(id)) {
                        List<ChatMsgBean> chatMsgBeanList = mMapCMB.get(id);

                        if (AppUtil.isNotNullNotEmpty(chatMsgBeanList)) {
                            // The last bean of the utterance is the one compared later. For a list
                            // of three beans, this is the bean at index 2.
                            lastDisplayableChatMsgBean = chatMsgBeanList.get(chatMsgBeanList.size() - 1);
                            for (ChatMsgBean chatMsgBean : chatMsgBeanList) {
                                chatMsgBean.setMessageReading(false);
                            }

                            listForDB = AppUtil.getDisplayableChatBeanList(chatMsgBeanList);
                            if (AppUtil.isNotNullNotEmpty(listForDB)) {
                                mChatMsgDatabaseHelper.updateChatMsgAsynchronously(listForDB, new ChatMsgDatabaseHelper.IDbChatMsgListCallback() {
                                    @Override
                                    public void onOperationDone(List<ChatMsgBean> chatMsgBeans) {
                                        if (mChatListView != null) {
                                            mChatListView.updateChatMsg(chatMsgBeans);
                                        }
                                    }
                                });
                            }

                            isMediaPlaying = AppUtil.doesHaveMediaToPlay(chatMsgBeanList);

                            // Background mode delivers payloads here, after the combined speech
                            // finishes. Foreground mode delivers them through
                            // mLastPayloadChatMsgBeanList below.
                            if (!isForegroundBot()) {
                                sendChatBotCustomPayload(chatMsgBeanList);
                            }

                        }

                        mMapCMB.remove(id);
                    }

                    if (isForegroundBot()) {
                        // Foreground auto actions happen only when the finished utterance ends
                        // with the reply's last displayed bean. For example, if a reply showed
                        // beans b1 to b3, finishing b3 triggers them. Host payloads take priority
                        // over restarting the microphone.
                        if (mLastDisplayableChatMsgBean != null && lastDisplayableChatMsgBean != null && mLastDisplayableChatMsgBean.getId().equals(lastDisplayableChatMsgBean.getId())) {
                            if(AppUtil.havePayloadForHost(mLastPayloadChatMsgBeanList)){
                                sendChatBotCustomPayload(mLastPayloadChatMsgBeanList);
                            }
                            else if(canAutoStartListeningAfterLastMsgBlurteOut) {
                                startListening(true);
                            }
                        }
                    } else {
                        // Background mode resumes listening after speech, unless the spoken beans
                        // include media, whose own MEDIA_PLAYER completion restarts listening
                        // instead.
                        if (isContinuousListening() && !isMediaPlaying) {
                            startListening(true);
                        }
                    }
                    break;
                case IActionCode.MEDIA_PLAYER:
                    if (mSpeechView != null) {
                        mSpeechView.onProcessCompleted(processStatusBean);
                    }

                    if (mChatListView != null) {
                        mChatListView.onProcessCompleted(processStatusBean);
                    }

                    if (mQueryInputView != null) {
                        mQueryInputView.onProcessCompleted(processStatusBean);
                    }

                    if (isContinuousListening()) {
                        startListening(true);
                    }
                    break;
                case IActionCode.QUERY_TO_DIALOGFLOW:
                    // Re-enables auto-listen before the response is handled, so a new reply can
                    // again restart the microphone.
                    canAutoStartListeningAfterLastMsgBlurteOut = true;
                    if (mSpeechView != null) {
                        mSpeechView.onProcessCompleted(processStatusBean);
                    }

                    if (mChatListView != null) {
                        mChatListView.onProcessCompleted(processStatusBean);
                    }

                    if (mQueryInputView != null) {
                        mQueryInputView.onProcessCompleted(processStatusBean);
                    }

                    processDialogFlowResponse((ResponseBean) processStatusBean.getData());
                    break;
                case IActionCode.FETCH_CHAT_HISTORY:
                    // A successful history fetch raises the launch count, for example from 4 to 5.
                    // A failed fetch resets it to 1 and prepares the default first query.
                    mFirstBotRequest = null;

                    if (((ResponseBean) processStatusBean.getData()).isSuccess()) {
                        mSharedPreference.setBotScreenLaunchCount(mSharedPreference.getBotScreenLaunchCount() + 1);
                    } else {
                        mSharedPreference.setBotScreenLaunchCount(1L);
                        mFirstBotRequest = AppUtil.getFirstHelloChatQuery(mActivity);
                    }

                    if (mChatBotObserver != null) {
                        // When an observer is set, its query always replaces the default, and a
                        // null result means no first request is sent.
                        mFirstBotRequest = mChatBotObserver.getChatInitializationQuery(mActivity, mSharedPreference.getBotScreenLaunchCount());
                    }

                    if (mFirstBotRequest != null) {
                        // The first request is sent after a 1000 ms delay. With no first request,
                        // continuous mode starts listening in wake-up-only mode.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendRequestToDialogFlow(IQueryType.NON_KEYBOARD_TYPED_QUERY, Arrays.asList(mProcessStatusCallback), prepareDialogflowRequestBean(mFirstBotRequest));
                            }
                        }, 1000);
                    } else if (isContinuousListening()) {
                        startListening(false);
                    }
                    break;
            }
        }
    };


    /**
     * Returns at once. Success only means the request was passed to sendRequestToDialogFlow, not
     * that a reply arrived; exceptions thrown while dispatching are reported as failure.
     */
    public ResponseBean sendUserDefinedBotRequest(BotRequest botRequest) {
        CLog.d(TAG, "sendUserDefinedBotRequest() botRequest: " + botRequest);

        ResponseBean responseBean;
        try {
            if (botRequest == null) {
                responseBean = new ResponseBean(false, "Bot request is NULL. Please send valid request");
            } else {
                sendRequestToDialogFlow(IQueryType.NON_KEYBOARD_TYPED_QUERY, AppUtil.getProcessStatusCallbackList(mProcessStatusCallback), prepareDialogflowRequestBean(botRequest));
                responseBean = new ResponseBean(true, "Bot request has been sent successfully.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseBean = new ResponseBean(false, "Something wen't wrong.");
        }

        return responseBean;
    }

    abstract public void sendRequestToDialogFlow(int queryType, List<IProcessStatusCallback> callbacks, DIALOGFLOW_REQUEST_BEAN dialogflowRequestBean);


    abstract public DIALOGFLOW_REQUEST_BEAN prepareDialogflowRequestBean(BotRequest botRequest);


    abstract public DIALOGFLOW_REQUEST_BEAN prepareDialogflowRequestBean(String msg, boolean isTranslationRequired);

    /**
     * Stores the user's own message with its translation set to the same text, then adds it to the
     * list only after the database reports the store finished.
     */
    public void generateChatMsgBeanForMe(final String msg) {
        final ChatMsgBean bean = new ChatMsgBean(true, "TEXT", msg);
        bean.setTranslatedMessage(msg);
        bean.setSentFrom(mAppConfig.getBrandingConfig().getMsgTextMineTitle());
        // Concatenating with "" turns the Long launch count into a String.
        bean.setSessionId("" + mSharedPreference.getBotScreenLaunchCount());
        mChatMsgDatabaseHelper.storeChatMsgAsynchronously(bean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
            @Override
            public void onOperationDone(ChatMsgBean chatMsgBean) {
                if (mChatListView != null) {
                    mChatListView.addChatMsgIntoRecycler(chatMsgBean);
                }
            }
        });
    }

    /**
     * Speaks one bean under a fresh utterance id, which is mapped to a one-item list so that
     * TTS_STOP handling can find it. Completion is reported through the given callback.
     */
    private void speakChatMessage(ChatMsgBean chatMsgBean, IProcessStatusCallback callback) {
        if (mTextToSpeechHelper == null) {
            return;
        }
        AppUtil.muteAudio(mAudioManager, false);
        String utteranceId = AppUtil.getUniqueId();
        mMapCMB.put(utteranceId, Arrays.asList(chatMsgBean));
        if (chatMsgBean.getTranslatedSpeech() == null) {
            // Nothing to speak: the utterance completes at once, which clears the reading mark.
            ProcessStatusBean psb = new ProcessStatusBean(IActionCode.TTS_STOP);
            psb.setId(utteranceId);
            callback.onProcessCompleted(psb);
            return;
        }
        mTextToSpeechHelper.speakOut(chatMsgBean.getTranslatedSpeech(), utteranceId, callback);
    }

    /**
     * Speaks a whole reply as one utterance mapped to the payload beans. An empty text returns
     * without mapping, and processDialogFlowResponse then delivers the payload itself.
     */
    private void speakChatMessage(String translatedSpeech, List<ChatMsgBean> chatMsgBeansListToPlay, IProcessStatusCallback callback) {
        if (mTextToSpeechHelper == null || AppUtil.isNullOrEmpty(translatedSpeech)) {
            return;
        }
        AppUtil.muteAudio(mAudioManager, false);
        String utteranceId = AppUtil.getUniqueId();
        mMapCMB.put(utteranceId, chatMsgBeansListToPlay);
        mTextToSpeechHelper.speakOut(translatedSpeech, utteranceId, callback);
    }


    /**
     * Handles host-directed beans by type: play a sound, forward JSON to the observer, or change
     * the language. Exceptions, including failed casts of bean data, are only printed.
     */
    private void sendChatBotCustomPayload(List<ChatMsgBean> payloadChatMsgBeans) {
        CLog.d(TAG, "sendChatBotCustomPayload()");
        try {
            if (AppUtil.isNullOrEmpty(payloadChatMsgBeans)) {
                return;
            }

            if (mChatBotObserver == null) {
                CLog.e(TAG, "sendChatBotCustomPayload() ChatBotObserver is NULL");
                return;
            }

            for (ChatMsgBean chatMsgBean : payloadChatMsgBeans) {
                String data = null;
                switch (chatMsgBean.getType()) {
                    case "PLAY_SOUND":
                        data = (String) chatMsgBean.getData();

                        if (AppUtil.isNullOrEmpty(data)) {
                            return;
                        }

                        // Playback reports through the controller callback, so its MEDIA_PLAYER
                        // completion can resume listening.
                        mMediaPlayerHelper.playMedia(data, mProcessStatusCallback);
                        break;
                    case "PAYLOAD_FOR_HOST": {
                        JSONObject jsonData = (JSONObject) chatMsgBean.getData();
                        if (mChatBotObserver != null) {
                            mChatBotObserver.onCustomPayloadReceived(mActivity, jsonData);
                        }
                    }
                    break;
                    case "CHANGE_LANGUAGE":
                        data = (String) chatMsgBean.getData();

                        if (AppUtil.isNullOrEmpty(data)) {
                            return;
                        }

                        // The locale is set before a new text-to-speech helper is built, so the
                        // new engine is created after the change. The activity is then recreated.
                        LocaleHelper.setLocale(mActivity, data);
                        mTextToSpeechHelper.shutDownTextToSpeech();
                        mTextToSpeechHelper = new TextToSpeechHelper(mActivity, mTTSCallback, mTextToSpeechRate, mTextToSpeechPitch);
                        mActivity.recreate();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, foreground mode shows the displayable beans and keeps the last bean and the
     * payload for the id check. Background mode speaks all displayable text at once. With no chat
     * view or nothing to display, the payload goes out immediately. Failures show a toast.
     */
    private void processDialogFlowResponse(ResponseBean responseBean) {
        CLog.d(TAG, "processDialogFlowResponse()");
        try {
            String speech = null;
            boolean haveSpeech = false, isMediaPlaying = false;
            if (responseBean.isSuccess()) {
                ChatMsgListBucket chatMsgListBucket = (ChatMsgListBucket) responseBean.getData();
                isMediaPlaying = AppUtil.doesHaveMediaToPlay(chatMsgListBucket.getPayloadChatMsgBeans());

                if (isForegroundBot()) {
                    List<ChatMsgBean> chatMsgBeans = chatMsgListBucket.getDisplayableChatMsgBeans();

                    if (mChatListView == null || AppUtil.isNullOrEmpty(chatMsgBeans)) {
                        sendChatBotCustomPayload(chatMsgListBucket.getPayloadChatMsgBeans());
                    } else {
                        mLastDisplayableChatMsgBean = chatMsgBeans.get(chatMsgBeans.size() - 1);
                        mChatListView.addChatMsgIntoRecycler(chatMsgBeans);
                        mLastPayloadChatMsgBeanList = chatMsgListBucket.getPayloadChatMsgBeans();
                    }
                } else {
                    speech = AppUtil.getFullSpeechFromChatMessages(chatMsgListBucket.getDisplayableChatMsgBeans());
                    haveSpeech = AppUtil.isNotNullNotEmpty(speech);
                    speakChatMessage(speech, chatMsgListBucket.getPayloadChatMsgBeans(), mProcessStatusCallback);
                    if (!haveSpeech) {
                        sendChatBotCustomPayload(chatMsgListBucket.getPayloadChatMsgBeans());
                    }
                }
            } else {

                AppUtil.showShortToastMsg(mActivity, responseBean.getMessage());
            }

            // haveSpeech stays false in foreground mode and on failure, so continuous listening
            // restarts here right away unless media is playing.
            if (!haveSpeech && isContinuousListening()) {
                if (!isMediaPlaying) {
                    startListening(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any dialog already shown under the same tag in the same transaction, so only one
     * language dialog appears. The transaction goes on the back stack.
     */
    public void showChangeLanguageDialog(final AppCompatActivity appCompatActivity) {

        FragmentManager fm = appCompatActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(ChangeLanguageDialogFragment.class.getSimpleName());

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ChangeLanguageDialogFragment.newInstance().show(ft, ChangeLanguageDialogFragment.class.getSimpleName());
    }

    /**
     * Requires the database helper, preferences and Dialogflow helper, which are set by initBot()
     * or setBotDFHelper(). It wipes all messages, resets the launch count to 1 and sends the
     * initialization query at once. A missing observer falls back to the default query.
     */
    public void clearChatHistory() {
        try {
            if (mChatMsgDatabaseHelper == null || mSharedPreference == null || mBotDFHelper == null) {
                Log.e(TAG, "clearChatHistory() BOT Not Yet Initialized");
                return;
            }

            mChatMsgDatabaseHelper.deleteAllChatMsgs();

            if (mChatListView != null) {
                mChatListView.clearChatMsgs();
            }

            mSharedPreference.setBotScreenLaunchCount(1L);

            BotRequest botRequest;
            if (mChatBotObserver != null) {
                botRequest = mChatBotObserver.getChatInitializationQuery(mActivity, mSharedPreference.getBotScreenLaunchCount());
            } else {
                botRequest = AppUtil.getFirstHelloChatQuery(mActivity);
            }

            if (botRequest == null) {
                return;
            }

            sendRequestToDialogFlow(IQueryType.NON_KEYBOARD_TYPED_QUERY, Arrays.asList(mProcessStatusCallback), prepareDialogflowRequestBean(botRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearChatHistory(Date startDate, Date endDate) {
        try {
            // Requires startDate to be strictly before endDate. Equal dates, for example both at
            // noon on the same day, are rejected with a toast.
            if (startDate == null || endDate == null) {
                AppUtil.showShortToastMsg(mActivity, "Start Date or End Date is NULL");
            } else if (!startDate.before(endDate)) {
                AppUtil.showShortToastMsg(mActivity, "Start Date should be earlier than end date");
            } else {
                mChatMsgDatabaseHelper.deleteChatMsgByDateRange(startDate, endDate, new ChatMsgDatabaseHelper.IDbChatMsgListCallback() {
                    @Override
                    public void onOperationDone(List<ChatMsgBean> chatMsgBeans) {
                        // The shown list becomes the remaining messages.
                        if (mChatListView != null) {
                            mChatListView.clearChatMsgs();
                            mChatListView.addChatMsgIntoRecycler(chatMsgBeans);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
