package com.ma.chatbot.core.helper;

import android.app.Activity;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.callback.ITextToSpeechCallback;
import com.ma.chatbot.core.util.AppConstant;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The type Text to speech helper.
 * Handles all the functionality for TextToSpeech in this class.
 * Makes use of {@link TextToSpeech} class for Text To Speech Service.
 */

public class TextToSpeechHelper extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
    private static final String TAG = TextToSpeechHelper.class.getSimpleName();
    /**
     * Chunk ids are the caller's id + "_" + millis. onStart cuts an id that is not a caller's own
     * at its last "_", so a caller id that itself contains "_" is kept whole.
     */
    private static final String SEPERATOR = "_";
    /**
     * Shared instance for all start reports. Stop reports build a fresh bean carrying the
     * utterance id.
     */
    private final static ProcessStatusBean PSB_SPEECH_START = new ProcessStatusBean(IActionCode.TTS_START);
    private final static ProcessStatusBean PSB_SPEECH_STOP = new ProcessStatusBean(IActionCode.TTS_STOP);
    private TextToSpeech mTextToSpeech;
    private Activity mActivityContext;
    private ITextToSpeechCallback mCallback;
    private Map<String, IProcessStatusCallback> mProcessCallbackMap;
    /**
     * The setters below only store these values. The engine's rate and pitch are applied only in
     * the constructor.
     */
    private Float mPitch;
    private Float mSpeechRate;

    /**
     * The id of the latest speakOut. It stays empty until the first speakOut.
     */
    private String mLastUtteranceId = "";

    /**
     * Instantiates a new Text to speech helper.
     *
     * @param aActivityContext the activity context
     * @param aCallback        ITextToSpeech callback for text to speech initialization and speech start stop results
     */
    public TextToSpeechHelper(Activity aActivityContext, ITextToSpeechCallback aCallback) {
        this(aActivityContext, aCallback, null, null);
    }

    /**
     * Instantiates a new Text to speech helper.
     *
     * @param aActivityContext the activity context
     * @param aCallback        ITextToSpeech callback for text to speech initialization and speech start stop results
     * @param aSpeechRate      the speech rate to apply, or null to keep the engine default
     * @param aPitch           the pitch to apply, or null to keep the engine default
     */
    public TextToSpeechHelper(Activity aActivityContext, ITextToSpeechCallback aCallback, Float aSpeechRate, Float aPitch) {
        mActivityContext = aActivityContext;
        mCallback = aCallback;
        //tts
        mTextToSpeech = new TextToSpeech(mActivityContext, this);
        // Engine initialization finishes asynchronously through onInit. The rate and pitch below
        // are set before that.
        mTextToSpeech.setOnUtteranceProgressListener(this);

        //tts speech rate
        if (aSpeechRate != null)
            mTextToSpeech.setSpeechRate(aSpeechRate);

        //tts pitch
        if (aPitch != null)
            mTextToSpeech.setPitch(aPitch);

        // Keyed by the caller's utterance id. An entry leaves only when a stop report for exactly
        // that id finds it.
        mProcessCallbackMap = new HashMap<>();
    }

    /**
     * When the Text To Speech Engine is initiated properly
     * this method is called and initializes the locale and stuffs.
     *
     * @param status the status of initialization
     */
    @Override
    public void onInit(int status) {
        ResponseBean _responseBean;

        if (status == TextToSpeech.SUCCESS) {
            //set the locale
            int result = mTextToSpeech.setLanguage(Locale.getDefault());

            // Any other result counts as success.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                _responseBean = new ResponseBean(false, mActivityContext.getResources().getString(R.string.tts_not_supported_for_language), null);
            } else {
                _responseBean = new ResponseBean(true, mActivityContext.getResources().getString(R.string.tts_init_success), null);
            }

            //Call the callback method for sending the status
            //of the Text To Speech initialization.
            if (mCallback != null)
                mCallback.onTextToSpeechInitialization(_responseBean);
        } else {
            CLog.d(TAG, "onInit() Initialization Failed..");
            _responseBean = new ResponseBean(false, mActivityContext.getResources().getString(R.string.tts_init_failed), null);
            if (mCallback != null)
                mCallback.onTextToSpeechInitialization(_responseBean);
        }
    }

    public Float getPitch() {
        return mPitch;
    }

    public void setPitch(Float pitch) {
        mPitch = pitch;
    }

    public Float getSpeechRate() {
        return mSpeechRate;
    }

    public void setSpeechRate(Float speechRate) {
        mSpeechRate = speechRate;
    }

    /**
     * Set the "male_1" voice for the app language, preferring a voice of country IN
     */
    private void setTextToSpeechVoice() {
        // The Voice API used below exists only from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        Set<Voice> voices = mTextToSpeech.getVoices();
        if (!AppUtil.isNotNullNotEmpty(voices))
            return;

        lookMatchedVoice:
        for (Voice voice : voices) {
            // contains() matches the language code as a substring of the voice's language.
            if (!voice.getLocale().getLanguage().contains(LocaleHelper.getLanguage(mActivityContext)))
                continue;

            // contains() also matches names such as "female_1".
            if (voice.getName().contains("male_1")) {

                //check if the country matches
                if (voice.getLocale().getCountry().equalsIgnoreCase("IN")) {
                    mTextToSpeech.setVoice(voice);
                    CLog.d(TAG, "Country Matched setTextToSpeechVoice() " + "male_1" + " voice set successfully");
                    break lookMatchedVoice;
                }

                // A voice from another country is applied and the loop continues. The last such
                // voice wins unless an "IN" voice appears, which ends the loop.
                mTextToSpeech.setVoice(voice);
                CLog.d(TAG, "Country Not Matched setTextToSpeechVoice() " + "male_1" + " voice set successfully");
            }
        }
    }


    /**
     * Speak out message
     */
    private void speakOutMsg(String aSpeechText, String aUtteranceId) {
        try {
            //HashMap for speaking out the text.
            HashMap<String, String> params = new HashMap<>();
            // This map is read only by the pre-Lollipop speak overload.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, aUtteranceId);

            //making use of the TTS for speaking out the message
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_ADD appends behind current speech instead of interrupting it.
                mTextToSpeech.speak(aSpeechText, TextToSpeech.QUEUE_ADD, null, aUtteranceId);
            } else {
                mTextToSpeech.speak(aSpeechText, TextToSpeech.QUEUE_ADD, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void speakOutMsgWithSilenceGap(String aSpeechText, String aUtteranceId) {
        // "##@##" contains no regex metacharacters, so split treats it literally. "Hi##@##Bye"
        // gives ["Hi", "Bye"]. Trailing empty pieces are dropped, and the result always has at
        // least one element.
        String[] _speechArray = aSpeechText.split("##@##");

        //checking if the list is null or not and if it is having any speeches that have to be spoken out
        if (_speechArray != null && _speechArray.length > 0) {
            //Map the list and get the speeches and speak them out one by one with some delay of 500ms for each of the speeches.
            for (int i = 0; i < _speechArray.length; i++) {

                // For id "42", every chunk but the last gets "42_<millis>". The last gets plain
                // "42", so its onDone completes the caller's callback. The silent gap reuses the
                // chunk's id, so one id can see onStart and onDone twice.
                String _tempUtteranceID = aUtteranceId + SEPERATOR + System.currentTimeMillis();
                if (i == _speechArray.length - 1)
                    _tempUtteranceID = aUtteranceId;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //making use of the TTS for speaking out the message
                    mTextToSpeech.speak(_speechArray[i], TextToSpeech.QUEUE_ADD, null, _tempUtteranceID);
                    //adding the delay of 500ms to the further set of speech
                    mTextToSpeech.playSilentUtterance(AppConstant.TTS_SILENCE_GAP_DURATION, TextToSpeech.QUEUE_ADD, _tempUtteranceID);
                } else {
                    // Below Lollipop the chunks are queued with no silent gap between them.
                    speakOutMsg(_speechArray[i], _tempUtteranceID);
                }
            }
        }
    }

    /**
     * Do the speaking out process for the Text to Speech with the help of {@link TextToSpeech} utility.
     */
    public void speakOut(String aSpeechText, String utteranceId, IProcessStatusCallback aProcessStatusCallback) {
        CLog.d(TAG, "speakOut() text: " + aSpeechText + " utteranceId: " + utteranceId);
        try {
            // Replaces any earlier callback for the same id without notifying it. A null callback
            // is stored too.
            mProcessCallbackMap.put(utteranceId, aProcessStatusCallback);
            mLastUtteranceId = utteranceId;

            //check if the text to be spoken has multiple speeches with multiple silence gaps
            if (aSpeechText.contains("##@##")) {
                speakOutMsgWithSilenceGap(aSpeechText, mLastUtteranceId);
            } else {
                speakOutMsg(aSpeechText, mLastUtteranceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopTextToSpeech() {
        try {
            // Keys are copied first. When this runs on the UI thread, runOnUiThread runs the
            // removal at once, which would otherwise modify the map during iteration.
            List<String> _mapKeys = new ArrayList();
            for (String key : mProcessCallbackMap.keySet()) {
                _mapKeys.add(key);
            }

            for (String key : _mapKeys) {
                updateSpeechStopToCallbacks(key);
            }

            mTextToSpeech.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shutDownTextToSpeech() {
        try {
            mTextToSpeech.stop();
            //destroying the Text To Speech
            mTextToSpeech.shutdown();
            // Every pending id is notified, as in stopTextToSpeech (keys copied for the same reason).
            for (String key : new ArrayList<>(mProcessCallbackMap.keySet())) {
                updateSpeechStopToCallbacks(key);
            }
            if (mCallback != null)
                mCallback.onTTSShutDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(String utteranceId) {
        // Engine callbacks arrive off the main thread, so delivery is posted to the UI thread
        // below.
        if (AppUtil.isNotNullNotEmpty(utteranceId)) {
            //check if the utteranceId is having seperator.
            //if it is then we have to sort out the utteranceId and get only
            //that utterance ID using which the process was started
            int _seperatorIndex = utteranceId.lastIndexOf(SEPERATOR);
            if (_seperatorIndex != -1 && !mProcessCallbackMap.containsKey(utteranceId)) {
                //get substring of the utteranceId to get the valid utterance id using which the process was initiated
                utteranceId = utteranceId.substring(0, _seperatorIndex);
                CLog.d(TAG, "onStart() requiredUtteranceId after SUBSTRING: " + utteranceId);
            }
        }

        final String requiredUtteranceId = utteranceId;
        mActivityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IProcessStatusCallback _tempCallback = mProcessCallbackMap.get(requiredUtteranceId);
                if (_tempCallback != null)
                    _tempCallback.onProcessStarted(PSB_SPEECH_START);

                if (mCallback != null)
                    mCallback.onTTSStarted(requiredUtteranceId);
            }
        });
    }

    @Override
    public void onDone(String utteranceId) {
        // Chunk ids are not trimmed here, so a chunk's onDone finds no map entry but still reaches
        // onTTSStopped with the full chunk id.
        updateSpeechStopToCallbacks(utteranceId);
    }

    @Override
    public void onError(String utteranceId) {
        updateSpeechStopToCallbacks(utteranceId);
    }

    /**
     * @param utteranceId use to remove the callback from the map and update the speech is stopped to the respective panel.
     */
    private void updateSpeechStopToCallbacks(final String utteranceId) {
        CLog.d(TAG, "updateSpeechStopToCallbacks() utteranceId: " + utteranceId);
        mActivityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProcessStatusBean _psb = new ProcessStatusBean();
                _psb.setActionCode(IActionCode.TTS_STOP);
                _psb.setId(utteranceId);

                // Taken out before it is told, so a stop report made from within its callback (e.g.
                // a shutdown on a change of language) does not reach it again.
                IProcessStatusCallback _tempCallback = mProcessCallbackMap.remove(utteranceId);
                if (_tempCallback != null) {
                    _tempCallback.onProcessCompleted(_psb);
                }

                // Fires even when no callback was registered, e.g. for chunk ids or repeated
                // reports.
                if (mCallback != null)
                    mCallback.onTTSStopped(utteranceId);
            }
        });
    }
}
