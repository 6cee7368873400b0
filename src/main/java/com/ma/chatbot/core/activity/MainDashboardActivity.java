/*
 * Runs the chat screen: once the audio permission result arrives, it builds the helpers and views,
 * loads stored chat history from the database, and then sends an opening query to Dialogflow. The
 * bot's replies appear in a RecyclerView. The user can type, speak, or tap a suggestion or media
 * item. Each of these paths first stores and shows the user's own message, then runs the query on
 * a CommonAsyncTask whose result is filtered, stored and appended. The activity is its own
 * callback for speech, text-to-speech, adapter and process-status events, and those status events
 * toggle the loader and the input controls. mChatMsgMap mirrors the displayed messages by id so
 * that later speech-status events can find and update them.
 */
package com.ma.chatbot.core.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.adapter.ChatMsgAdapter;
import com.ma.chatbot.core.animation.MsgAndVoiceInputViewAnim;
import com.ma.chatbot.core.asyncTask.CommonAsyncTask;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.DialogflowRequestBean;
import com.ma.chatbot.core.beans.MediaBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.IChatMsgCallback;
import com.ma.chatbot.core.callback.ICommonAsyncCallback;
import com.ma.chatbot.core.callback.IMABotObserver;
import com.ma.chatbot.core.callback.IMaAIHelperCallback;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.callback.ISpeechToTextCallback;
import com.ma.chatbot.core.callback.ITextToSpeechCallback;
import com.ma.chatbot.core.dialog.ChangeLanguageDialogFragment;
import com.ma.chatbot.core.helper.ChatMsgDatabaseHelper;
import com.ma.chatbot.core.helper.MaAiHelper;
import com.ma.chatbot.core.helper.SpeechToTextHelper;
import com.ma.chatbot.core.helper.TextToSpeechHelper;
import com.ma.chatbot.core.persistence.sharedPreference.IBotSharedPreference;
import com.ma.chatbot.core.speech.ui.SpeechProgressView;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppConstant.IQueryType;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.util.MABotInitializer;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class MainDashboardActivity extends BaseActivity implements ITextToSpeechCallback,
        ISpeechToTextCallback, IMaAIHelperCallback, IChatMsgCallback, View.OnClickListener,
        IProcessStatusCallback {
    private static final String TAG = MainDashboardActivity.class.getSimpleName();
    /**
     * True while the voice input view is shown. It is set only by startSpeechListening and
     * stopSpeechListening, and read by the mic button and the back press to decide whether to
     * close that view.
     */
    private boolean isVoiceViewDisplaying = false;

     /*
      * Chat history which is being displayed on RecyclerView.
      * Needed to update ChatMsgBean.
      */
    private LinkedHashMap<String, ChatMsgBean> mChatMsgMap;
    private MABotInitializer mMaBotInitializer;
    /**
     * A single status instance shared by every Dialogflow query. Its action code is what
     * disableMessageInputUI switches on to show the loader and lock input.
     */
    private ProcessStatusBean PSB_QUERY_TO_DIALOGFLOW = new ProcessStatusBean(IActionCode.QUERY_TO_DIALOGFLOW);

    private RecyclerView rvChatMessage;
    private ChatMsgAdapter mChatMsgAdapter;
    private EditText etMessage;
    private ImageView iv_keyboard;
    private ImageView fabMic;
    private ImageView fabSend;
    private ProgressBar pb_loading_api_response;

    private SpeechProgressView speech_progress_view;
    private TextView tv_speech_to_text_partial_results;
    private MsgAndVoiceInputViewAnim mMsgAndVoiceInputViewAnim;

    private TextToSpeechHelper mTextToSpeechHelper;
    private SpeechToTextHelper mSpeechToTextHelper;
    private MaAiHelper mAiHelper;

    private ChatMsgDatabaseHelper mChatMsgDatabaseHelper;
    /**
     * Computed once in initModel. When false, typed and spoken queries, and the clear-chat opening
     * query, ask for translation.
     */
    private boolean mIsUserLanIsSameAsBackendLang;
    private IBotSharedPreference mBotSharedPreference;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dashboard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because the toolbar was just set as the support
        // action bar.
        getSupportActionBar().setTitle(mAppConfig.getBrandingConfig().getChatScreenTitle());
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
        // configured color must be a valid color string.
        toolbar.setBackgroundColor(Color.parseColor(mColorConfig.getColorPrimary()));
        setStatusBarColor(mColorConfig.getColorPrimaryDark());

        FrameLayout fl_main_container = findViewById(R.id.fl_main_container);
        fl_main_container.setBackgroundColor(Color.parseColor(mColorConfig.getColorChatScreenBackground()));

        // The result returns through onPermissionResult, which is where the model and UI are
        // built. Until then no helper or view field may be used.
        requestCustomPermission(new String[]{"android.permission.RECORD_AUDIO"});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.change_language) {
            showChangeLanguageDialog();
            return true;

        } else if (item.getItemId() == R.id.clear_chat) {
            // Clearing wipes the stored messages and the adapter, and resets the launch count to
            // 1, so the observer is asked for the query of a first launch.
            mChatMsgDatabaseHelper.deleteAllChatMsgs();
            mChatMsgAdapter.clear();
            mBotSharedPreference.setBotScreenLaunchCount(1L);

            BotRequest botRequest = null;
            IMABotObserver maBotObserver = mMaBotInitializer.getMaBotObserver();
            if (maBotObserver != null) {
                // The observer may supply its own opening query for launch count 1. If it returns
                // null, or there is no observer, the default hello query is used instead.
                botRequest = maBotObserver.getChatInitializationQuery(this, mBotSharedPreference.getBotScreenLaunchCount());
            }

            if (botRequest == null) {
                botRequest = AppUtil.getFirstHelloChatQuery(this);
            }

            DialogflowRequestBean dialogflowRequestBean = mAiHelper.prepareDialogflowRequestBean(botRequest);
            dialogflowRequestBean.setTranslationRequired(!mIsUserLanIsSameAsBackendLang);
            dialogflowRequestBean.setRequiredToDisplayOnUI(false);
            // Sent after the one-second delay in sendFirstHelloToDialogFlow rather than at once.
            sendFirstHelloToDialogFlow(dialogflowRequestBean);

            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CLog.d(TAG, "onConfigurationChanged()");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Release Speech to Text Engine
        if (mSpeechToTextHelper != null) {
            mSpeechToTextHelper.shutDownSpeechToText();
        }

        //Release Text To Speech Engine
        if (mTextToSpeechHelper != null) {
            mTextToSpeechHelper.shutDownTextToSpeech();
        }
    }

    @Override
    protected void onPermissionResult(final int requestCode, final int permissionResult) {
        super.onPermissionResult(requestCode, permissionResult);

        // Model and views are built only here, once the custom permission result arrives. The
        // permission result itself is not checked, so setup runs whether or not recording was
        // granted. Until then every helper and view field is null.
        if (requestCode == REQUEST_CODE_CUSTOM_PERMISSION) {
            initModel();
            initUI();
        }
    }

    /**
     * Builds the non-view helpers and must run before initUI, which hands a view to
     * mSpeechToTextHelper. Any exception is only printed, so a failure part way through leaves the
     * later helpers null.
     */
    private void initModel() {
        try {
            mMaBotInitializer = MABotInitializer.init(this);
            mBotSharedPreference = mMaBotInitializer.getSharedPreference();

            mChatMsgMap = new LinkedHashMap<>();
            mIsUserLanIsSameAsBackendLang = AppUtil.isUserLangSameAsAIBackendLang(this);

            //Database Helper
            mChatMsgDatabaseHelper = new ChatMsgDatabaseHelper(this);

            //MAAIHelper
            String accessToken = mAppConfig.getDialogflowAccessToken();
            // The activity is passed both as the context and as the helper's callback.
            mAiHelper = new MaAiHelper(this, accessToken, this);

            //TextToSpeechHelper
            mTextToSpeechHelper = new TextToSpeechHelper(this, this);

            //SpeechToTextHelper
            mSpeechToTextHelper = new SpeechToTextHelper(this, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and wires clicks and the text watcher to this activity. Loading history
     * comes last, because the history callback needs the adapter and RecyclerView already set.
     */
    private void initUI() {
        try {
            //RecyclerView Message List
            rvChatMessage = findViewById(R.id.rv_chat_message);
            rvChatMessage.setHasFixedSize(false);
            rvChatMessage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            mChatMsgAdapter = new ChatMsgAdapter(this, this);
            rvChatMessage.setAdapter(mChatMsgAdapter);

            //Message Edit Text
            etMessage = findViewById(R.id.et_message);
            // The watcher reads fabMic and fabSend only when the text changes, which happens after
            // both are assigned below. Non-empty text swaps the mic for send. Clearing the text,
            // as clearMessageEditText does, swaps them back.
            etMessage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (AppUtil.isNotNullNotEmpty(s.toString())) {
                        fabMic.setVisibility(View.GONE);
                        fabSend.setVisibility(View.VISIBLE);

                    } else {
                        fabMic.setVisibility(View.VISIBLE);
                        fabSend.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            //ImageView Keyboard
            iv_keyboard = findViewById(R.id.iv_keyboard);
            iv_keyboard.setOnClickListener(this);

            //Microphone Floating Action Button
            fabMic = findViewById(R.id.fab_mic);
            // The cast requires the button background to be a GradientDrawable; its fill is
            // replaced with the configured color.
            GradientDrawable drawable = (GradientDrawable) fabMic.getBackground();
            drawable.setColor(Color.parseColor(mColorConfig.getColorFabMic()));
            fabMic.setOnClickListener(this);

            //Send Floating Action Button
            fabSend = findViewById(R.id.fab_send);
            drawable = (GradientDrawable) fabSend.getBackground();
            drawable.setColor(Color.parseColor(mColorConfig.getColorFabSend()));
            fabSend.setOnClickListener(this);

            //Loader
            pb_loading_api_response = findViewById(R.id.pb_loading_api_response);
            // MULTIPLY tints the spinner drawable with the configured loader color.
            pb_loading_api_response.getIndeterminateDrawable()
                    .setColorFilter(Color.parseColor(mColorConfig.getColorLoader()), PorterDuff.Mode.MULTIPLY);

            //SpeechProgressView
            speech_progress_view = findViewById(R.id.speech_progress_view);

            //TextView SpeechToTextPartialResults
            tv_speech_to_text_partial_results = findViewById(R.id.tv_speech_to_text_partial_results);

            //SpeechToTextHelper
            mSpeechToTextHelper.setVoiceView(speech_progress_view);

            //Message and Voice input Animation
            mMsgAndVoiceInputViewAnim = new MsgAndVoiceInputViewAnim(this,
                    (RelativeLayout) findViewById(R.id.rel_lay_message_and_voice));

            //Get previous history
            getChatHistory(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextToSpeechInitialization(ResponseBean responseBean) {
        // Only a failed engine start is surfaced, as a short toast carrying the helper's message.
        if (!responseBean.isSuccess()) {
            Toast.makeText(this, responseBean.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTTSStarted(String utteranceId) {
    }

    @Override
    public void onTTSStopped(String utteranceId) {
    }

    @Override
    public void onTTSShutDown() {
    }

    @Override
    public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any click on these controls first cuts off speech in progress, so a new message or
        // listening session does not overlap a spoken reply.
        mTextToSpeechHelper.stopTextToSpeech();

        if (id == R.id.fab_mic) {
            // The mic button toggles: a second tap while the voice view is open stops listening.
            if (isVoiceViewDisplaying) {
                stopSpeechListening();

            } else {
                startSpeechListening();
            }

        } else if (id == R.id.fab_send) {
            String typedText = etMessage.getText().toString();
            // The text is read before the field is cleared, since clearMessageEditText empties it
            // and flips the buttons back to the mic.
            onEditTextTypedMsgSend(typedText);
            clearMessageEditText();

        } else if (id == R.id.iv_keyboard) {
            // The keyboard icon closes the voice view and stops listening, returning to typed
            // input.
            stopSpeechListening();

        }
    }

    /**
     * Shows the user's text, then queries Dialogflow with only this activity as the status
     * callback. Example: typing "hi" stores and appends a mine bubble reading "hi", then sends
     * "hi" as a KEYBOARD_TYPED_QUERY.
     */
    private void onEditTextTypedMsgSend(String typedText) {
        CLog.d(TAG, "onEditTextTypedMsgSend() typedText: " + typedText);

        //Generate ChatMsgBean for sender and add it to Recycler
        generateChatMsgBeanForMe(typedText);

        //Create DialogflowRequestBean
        DialogflowRequestBean dialogflowRequestBean = mAiHelper.prepareDialogflowRequestBean(typedText);
        // Typed text, like speech input (below), asks for translation when the languages differ.
        dialogflowRequestBean.setTranslationRequired(!mIsUserLanIsSameAsBackendLang);

        //Send query to DialogFlow
        sendQueryToDialogFlow(IQueryType.KEYBOARD_TYPED_QUERY, AppUtil.getProcessStatusCallbackList(this), dialogflowRequestBean);
    }

    private void startSpeechListening() {
        // The flag, the animation and the recognizer change together, so the flag matches the view
        // on screen.
        isVoiceViewDisplaying = true;
        mMsgAndVoiceInputViewAnim.animateShowVoiceView();
        mSpeechToTextHelper.startListening();
    }

    private void stopSpeechListening() {
        isVoiceViewDisplaying = false;
        mMsgAndVoiceInputViewAnim.animateHideVoiceView();
        mSpeechToTextHelper.stopListening();
    }

    private void clearMessageEditText() {
        etMessage.setText("");
        // Hides the keyboard for whichever view currently has focus.
        AppUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void onSpeechToTextPartialResults(List<String> results) {
        // Partial guesses are joined and shown live, and replaced on every update.
        tv_speech_to_text_partial_results.setText(AppUtil.getConcatinatedString(results));
    }

    @Override
    public void onSpeechToTextConverted(IProcessStatusCallback callback, String convertedSpeechData) {
        if (AppUtil.isNotNullNotEmpty(convertedSpeechData)) {
            // Listening is stopped on both branches, so the voice view closes whether or not
            // anything was heard.
            stopSpeechListening();

            //Generate ChatMsgBean for sender and add it to Recycler
            generateChatMsgBeanForMe(convertedSpeechData);

            //Create DialogflowRequestBean
            DialogflowRequestBean dialogflowRequestBean = mAiHelper.prepareDialogflowRequestBean(convertedSpeechData);
            dialogflowRequestBean.setTranslationRequired(!mIsUserLanIsSameAsBackendLang);

            //Send query to DialogFlow
            sendQueryToDialogFlow(IQueryType.NON_KEYBOARD_TYPED_QUERY, AppUtil.getProcessStatusCallbackList(callback, this), dialogflowRequestBean);

        } else {
            // An empty or null result closes the voice view and asks the user to repeat; nothing
            // is sent.
            stopSpeechListening();
            AppUtil.showShortToastMsg(this, getString(R.string.did_not_catch_you_please_say_it_again));

        }
    }

    @Override
    public void onErrorOccurredSpeechToTextConversion() {
        // Any recognition error closes the voice view and shows a short toast.
        stopSpeechListening();
        AppUtil.showShortToastMsg(this, getString(R.string.unable_to_recognize_speech_slow_internet));
    }

    private void showChangeLanguageDialog() {
        // An existing dialog with the same tag is removed in this transaction, so repeated menu
        // taps leave one dialog. Adding to the back stack lets back dismiss it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(ChangeLanguageDialogFragment.class.getSimpleName());
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.addToBackStack(null);
        ChangeLanguageDialogFragment
                .newInstance()
                .show(fragmentTransaction,
                        ChangeLanguageDialogFragment.class.getSimpleName());
    }

    //NOTE: For single ChatBean
    private void addChatMsgIntoRecycler(ChatMsgBean chatMsgBean) {
        // The map entry is added first so that status events can find the message by id; the list
        // then scrolls to the new last item.
        addChatMsgIntoMap(chatMsgBean);
        mChatMsgAdapter.addChatMsg(chatMsgBean);
        rvChatMessage.smoothScrollToPosition(mChatMsgAdapter.getItemCount() - 1);
    }

    private void addChatMsgIntoRecycler(List<ChatMsgBean> chatMsgBeanList) {
        // Each item goes through the single-item path, which puts it in the map again; the same id
        // key just replaces the entry.
        for (ChatMsgBean chatMsgBean : chatMsgBeanList) {
            addChatMsgIntoMap(chatMsgBean);
            addChatMsgIntoRecycler(chatMsgBean);
        }

        // Example: 5 history messages give five per-item scrolls plus one more after 300 ms. Two
        // or fewer messages rely on the per-item scrolls alone.
        if (chatMsgBeanList.size() > 2) {
            //When more than 2 items are added at once, scroll to the bottom again after a delay
            //so that all added items are laid out first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rvChatMessage.smoothScrollToPosition(mChatMsgAdapter.getItemCount() - 1);
                }
            }, 300);
        }
    }

    private void addChatMsgIntoMap(ChatMsgBean chatMsgBean) {
        // Keyed by message id. A later bean with the same id replaces the earlier one while
        // keeping its insertion position.
        mChatMsgMap.put(chatMsgBean.getId(), chatMsgBean);
    }

    private void speakChatMessage(ChatMsgBean chatMsgBean, IProcessStatusCallback callback) {
        // Speaks the translated text, passing the message id as the utterance id and the given
        // callback for status events.
        mTextToSpeechHelper.speakOut(chatMsgBean.getTranslatedMessage(), chatMsgBean.getId(), callback);
    }

    @Override
    public void onChatMsgSuggestionSelected(OptionBean optionBean) {
        //Generate ChatMsgBean for sender and add it to Recycler
        generateChatMsgBeanForMe(optionBean.getTranslatedValue());

        //Create DialogflowRequestBean
        DialogflowRequestBean dialogflowRequestBean = mAiHelper.prepareDialogflowRequestBean(optionBean.getValue());
        dialogflowRequestBean.setTranslationRequired(false);

        //Send query to DialogFlow
        sendQueryToDialogFlow(IQueryType.NON_KEYBOARD_TYPED_QUERY, AppUtil.getProcessStatusCallbackList(this), dialogflowRequestBean);
    }

    @Override
    public void onChatMsgMediaSelected(IProcessStatusCallback mediaAdapterCallback, MediaBean mediaBean) {
        //Generate ChatMsgBean for sender and add it to Recycler
        generateChatMsgBeanForMe(mediaBean.getTranslatedName());

        //Create DialogflowRequestBean
        DialogflowRequestBean dialogflowRequestBean = mAiHelper.prepareDialogflowRequestBean(mediaBean.getName());
        dialogflowRequestBean.setTranslationRequired(false);

        //Send query to DialogFlow
        sendQueryToDialogFlow(IQueryType.NON_KEYBOARD_TYPED_QUERY, AppUtil.getProcessStatusCallbackList(mediaAdapterCallback, this), dialogflowRequestBean);
    }

    @Override
    public void onChatMsgMediaClicked(IProcessStatusCallback imageAdapterCallback, MediaBean mediaBean) {
    }

    @Override
    public void onChatMsgSpeakEvent(int actionCode, IProcessStatusCallback processStatusCallback, ChatMsgBean chatMsgBean) {
        CLog.d(TAG, "onChatMsgSpeakEvent() actionCode: " + actionCode + " chatMsgBean: " + chatMsgBean.getId());

        // Unknown action codes are ignored. Each branch persists the bean first and acts only in
        // the database callback, so the stored flags are written before speech starts or stops.
        switch (actionCode) {
            // Unlike TTS_START, queuing up leaves any current speech running.
            case IActionCode.TTS_QUEUE_UP: {
                chatMsgBean.setMessageSpokenOnce(true);
                chatMsgBean.setMessageReading(true);

                mChatMsgDatabaseHelper.updateChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
                    @Override
                    public void onOperationDone(ChatMsgBean updatedChatMsgBean) {
                        speakChatMessage(updatedChatMsgBean, MainDashboardActivity.this);
                    }
                });
            }
            break;

            case IActionCode.TTS_START: {
                // Stops anything already playing before marking and speaking this message, so this
                // message replaces it.
                mTextToSpeechHelper.stopTextToSpeech();
                chatMsgBean.setMessageSpokenOnce(true);
                chatMsgBean.setMessageReading(true);

                mChatMsgDatabaseHelper.updateChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
                    @Override
                    public void onOperationDone(ChatMsgBean updatedChatMsgBean) {
                        speakChatMessage(updatedChatMsgBean, MainDashboardActivity.this);
                    }
                });
            }
            break;

            case IActionCode.TTS_STOP: {
                // Saves the bean as passed, without changing its reading flag, then stops speech.
                // The reading flag is cleared in onProcessCompleted when a TTS_STOP status
                // arrives.
                mChatMsgDatabaseHelper.updateChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
                    @Override
                    public void onOperationDone(ChatMsgBean updatedChatMsgBean) {
                        mTextToSpeechHelper.stopTextToSpeech();
                    }
                });
            }
            break;


        }
    }

    //NOTE: This Chat Msg Bean must be from "Me"
    private void generateChatMsgBeanForMe(String msgString) {
        ChatMsgBean chatMsgBean = new ChatMsgBean(true, "TEXT", msgString);
        // The translated message is set to the same text, since the user's own words are not
        // translated for display.
        chatMsgBean.setTranslatedMessage(msgString);
        chatMsgBean.setSentFrom(mBrandingConfig.getMsgTextMineTitle());

        //Store and add chat msg into Recycler
        mChatMsgDatabaseHelper.storeChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
            @Override
            public void onOperationDone(ChatMsgBean storedChatMsg) {
                addChatMsgIntoRecycler(storedChatMsg);
            }
        });
    }

    /**
     * Runs one Dialogflow query off the UI thread. Each callback in callbackList is told of the
     * start and the completion with the shared PSB_QUERY_TO_DIALOGFLOW, which in this activity
     * locks input and shows the loader until the reply arrives.
     */
    private void sendQueryToDialogFlow(
            final int queryType,
            final List<IProcessStatusCallback> callbackList,
            final DialogflowRequestBean dialogflowRequestBean) {

        CLog.d(TAG, "sendQueryToDialogFlow() queryType: " + queryType + " query: " + dialogflowRequestBean.getQuery());

        CommonAsyncTask commonAsyncTask = new CommonAsyncTask(this,
                false,
                new ICommonAsyncCallback() {
                    @Override
                    public void onPreExecute() {
                        //Update Loader
                        if (AppUtil.isNotNullNotEmpty(callbackList)) {
                            for (IProcessStatusCallback callback : callbackList)
                                callback.onProcessStarted(PSB_QUERY_TO_DIALOGFLOW);
                        }
                    }

                    @Override
                    public ResponseBean doInBackground(Void... params) {
                        return mAiHelper.makeAIQueryFinal(queryType, dialogflowRequestBean);
                    }

                    @Override
                    public void onPostExecute(ResponseBean responseBean) {
                        //Update Loader
                        if (AppUtil.isNotNullNotEmpty(callbackList)) {
                            // Completion is reported before the result is checked, so input is
                            // unlocked on failure too.
                            for (IProcessStatusCallback callback : callbackList)
                                callback.onProcessCompleted(PSB_QUERY_TO_DIALOGFLOW);
                        }

                        if (responseBean.isSuccess()) {
                            // On success the data is taken as a list of ChatMsgBean, and only the
                            // displayable subset is stored and shown.
                            final List<ChatMsgBean> chatMsgBeanList = (List<ChatMsgBean>) responseBean.getData();

                            //Filter list, as we do not want to display some msgs
                            List<ChatMsgBean> fiteredList = mAiHelper.getDisplayableChatBeanList(chatMsgBeanList);

                            mChatMsgDatabaseHelper.storeChatMsgAsynchronously(fiteredList, new ChatMsgDatabaseHelper.IDbChatMsgListCallback() {
                                @Override
                                public void onOperationDone(List<ChatMsgBean> storedChatMsgList) {
                                    addChatMsgIntoRecycler(storedChatMsgList);
                                    // The unfiltered list goes to the observer, so custom payloads
                                    // that are not displayed still reach it. This runs after the
                                    // store, so the shown messages are appended first.
                                    sendBotCallback(chatMsgBeanList);
                                }
                            });

                        } else {
                            // A failure shows the response message as a toast, and nothing is
                            // added.
                            AppUtil.showShortToastMsg(MainDashboardActivity.this, responseBean.getMessage());
                        }
                    }
                });
        commonAsyncTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open voice view; only a later press leaves the screen.
        if (isVoiceViewDisplaying) {
            stopSpeechListening();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onProcessStarted(ProcessStatusBean processStatusBean) {
        disableMessageInputUI(processStatusBean);
    }

    @Override
    public void onProcessCompleted(ProcessStatusBean processStatusBean) {
        // For a TTS_STOP status, the status id is used as a message key. A message that is not in
        // the map returns early, which also skips re-enabling input below.
        if (processStatusBean != null && processStatusBean.getActionCode() == IActionCode.TTS_STOP) {
            ChatMsgBean chatMsgBean = mChatMsgMap.get(processStatusBean.getId());
            if (chatMsgBean == null)
                return;

            // The reading flag is cleared and saved before the adapter redraws that row.
            chatMsgBean.setMessageReading(false);
            mChatMsgDatabaseHelper.updateChatMsgAsynchronously(chatMsgBean, new ChatMsgDatabaseHelper.IDbChatMsgCallback() {
                @Override
                public void onOperationDone(ChatMsgBean updatedChatMsgBean) {
                    //Update UI
                    mChatMsgAdapter.updateChatMsg(updatedChatMsgBean);
                }
            });
        }

        // Every other completed status hides the loader and unlocks input.
        enableMessageInputUI(processStatusBean);
    }

    private void enableMessageInputUI(ProcessStatusBean processStatusBean) {
        // The status parameter is not read, so every completion restores the same state.
        pb_loading_api_response.setVisibility(View.INVISIBLE);
        etMessage.setEnabled(true);
        fabSend.setEnabled(true);
        fabMic.setEnabled(true);
    }

    private void disableMessageInputUI(ProcessStatusBean processStatusBean) {
        // Queries and history loads lock input while the loader shows. Speech start and stop show
        // the loader but leave input usable, so the user can type or talk during playback. Other
        // codes change nothing.
        switch (processStatusBean.getActionCode()) {
            case IActionCode.QUERY_TO_DIALOGFLOW:
            case IActionCode.FETCH_CHAT_HISTORY:
                pb_loading_api_response.setVisibility(View.VISIBLE);
                etMessage.setEnabled(false);
                fabSend.setEnabled(false);
                fabMic.setEnabled(false);
                break;

            case IActionCode.TTS_START:
            case IActionCode.TTS_STOP:
                pb_loading_api_response.setVisibility(View.VISIBLE);
                etMessage.setEnabled(true);
                fabSend.setEnabled(true);
                fabMic.setEnabled(true);
                break;

        }
    }

    /**
     * Loads stored messages in the background, then decides the opening query. Example: with
     * stored history and launch count 3, the messages are appended, the count becomes 4 and the
     * observer is asked for count 4. If the load fails, the count resets to 1 and the default
     * hello is prepared.
     */
    private void getChatHistory(final IProcessStatusCallback processStatusCallback) {
        final ProcessStatusBean processStatusBean = new ProcessStatusBean(IActionCode.FETCH_CHAT_HISTORY);
        CommonAsyncTask commonAsyncTask = new CommonAsyncTask(this,
                false,
                new ICommonAsyncCallback() {
                    @Override
                    public void onPreExecute() {
                        if (processStatusCallback != null)
                            processStatusCallback.onProcessStarted(processStatusBean);
                    }

                    @Override
                    public ResponseBean doInBackground(Void... params) {
                        return mChatMsgDatabaseHelper.getChatMsgHistory();
                    }

                    @Override
                    public void onPostExecute(ResponseBean responseBean) {
                        if (processStatusCallback != null)
                            processStatusCallback.onProcessCompleted(processStatusBean);

                        IMABotObserver maBotObserver = mMaBotInitializer.getMaBotObserver();
                        BotRequest botRequest = null;
                        if (responseBean.isSuccess()) {
                            List<ChatMsgBean> chatMsgBeanList = (List<ChatMsgBean>) responseBean.getData();
                            addChatMsgIntoRecycler(chatMsgBeanList);

                            mBotSharedPreference.setBotScreenLaunchCount(mBotSharedPreference.getBotScreenLaunchCount() + 1);

                        } else {
                            mBotSharedPreference.setBotScreenLaunchCount(1L);
                            botRequest = AppUtil.getFirstHelloChatQuery(MainDashboardActivity.this);
                        }

                        // A present observer always overrides the default. If it returns null, no
                        // opening query is sent, even after a failed load.
                        if (maBotObserver != null) {
                            botRequest = maBotObserver.getChatInitializationQuery(MainDashboardActivity.this, mBotSharedPreference.getBotScreenLaunchCount());
                        }

                        if (botRequest != null) {
                            // Unlike the clear-chat path, no translation or display flag is set
                            // here; the bean is sent as prepared.
                            final DialogflowRequestBean dialogflowRequestBean =
                                    mAiHelper.prepareDialogflowRequestBean(botRequest);
                            sendFirstHelloToDialogFlow(dialogflowRequestBean);
                        }
                    }
                });
        commonAsyncTask.execute();
    }

    private void sendFirstHelloToDialogFlow(final DialogflowRequestBean dialogflowRequestBean) {
        // Delays the send by 1000 ms on the calling thread's looper, with this activity as the
        // only status callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendQueryToDialogFlow(IQueryType.NON_KEYBOARD_TYPED_QUERY, AppUtil.getProcessStatusCallbackList(MainDashboardActivity.this), dialogflowRequestBean);
            }
        }, 1000);
    }

    private void sendBotCallback(List<ChatMsgBean> chatMsgBeanList) {
        try {
            // A null or empty list, or a missing observer, ends the call early.
            if (!AppUtil.isNotNullNotEmpty(chatMsgBeanList))
                return;

            IMABotObserver maBotObserver = mMaBotInitializer.getMaBotObserver();
            if (maBotObserver == null) {
                CLog.e(TAG, "sendBotCallback() MABotObserver is NULL");
                return;
            }

            for (ChatMsgBean chatMsgBean : chatMsgBeanList) {
                // Only CUSTOM_PAYLOAD messages are forwarded, with their data cast to JSONObject.
                // Any exception, such as a failed cast or a null type, is printed and skips the
                // remaining items.
                if (chatMsgBean.getType().equals("CUSTOM_PAYLOAD")) {
                    JSONObject dataContainer = (JSONObject) chatMsgBean.getData();
                    maBotObserver.onCustomPayloadReceived(this, dataContainer);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
