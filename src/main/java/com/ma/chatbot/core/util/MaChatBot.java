package com.ma.chatbot.core.util;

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

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.asyncTask.CommonAsyncTask;
import com.ma.chatbot.core.asyncTask.DialogFlowQueryAsync;
import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.DialogflowRequestBean;
import com.ma.chatbot.core.beans.MediaBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.callback.ICommonAsyncCallback;
import com.ma.chatbot.core.callback.IMaChatBotObserver;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.callback.ISpeechToTextCallback;
import com.ma.chatbot.core.callback.ITextToSpeechCallback;
import com.ma.chatbot.core.customView.MaChatBotScreenView;
import com.ma.chatbot.core.customView.MaChatBotView;
import com.ma.chatbot.core.dialog.ChangeLanguageDialogFragment;
import com.ma.chatbot.core.helper.ChatMsgDatabaseHelper;
import com.ma.chatbot.core.helper.LocaleHelper;
import com.ma.chatbot.core.helper.MaAiHelper;
import com.ma.chatbot.core.helper.MediaPlayerHelper;
import com.ma.chatbot.core.helper.SpeechToTextHelper;
import com.ma.chatbot.core.helper.TextToSpeechHelper;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.persistence.sharedPreference.IBotSharedPreference;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppConstant.IQueryType;
import com.ma.chatbot.core.util.AppConstant.IResponseCode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MaChatBot {
    private static final String TAG = MaChatBot.class.getSimpleName();

    /**
     * Shared beans that are reused for every listening notification. Passing PSB_STT_START to
     * mProcessStatusCallback.onProcessStarted sets botAllowedToSendQuery to true,
     * PSB_STT_START_BUT_QUERY_SENDING_NOT_ALLOWED sets it to false, and PSB_STT_STOP leaves it
     * unchanged. The same bean object is then forwarded to the views.
     */
    private ProcessStatusBean PSB_STT_START = new ProcessStatusBean(IActionCode.STT_START);
    private ProcessStatusBean PSB_STT_STOP = new ProcessStatusBean(IActionCode.STT_STOP);
    private ProcessStatusBean PSB_STT_START_BUT_QUERY_SENDING_NOT_ALLOWED = new ProcessStatusBean(IActionCode.STT_START_BUT_QUERY_SENDING_NOT_ALLOWED);


    //Permission to be granted by Host App
    private static final String[] mPermissions = {Manifest.permission.RECORD_AUDIO};

    /**
     * Used as the context for every helper and also as the target of toasts, snackbars, locale
     * changes and recreate.
     */
    private Activity mActivity;
    private AppConfig mAppConfig;
    private AudioManager mAudioManager;
    /**
     * Null until initBot runs. It receives the foreground flag at creation time, so any views must
     * already be set before activate is called.
     */
    private MaAiHelper mAiHelper;
    private MediaPlayerHelper mMediaPlayerHelper;
    /**
     * Replaced in initBot and again by the changeLanguage custom payload. Code that holds the old
     * reference does not follow these replacements.
     */
    private TextToSpeechHelper mTextToSpeechHelper;
    private SpeechToTextHelper mSpeechToTextHelper;
    private DialogFlowQueryAsync mDialogFlowQueryAsync;
    private PermissionGrantingHelper mPermissionGrantingHelper;
    /**
     * True if Bot is active. Otherwise False
     */
    private boolean botActive = false;

    /**
     * true if a {@link MaChatBotScreenView} has been set.
     */
    private boolean foregroundBot = false;

    /**
     * true if recognized speech may be sent as a query
     */
    private boolean botAllowedToSendQuery;

    /**
     * true if listening is restarted automatically after each response
     */
    private boolean continuousListening;

    /**
     * Compact view. May be null, and each call on it in this class is guarded by a null check.
     */
    private MaChatBotView mChatBotView;

    /**
     * Full-screen chat view. Setting it switches the bot into foreground mode, where replies are
     * added to its list instead of being spoken from processDialogFlowResponse.
     */
    private MaChatBotScreenView mChatBotScreenView;

    /**
     * Compared with recognized text only while botAllowedToSendQuery is false, that is, before the
     * user has said a wake-up command.
     */
    private List<String> mWakeUpCommands;

    /**
     * Messages being spoken, keyed by the unique utterance id passed to speakOut. The TTS_STOP
     * completion looks up the list by that id, clears the reading flag, forwards the list's custom
     * payloads and then removes the entry.
     */
    private Map<String, List<ChatMsgBean>> mMapCMB = new HashMap<>();

    /**
     * May be null. When set, it supplies the initial query after the history loads and receives
     * custom payloads that do not carry the reserved target.
     */
    private IMaChatBotObserver mChatBotObserver;

    private IBotSharedPreference mSharedPreference;
    private ChatMsgDatabaseHelper mChatMsgDatabaseHelper;

    /**
     * Held in a field so the delayed Runnable in the FETCH_CHAT_HISTORY branch can read the
     * request chosen when the history finished loading.
     */
    private BotRequest mFirstBotRequest;

    public boolean isContinuousListening() {
        return continuousListening;
    }

    public Boolean isBotActive() {
        return botActive;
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

    public MaChatBotView getChatBotView() {
        return mChatBotView;
    }

    /**
     * Clears the foreground flag even when the view is null. build calls this before
     * setChatBotScreenView, so a screen view, if given, still leaves the flag true in the end.
     */
    private void setChatBotView(MaChatBotView chatBotView) {
        this.mChatBotView = chatBotView;

        setForegroundBot(false);

        if (chatBotView == null)
            return;

        mChatBotView.configureView(mAppConfig);
    }

    /**
     * A null screen view returns early and leaves the foreground flag as setChatBotView left it,
     * which is false.
     */
    private void setChatBotScreenView(MaChatBotScreenView chatBotScreenView) {
        this.mChatBotScreenView = chatBotScreenView;

        if (mChatBotScreenView == null)
            return;

        setForegroundBot(true);

        mChatBotScreenView.configureView(mAppConfig);
    }

    public List<String> getWakeUpCommands() {
        return mWakeUpCommands;
    }

    private void setWakeUpCommands(List<String> wakeUpCommands) {
        this.mWakeUpCommands = wakeUpCommands;
    }

    /**
     * Private and used only by Builder.build. It reads the app config and stores it in shared
     * preferences, and it creates the permission helper. The helper's callback runs initBot when
     * permissions are granted and shows an alert dialog when they are refused. The speech,
     * text-to-speech and media helpers are not created here.
     */
    private MaChatBot(Activity activity) {
        this.mActivity = activity;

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

    /**
     * Central hub for status events. It is included in every callback list that this class hands
     * to the async query task, to the text-to-speech and media helpers, and to the history loader.
     */
    private IProcessStatusCallback mProcessStatusCallback = new IProcessStatusCallback() {
        @Override
        public void onProcessStarted(ProcessStatusBean processStatusBean) {
            CLog.d(TAG, "onProcessStarted() processStatusBean: " + processStatusBean);

            // Only the two listening-start codes change botAllowedToSendQuery. Every other code,
            // including STT_STOP, leaves the flag as it is and is only forwarded to the views.
            switch (processStatusBean.getActionCode()) {
                case IActionCode.STT_START:
                    setBotAllowedToSendQuery(true);
                    break;
                case IActionCode.STT_START_BUT_QUERY_SENDING_NOT_ALLOWED:
                    setBotAllowedToSendQuery(false);
                    break;
            }

            if (mChatBotView != null)
                mChatBotView.onProcessStarted(processStatusBean);

            if (mChatBotScreenView != null)
                mChatBotScreenView.onProcessStarted(processStatusBean);

        }

        @Override
        public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {
            CLog.d(TAG, "onProcessProgressUpdate() processStatusBean: " + processStatusBean);
        }

        @Override
        public void onProcessCompleted(ProcessStatusBean processStatusBean) {
            CLog.d(TAG, "onProcessCompleted() processStatusBean: " + processStatusBean);

            // Becomes true only in the TTS_STOP branch, when a forwarded payload will play a
            // sound. In that case listening is resumed by the later MEDIA_PLAYER completion
            // instead of by this one.
            boolean customPayloadWithMedia = false;

            switch (processStatusBean.getActionCode()) {
                case IActionCode.QUERY_TO_DIALOGFLOW:
                    if (mChatBotView != null)
                        mChatBotView.onProcessCompleted(processStatusBean);

                    if (mChatBotScreenView != null)
                        mChatBotScreenView.onProcessCompleted(processStatusBean);

                    // Here the data is the query result. processDialogFlowResponse decides whether
                    // to display it, speak it and resume listening.
                    ResponseBean responseBean = (ResponseBean) processStatusBean.getData();
                    processDialogFlowResponse(responseBean);
                    break;

                case IActionCode.MEDIA_PLAYER:
                    if (mChatBotView != null)
                        mChatBotView.onProcessCompleted(processStatusBean);

                    if (mChatBotScreenView != null)
                        mChatBotScreenView.onProcessCompleted(processStatusBean);

                    // A sound started by a playSound payload has finished. In continuous mode,
                    // listening restarts with queries allowed.
                    if (isContinuousListening())
                        startListening(true);
                    break;

                case IActionCode.TTS_STOP:

                    if (mChatBotView != null)
                        mChatBotView.onProcessCompleted(processStatusBean);

                    if (mChatBotScreenView != null)
                        mChatBotScreenView.onProcessCompleted(processStatusBean);

                    // This id is the utterance id that speakChatMessage generated and used as the
                    // key in mMapCMB.
                    String messageId = processStatusBean.getId();
                    if (AppUtil.isNotNullNotEmpty(messageId)) {
                        List<ChatMsgBean> alChatMsgBean = mMapCMB.get(messageId);
                        // For example, if a spoken reply held a text message and a custom payload,
                        // both get reading set to false. Only the displayable subset is written to
                        // the database and refreshed on the screen view. The payload list is then
                        // checked for a sound and forwarded.
                        if (AppUtil.isNotNullNotEmpty(alChatMsgBean)) {

                            for (ChatMsgBean chatMsgBean : alChatMsgBean) {
                                chatMsgBean.setMessageReading(false);
                            }

                            List<ChatMsgBean> alDisplayableChatMsgBean = mAiHelper.getDisplayableChatBeanList(alChatMsgBean);
                            mChatMsgDatabaseHelper.updateChatMsgAsynchronously(alDisplayableChatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgListCallback() {
                                @Override
                                public void onOperationDone(List<ChatMsgBean> outputList) {
                                    if (mChatBotScreenView != null)
                                        mChatBotScreenView.updateChatMsg(outputList);
                                }
                            });

                            // This check happens before the payloads are forwarded. If a playSound
                            // action starts media, the restart below is skipped and the
                            // MEDIA_PLAYER completion resumes listening instead.
                            customPayloadWithMedia = doesCustomPayloadHasMediaToPlay(alChatMsgBean);

                            sendChatBotCustomPayload(alChatMsgBean);

                        }
                        // Removed whenever the id is non-empty, even if no list was stored under
                        // it.
                        mMapCMB.remove(messageId);
                    }

                    if (isContinuousListening() && !customPayloadWithMedia)
                        startListening(true);
                    break;

                case IActionCode.FETCH_CHAT_HISTORY:

                    // Reset first so that a value left over from an earlier history load is never
                    // sent again.
                    mFirstBotRequest = null;

                    ResponseBean responseBeanChatHistory = (ResponseBean) processStatusBean.getData();

                    // When the history loads successfully, the launch count goes up by one, for
                    // example from 3 to 4. Otherwise the count is reset to 1 and the default hello
                    // query is chosen.
                    if (responseBeanChatHistory.isSuccess()) {
                        mSharedPreference.setBotScreenLaunchCount(mSharedPreference.getBotScreenLaunchCount() + 1);
                    } else {
                        mSharedPreference.setBotScreenLaunchCount(1L);
                        mFirstBotRequest = AppUtil.getFirstHelloChatQuery(mActivity);
                    }

                    // If an observer is set, its return value always replaces the default chosen
                    // above. When it returns null, no initial query is sent.
                    if (mChatBotObserver != null) {
                        mFirstBotRequest = mChatBotObserver.getChatInitializationQuery(mActivity, mSharedPreference.getBotScreenLaunchCount());
                    }

                    // The Handler is bound to the current thread's looper, and the request is sent
                    // one second later with only the hub callback in its list.
                    if (mFirstBotRequest != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogflowRequestBean requestBean = mAiHelper.prepareDialogflowRequestBean(mFirstBotRequest);

                                List<IProcessStatusCallback> processStatusCallbackList = Arrays.asList(mProcessStatusCallback);
                                sendBotRequest(IQueryType.NON_KEYBOARD_TYPED_QUERY, processStatusCallbackList, requestBean);
                            }
                        }, 1000);
                    } else {
                        // When there is no initial query, continuous mode starts listening with
                        // query sending not allowed, so the user must say a wake-up command first.
                        if (isContinuousListening()) {
                            startListening(false);
                        }
                    }

                    break;
            }


        }
    };


    /**
     * Receives recognized speech from SpeechToTextHelper and routes it according to
     * botAllowedToSendQuery.
     */
    private ISpeechToTextCallback mSTTCallback = new ISpeechToTextCallback() {

        @Override
        public void onSpeechToTextConverted(IProcessStatusCallback caller, String recognizedText) {
            CLog.d(TAG, "onSpeechToTextConverted() recognizedText: " + recognizedText);

            // Non-empty text has three outcomes. Before wake-up, text that matches a wake-up
            // command sets the flag to true and the views show listening, but the text itself is
            // not sent. After wake-up, the text is sent as a query. Before wake-up, any other text
            // is ignored.
            if (AppUtil.isNotNullNotEmpty(recognizedText)) {

                if (!isBotAllowedToSendQuery() && AppUtil.isWakeUpCommand(getWakeUpCommands(), recognizedText)) {
                    CLog.d(TAG, "onSpeechToTextConverted() WakeUp Command DETECTED!");
                    mProcessStatusCallback.onProcessStarted(PSB_STT_START);
                } else if (isBotAllowedToSendQuery()) {
                    DialogflowRequestBean dialogflowRequestBean = mAiHelper.prepareDialogflowRequestBean(recognizedText);
                    // The list holds the recognizer's caller and the hub, so both receive the
                    // query status.
                    List<IProcessStatusCallback> processStatusCallbackList = AppUtil.getProcessStatusCallbackList(caller, mProcessStatusCallback);
                    sendBotRequest(IQueryType.NON_KEYBOARD_TYPED_QUERY, processStatusCallbackList, dialogflowRequestBean);
                } else {
                    CLog.d(TAG, "onSpeechToTextConverted() Bot NOT Allowed to Send Query");
                }

            } else if (isContinuousListening()) {
                mProcessStatusCallback.onProcessStarted(PSB_STT_START_BUT_QUERY_SENDING_NOT_ALLOWED);
            } else {
                stopListening();
                AppUtil.showShortToastMsg(mActivity, mActivity.getString(R.string.did_not_catch_you_please_say_it_again));
            }
        }

        @Override
        public void onSpeechToTextPartialResults(List<String> alPartialResults) {

            // Before wake-up, only the compact view shows partial results, through
            // showSTTResultsBeforeWakeUp. The screen view receives nothing at that stage.
            String partialResults = AppUtil.getConcatinatedString(alPartialResults);

            if (isBotAllowedToSendQuery()) {
                if (mChatBotView != null)
                    mChatBotView.showSTTResults(partialResults);

                if (mChatBotScreenView != null)
                    mChatBotScreenView.showSTTResults(partialResults);
            } else {
                if (mChatBotView != null)
                    mChatBotView.showSTTResultsBeforeWakeUp(partialResults);
            }

        }

        @Override
        public void onErrorOccurredSpeechToTextConversion() {

        }
    };


    /**
     * Of these events, only a failed initialization has a visible effect, shown as a snackbar.
     * Speech completion reaches mProcessStatusCallback as TTS_STOP through the callback passed to
     * speakOut.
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
        public void onTTSStarted(String messageId) {
            CLog.d(TAG, "onTTSStarted() utteranceId: " + messageId);
        }

        @Override
        public void onTTSStopped(String messageId) {
            CLog.d(TAG, "onTTSStopped() utteranceId: " + messageId);
        }

        @Override
        public void onTTSShutDown() {
            CLog.d(TAG, "onTTSShutDown()");
        }
    };

    /**
     * Given to the screen view's message adapter in initBot, so every event here starts from the
     * chat list.
     */
    public IChatMsgCallback mChatMsgCallback = new IChatMsgCallback() {
        @Override
        public void onChatMsgSuggestionSelected(OptionBean optionBean) {
            // Sends the suggestion's value with translation turned off. Only the hub receives the
            // status of this query.
            DialogflowRequestBean dialogflowRequestBean = mAiHelper.prepareDialogflowRequestBean(optionBean.getValue());
            dialogflowRequestBean.setTranslationRequired(false);
            List<IProcessStatusCallback> processStatusCallbackList = AppUtil.getProcessStatusCallbackList(mProcessStatusCallback);
            sendBotRequest(IQueryType.NON_KEYBOARD_TYPED_QUERY, processStatusCallbackList, dialogflowRequestBean);
        }

        @Override
        public void onChatMsgMediaSelected(IProcessStatusCallback caller, MediaBean mediaBean) {
            // Sends the media name as the query, with translation turned off. The caller receives
            // the status as well as the hub.
            DialogflowRequestBean dialogflowRequestBean = mAiHelper.prepareDialogflowRequestBean(mediaBean.getName());
            dialogflowRequestBean.setTranslationRequired(false);
            List<IProcessStatusCallback> processStatusCallbackList = AppUtil.getProcessStatusCallbackList(caller, mProcessStatusCallback);
            sendBotRequest(IQueryType.NON_KEYBOARD_TYPED_QUERY, processStatusCallbackList, dialogflowRequestBean);
        }

        @Override
        public void onChatMsgSpeakEvent(int action, IProcessStatusCallback caller, ChatMsgBean chatMsgBean) {

            CLog.d(TAG, "onChatMsgSpeakEvent() actionCode: " + action + " chatMsgBean: " + chatMsgBean.getId());

            // TTS_START stops any current speech before marking the message as spoken and reading.
            // TTS_QUEUE_UP sets the same flags but does not stop current speech. In both cases
            // speaking starts only after the database write finishes, and it uses the bean that
            // the write returns.
            switch (action) {
                case IActionCode.TTS_START:

                    //Start speaking with Translated Message && Make isMessageSpokenOnce = true
                    mTextToSpeechHelper.stopTextToSpeech();

                    chatMsgBean.setMessageSpokenOnce(true);
                    chatMsgBean.setMessageReading(true);
                    mChatMsgDatabaseHelper.updateChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
                        @Override
                        public void onOperationDone(ChatMsgBean outputObject) {
                            speakChatMessage(outputObject, mProcessStatusCallback);
                        }
                    });

                    break;

                case IActionCode.TTS_STOP:
                    // The bean is saved exactly as received. Speech is stopped only after that
                    // write completes.
                    mChatMsgDatabaseHelper.updateChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
                        @Override
                        public void onOperationDone(ChatMsgBean outputObject) {
                            mTextToSpeechHelper.stopTextToSpeech();
                        }
                    });
                    break;

                case IActionCode.TTS_QUEUE_UP:
                    chatMsgBean.setMessageSpokenOnce(true);
                    chatMsgBean.setMessageReading(true);
                    mChatMsgDatabaseHelper.updateChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
                        @Override
                        public void onOperationDone(ChatMsgBean outputObject) {
                            speakChatMessage(outputObject, mProcessStatusCallback);
                        }
                    });

                    break;

            }
        }

        @Override
        public void onChatMsgMediaClicked(IProcessStatusCallback caller, MediaBean mediaBean) {
        }
    };


    /**
     * Stores the observer and the listening mode, then requests the permission. If it is already
     * granted, initBot runs at once. On PERMISSION_DENIED the settings screen is shown. For any
     * other code nothing happens here, and the outcome arrives through onRequestPermissionsResult.
     */
    public void activate(IMaChatBotObserver chatBotObserver, boolean continuousListening) {
        CLog.d(TAG, "activate()");

        this.mChatBotObserver = chatBotObserver;
        this.continuousListening = continuousListening;

        ResponseBean responseBean = mPermissionGrantingHelper.requestPermission(mActivity, mPermissions);
        if (responseBean.isSuccess()) {
            initBot();
        } else if (responseBean.getCode() == IResponseCode.PERMISSION_DENIED) {
            mPermissionGrantingHelper.showPermissionSettings(mActivity);
        }
    }

    /**
     * The host activity must forward its permission results here, or the permission callback set
     * in the constructor never runs initBot.
     */
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        CLog.d(TAG, "onRequestPermissionsResult() requestCode: " + permsRequestCode);

        mPermissionGrantingHelper.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    private void initBot() {
        CLog.d(TAG, "initBot() STARTED");

        // The foreground flag is read once here, so changing views after activate does not change
        // how MaAiHelper was configured.
        mAiHelper = new MaAiHelper(mActivity, mAppConfig.getDialogflowAccessToken(), isForegroundBot());
        mDialogFlowQueryAsync = new DialogFlowQueryAsync(mActivity, mAiHelper, mChatMsgDatabaseHelper);
        // An activate() after deActivate() replaces the engines, so the earlier ones are shut down.
        if (mTextToSpeechHelper != null)
            mTextToSpeechHelper.shutDownTextToSpeech();
        if (mSpeechToTextHelper != null)
            mSpeechToTextHelper.shutDownSpeechToText();
        mTextToSpeechHelper = new TextToSpeechHelper(mActivity, mTTSCallback);
        mSpeechToTextHelper = new SpeechToTextHelper(mActivity, mSTTCallback);

        // When both views are set, the screen view's setVoiceView call runs second.
        if (mChatBotView != null)
            mSpeechToTextHelper.setVoiceView(mChatBotView.getSpeechProgressView(), mChatBotView.getSpeechProgressBarColor());

        if (mChatBotScreenView != null) {
            // This is the only place where the screen view's action callback is registered. The
            // helpers it uses are created in this same method.
            mChatBotScreenView.setCallback(maChatBotScreenViewCallback);
            mSpeechToTextHelper.setVoiceView(mChatBotScreenView.getSpeechProgressView(), mChatBotScreenView.getSpeechProgressBarColor());
            mChatBotScreenView.initChatMsgAdapter(mActivity, mChatMsgCallback);
        }

        // The listening mode given to activate is passed on to the recognizer before start runs.
        mSpeechToTextHelper.setContinuousListening(isContinuousListening());
        mMediaPlayerHelper = new MediaPlayerHelper(mActivity);

        this.start();


        CLog.d(TAG, "initBot() COMPLETED");
    }

    /**
     * Start Bot Execution: loads the chat history and marks the bot as active
     */
    private void start() {

        if (mSpeechToTextHelper == null) {
            CLog.e(TAG, "start() Speech To Text Helper is NULL");
            return;
        }

        final ProcessStatusBean psbFetchChatHistory = new ProcessStatusBean(IActionCode.FETCH_CHAT_HISTORY);
        // Arrays.asList allows null elements, and both loops skip them. For example, with only a
        // compact view the list is hub, view, null.
        final List<IProcessStatusCallback> pscList = Arrays.asList(mProcessStatusCallback, mChatBotView, mChatBotScreenView);

        // onPreExecute and onPostExecute notify every non-null callback in the list, and
        // doInBackground reads the stored history. The hub's FETCH_CHAT_HISTORY branch then picks
        // the initial query.
        new CommonAsyncTask(mActivity, false, new ICommonAsyncCallback() {
            @Override
            public void onPreExecute() {
                for (IProcessStatusCallback psc : pscList) {
                    if (psc != null)
                        psc.onProcessStarted(psbFetchChatHistory);
                }
            }

            @Override
            public ResponseBean doInBackground(Void... voids) {
                return mChatMsgDatabaseHelper.getChatMsgHistory();
            }

            @Override
            public void onPostExecute(ResponseBean data) {
                psbFetchChatHistory.setData(data);

                for (IProcessStatusCallback psc : pscList) {
                    if (psc != null)
                        psc.onProcessCompleted(psbFetchChatHistory);
                }
            }
        }).execute();

        // The bot is marked active right after the task starts, not when the history has loaded.
        // As a result, startListening can run while the history is still loading.
        setBotActive(true);

        if (mChatBotView != null)
            mChatBotView.setActive();

        if (mChatBotScreenView != null)
            mChatBotScreenView.setActive();
    }

    /**
     * Stop speaking, listening and media playback and mark the bot as inactive
     */
    public void deActivate() {
        // Stops speech, listening and media but keeps the helper instances. shutDown instead shuts
        // down the speech engines, and a later activate replaces them through initBot.
        CLog.d(TAG, "deActivate()");

        if (mTextToSpeechHelper != null)
            mTextToSpeechHelper.stopTextToSpeech();

        if (mSpeechToTextHelper != null)
            mSpeechToTextHelper.stopListening();

        if (mChatBotView != null)
            mChatBotView.setDeActive();

        if (mChatBotScreenView != null)
            mChatBotScreenView.setDeActive();

        if (mMediaPlayerHelper != null)
            mMediaPlayerHelper.killMediaPlayer();

        setBotActive(false);
    }

    public void shutDown() {
        // Unlike deActivate, this shuts down the text-to-speech and speech recognition engines
        // instead of only stopping them.
        CLog.d(TAG, "shutDown()");

        if (mTextToSpeechHelper != null)
            mTextToSpeechHelper.shutDownTextToSpeech();

        if (mSpeechToTextHelper != null)
            mSpeechToTextHelper.shutDownSpeechToText();

        if (mChatBotView != null)
            mChatBotView.setDeActive();

        if (mChatBotScreenView != null)
            mChatBotScreenView.setDeActive();

        if (mMediaPlayerHelper != null)
            mMediaPlayerHelper.killMediaPlayer();

        setBotActive(false);
    }

    /**
     * Handles button actions from the full-screen view. It is registered only from initBot, so the
     * helpers it calls already exist by the time a user acts.
     */
    MaChatBotScreenView.IMaChatBotScreenViewCallback maChatBotScreenViewCallback = new MaChatBotScreenView.IMaChatBotScreenViewCallback() {
        @Override
        public void onActionStopTTS() {
            mTextToSpeechHelper.stopTextToSpeech();
            mMediaPlayerHelper.killMediaPlayer();
        }

        @Override
        public void onActionStartSTT() {
            startListening();
        }

        @Override
        public void onActionStopSTT() {
            stopListening();
        }

        @Override
        public void onActionSendTypedQuery(String typedQuery) {
            // Typed queries are the only ones sent with KEYBOARD_TYPED_QUERY, and only the hub
            // receives their status.
            AppUtil.hideKeyboard(mActivity.getCurrentFocus());

            DialogflowRequestBean dialogflowRequestBean = mAiHelper.prepareDialogflowRequestBean(typedQuery);

            List<IProcessStatusCallback> processStatusCallbackList = AppUtil.getProcessStatusCallbackList(mProcessStatusCallback);
            sendBotRequest(IQueryType.KEYBOARD_TYPED_QUERY, processStatusCallbackList, dialogflowRequestBean);
        }
    };


    /**
     * Entry point for an explicit microphone press. Queries are allowed at once, with no wake-up
     * command needed.
     */
    public void startListening() {
        //if user explicitly press mic button
        startListening(true);
    }

    /**
     * Start Listening for User Voice
     *
     * @param botAllowedToSendQuery true if recognized speech may be sent as a query
     */
    private void startListening(boolean botAllowedToSendQuery) {
        //If Bot is Expecting a Query to be converted to text by STT
        this.setBotAllowedToSendQuery(botAllowedToSendQuery);

        // The flag has already been updated above, even when the bot is inactive and the method
        // returns here.
        if (!this.isBotActive()) {
            CLog.e(TAG, "startListening() Bot NOT Active.");
            return;
        }

        // The views are notified before the recognizer starts.
        mProcessStatusCallback.onProcessStarted(botAllowedToSendQuery ? PSB_STT_START : PSB_STT_START_BUT_QUERY_SENDING_NOT_ALLOWED);

        if (mSpeechToTextHelper != null) {
            mSpeechToTextHelper.startListening();
        } else {
            CLog.e(TAG, "startListening() SpeechToTextHelper is NOT yet initialized.");
        }
    }

    /**
     * Requires initBot to have run, since mSpeechToTextHelper is used without a check. Every call
     * to sendBotRequest goes through this method.
     */
    private void stopListening() {
        mProcessStatusCallback.onProcessStarted(PSB_STT_STOP);
        mSpeechToTextHelper.stopListening();
    }

    /**
     * Returns a failed ResponseBean when the request is null or when preparing or sending throws,
     * for example before activate has created mAiHelper. On success it returns right after the
     * request is handed to the query task.
     */
    public ResponseBean sendUserDefinedBotRequest(BotRequest botRequest) {
        CLog.d(TAG, "sendUserDefinedBotRequest() botRequest: " + botRequest);

        try {
            if (botRequest == null)
                return new ResponseBean<>(false, "Bot request is NULL. Please send valid request");

            DialogflowRequestBean dialogFlowBotRequestBean = mAiHelper.prepareDialogflowRequestBean(botRequest);
            sendBotRequest(IQueryType.NON_KEYBOARD_TYPED_QUERY, AppUtil.getProcessStatusCallbackList(mProcessStatusCallback), dialogFlowBotRequestBean);
            return new ResponseBean<>(true, "Bot request has been sent successfully.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ResponseBean<>(false, "Something wen't wrong.");
    }

    /**
     * Listening always stops first. Whether it resumes is decided later by
     * processDialogFlowResponse or by the TTS_STOP and MEDIA_PLAYER completions.
     */
    private void sendBotRequest(int typeOfQuery, List<IProcessStatusCallback> processStatusCallbackList, DialogflowRequestBean dialogflowRequestBean) {
        CLog.d(TAG, "sendBotRequest() typeOfQuery: " + typeOfQuery + " dialogflowRequestBean: " + dialogflowRequestBean);

        stopListening(); //stop listening. it will be started after TTS if required

        // The query is echoed as the user's own message only when it is non-empty and the request
        // bean marks it for display.
        if (AppUtil.isNotNullNotEmpty(dialogflowRequestBean.getQuery()) && dialogflowRequestBean.isRequiredToDisplayOnUI()) {
            generateChatMsgBeanForMe(dialogflowRequestBean.getQuery());
        }

        // The same DialogFlowQueryAsync instance handles every request. Its completion reaches the
        // hub as QUERY_TO_DIALOGFLOW.
        mDialogFlowQueryAsync.execute(typeOfQuery, processStatusCallbackList, dialogflowRequestBean);
    }

    /**
     * Stores the query as a message marked as the user's own, of type TEXT, with the translated
     * text equal to the original. The message is added to the screen view only after the database
     * store finishes.
     */
    public void generateChatMsgBeanForMe(String query) {

        ChatMsgBean chatMsgBean = new ChatMsgBean(true, "TEXT", query);
        chatMsgBean.setTranslatedMessage(query);
        chatMsgBean.setSentFrom(mAppConfig.getBrandingConfig().getMsgTextMineTitle());

        mChatMsgDatabaseHelper.storeChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
            @Override
            public void onOperationDone(ChatMsgBean outputObject) {
                if (mChatBotScreenView != null)
                    mChatBotScreenView.addChatMsgIntoRecycler(outputObject);
            }
        });
    }

    /**
     * Registers the single message under a new utterance id before speaking. This lets the
     * TTS_STOP completion find the message, clear its reading flag and forward its payload.
     */
    private void speakChatMessage(ChatMsgBean chatMsgBean, IProcessStatusCallback processStatusCallback) {

        if (mTextToSpeechHelper == null) return;

        AppUtil.muteAudio(mAudioManager, false);

        String messageId = AppUtil.getUniqueId();
        List<ChatMsgBean> alChatMsgBean = Arrays.asList(chatMsgBean);
        mMapCMB.put(messageId, alChatMsgBean);

        mTextToSpeechHelper.speakOut(chatMsgBean.getTranslatedMessage(), messageId, processStatusCallback);
    }

    /**
     * Empty speech returns before the list is registered in mMapCMB. In that case
     * processDialogFlowResponse forwards the payloads itself, because no TTS_STOP event will come
     * for them.
     */
    private void speakChatMessage(String fullSpeech, List<ChatMsgBean> alChatMsgBean, IProcessStatusCallback processStatusCallback) {
        if (mTextToSpeechHelper == null || AppUtil.isNullOrEmpty(fullSpeech)) return;

        AppUtil.muteAudio(mAudioManager, false);

        String messageId = AppUtil.getUniqueId();
        mMapCMB.put(messageId, alChatMsgBean);

        mTextToSpeechHelper.speakOut(fullSpeech, messageId, processStatusCallback);
    }


    /**
     * Returns before handling anything when the observer is null, and this includes payloads meant
     * for takeActionOnCustomPayload. Otherwise it acts on the first bean whose data is not null,
     * then returns. For example, with A having null data, B targeted elsewhere and C after it, B
     * goes to the observer and C is never handled.
     */
    private void sendChatBotCustomPayload(List<ChatMsgBean> alChatMsgBean) {
        try {
            if (AppUtil.isNullOrEmpty(alChatMsgBean)) return;

            if (mChatBotObserver == null) {
                CLog.e(TAG, "sendChatBotCustomPayload() ChatBotObserver is NULL");
                return;
            }

            for (ChatMsgBean chatMsgBean : alChatMsgBean) {
                JSONObject customPayloadJSON = (JSONObject) chatMsgBean.getData();

                if (customPayloadJSON == null) {
                    Log.e(TAG, "sendChatBotCustomPayload() customPayloadJSON is NULL");
                    continue;
                }

                String target = customPayloadJSON.optString("target");
                if ("mediaagility".equals(target)) {
                    takeActionOnCustomPayload(customPayloadJSON);
                    return;
                }

                mChatBotObserver.onCustomPayloadReceived(mActivity, customPayloadJSON);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void takeActionOnCustomPayload(JSONObject customPayloadJSON) {
        try {
            // The data field holds a JSON string, which is parsed a second time below. Only the
            // changeLanguage and playSound actions are handled, and any other action does nothing.
            String action = customPayloadJSON.optString("action");
            if (action == null) return;

            String dataStr = customPayloadJSON.optString("data");
            CLog.d(TAG, "takeActionOnCustomPayload() dataStr: " + dataStr);
            if (AppUtil.isNullOrEmpty(dataStr)) return;

            JSONObject data = new JSONObject(dataStr);

            switch (action) {
                case "changeLanguage":
                    String selectedLang = data.optString("selectedLang");
                    if (AppUtil.isNullOrEmpty(selectedLang)) return;
                    // The new locale is applied before the text-to-speech engine is rebuilt, so
                    // the new engine is created after the locale change.
                    LocaleHelper.setLocale(mActivity, selectedLang);
                    // A new TextToSpeechHelper replaces the shut-down one so that speech follows the
                    // new locale. The activity is recreated only in foreground mode.
                    mTextToSpeechHelper.shutDownTextToSpeech();
                    mTextToSpeechHelper = new TextToSpeechHelper(mActivity, mTTSCallback);
                    if (isForegroundBot())
                        mActivity.recreate();
                    break;

                case "playSound":
                    String soundFileUrl = data.optString("soundFileUrl");
                    if (AppUtil.isNullOrEmpty(soundFileUrl)) return;
                    // The end of playback reaches the hub as MEDIA_PLAYER, which resumes listening
                    // in continuous mode.
                    mMediaPlayerHelper.playMedia(soundFileUrl, mProcessStatusCallback);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns true as soon as any CUSTOM_PAYLOAD bean with the reserved target has a non-empty
     * soundFileUrl in its parsed data string. It does not look at the action name. Any exception
     * is caught and the result is false.
     */
    private boolean doesCustomPayloadHasMediaToPlay(List<ChatMsgBean> alChatMsgBean) {
        try {
            if (AppUtil.isNullOrEmpty(alChatMsgBean)) return false;

            for (ChatMsgBean chatMsgBean : alChatMsgBean) {
                if (chatMsgBean.getType().equals("CUSTOM_PAYLOAD")) {

                    JSONObject customPayloadJSON = (JSONObject) chatMsgBean.getData();

                    String target = customPayloadJSON.optString("target");
                    if ("mediaagility".equals(target)) {
                        String action = customPayloadJSON.optString("action");
                        if (action == null) {
                            continue;
                        }

                        String dataStr = customPayloadJSON.optString("data");
                        if (AppUtil.isNullOrEmpty(dataStr)) {
                            continue;
                        }

                        JSONObject data = new JSONObject(dataStr);

                        if (AppUtil.isNotNullNotEmpty(data.optString("soundFileUrl")))
                            return true;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * In foreground mode the reply is displayed and its payloads are forwarded at once. In
     * background mode the whole text is spoken, and payloads are forwarded after speech ends, or
     * at once when there is nothing to speak. For example, a background reply with only a
     * playSound payload speaks nothing, starts the sound now, and leaves the listening restart to
     * the MEDIA_PLAYER completion.
     */
    private void processDialogFlowResponse(ResponseBean responseBean) {
        CLog.d(TAG, "processDialogFlowResponse()");

        try {
            boolean success = responseBean.isSuccess();
            boolean customPayloadWithMedia = false;
            boolean fullSpeech = false;

            if (success) {
                List<ChatMsgBean> alChatMsgBean = (List<ChatMsgBean>) responseBean.getData();
                if (AppUtil.isNotNullNotEmpty(alChatMsgBean)) {

                    String strFullSpeech = AppUtil.getFullSpeechFromChatMessages(alChatMsgBean);
                    fullSpeech = AppUtil.isNotNullNotEmpty(strFullSpeech);

                    customPayloadWithMedia = doesCustomPayloadHasMediaToPlay(alChatMsgBean);

                    if (isForegroundBot()) {

                        final List<ChatMsgBean> alDisplayableChatMsgBean = mAiHelper.getDisplayableChatBeanList(alChatMsgBean);
                        if (mChatBotScreenView != null) mChatBotScreenView.addChatMsgIntoRecycler(alDisplayableChatMsgBean);

                        //un-displayable ==> custom payload
                        List<ChatMsgBean> alCustomPayloadChatBeanList = mAiHelper.getCustomPayloadChatBeanList(alChatMsgBean);
                        sendChatBotCustomPayload(alCustomPayloadChatBeanList);

                        //NOTE: If not forgroundbot the custom payload is sent once speaking has completed.
                    } else {
                        speakChatMessage(strFullSpeech, alChatMsgBean, mProcessStatusCallback);

                        if(!fullSpeech){
                            List<ChatMsgBean> alCustomPayloadChatBeanList = mAiHelper.getCustomPayloadChatBeanList(alChatMsgBean);
                            sendChatBotCustomPayload(alCustomPayloadChatBeanList);
                        }

                    }

                }
            } else {
                // A failed query keeps fullSpeech false, so in continuous mode listening resumes
                // below unless media is pending.
                AppUtil.showShortToastMsg(mActivity, responseBean.getMessage());
            }


            //Nothing to speak or play: resume listening right away
            if (!fullSpeech && isContinuousListening() && !customPayloadWithMedia) {
                startListening(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any existing dialog with the same tag and adds the transaction to the back stack
     * before showing a new instance. This way at most one such dialog is attached under that tag.
     */
    public void showChangeLanguageDialog(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(ChangeLanguageDialogFragment.class.getSimpleName());
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        ChangeLanguageDialogFragment.newInstance().show(ft, ChangeLanguageDialogFragment.class.getSimpleName());
    }

    /**
     * Does nothing until the bot has been initialized. After deleting the stored messages, it
     * resets the launch count to 1 and sends the observer's initialization query, or the default
     * hello query when there is no observer. A null query from the observer means nothing is sent.
     */
    public void clearChatHistory() {
        try {

            if (mChatMsgDatabaseHelper == null || mSharedPreference == null || mAiHelper == null) {
                Log.e(TAG, "clearChatHistory() BOT Not Yet Initialized");
                return;
            }

            mChatMsgDatabaseHelper.deleteAllChatMsgs();

            if (mChatBotScreenView != null)
                mChatBotScreenView.clearChatMsgs();

            mSharedPreference.setBotScreenLaunchCount(1L); //it will start show to user as first time

            BotRequest botRequest;
            if (mChatBotObserver != null)
                botRequest = mChatBotObserver.getChatInitializationQuery(mActivity, mSharedPreference.getBotScreenLaunchCount());
            else
                botRequest = AppUtil.getFirstHelloChatQuery(mActivity);

            if (botRequest != null) {
                DialogflowRequestBean dialogflowRequestBean = mAiHelper.prepareDialogflowRequestBean(botRequest);
                sendBotRequest(IQueryType.NON_KEYBOARD_TYPED_QUERY, Arrays.asList(mProcessStatusCallback), dialogflowRequestBean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the views and wake-up commands. build applies them but does not call activate, so
     * the host must call activate afterwards.
     */
    public static class Builder {

        private Activity context;

        private MaChatBotView chatBotView;

        private MaChatBotScreenView chatBotScreenView;

        private List<String> wakeUpCommands;

        public Builder(Activity context) {
            this.context = context;
        }

        public Builder setChatBotView(MaChatBotView chatBotView) {
            this.chatBotView = chatBotView;
            return this;
        }

        public Builder setChatBotScreenView(MaChatBotScreenView chatBotScreenView) {
            this.chatBotScreenView = chatBotScreenView;
            return this;
        }

        public Builder setWakeUpCommands(List<String> wakeUpCommands) {
            this.wakeUpCommands = wakeUpCommands;
            return this;
        }

        /**
         * The compact view is applied before the screen view, so the foreground flag ends up true
         * whenever a screen view is given.
         */
        public MaChatBot build() {
            MaChatBot chatBot = new MaChatBot(context);
            chatBot.setChatBotView(chatBotView);
            chatBot.setChatBotScreenView(chatBotScreenView);
            chatBot.setWakeUpCommands(wakeUpCommands);
            return chatBot;
        }
    }
}
