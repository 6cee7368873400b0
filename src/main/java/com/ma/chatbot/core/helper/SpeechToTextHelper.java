package com.ma.chatbot.core.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.callback.ISpeechToTextCallback;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.speech.GoogleVoiceTypingDisabledException;
import com.ma.chatbot.core.speech.Speech;
import com.ma.chatbot.core.speech.SpeechDelegate;
import com.ma.chatbot.core.speech.SpeechRecognitionNotAvailable;
import com.ma.chatbot.core.speech.SpeechUtil;
import com.ma.chatbot.core.speech.ui.SpeechProgressView;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.List;

/**
 * The type Speech to text helper.
 * Handles all the functionality for Speech To Text Conversion in this class.
 * Makes use of {@link Speech} class for Speech To Text Converting.
 */

public class SpeechToTextHelper implements SpeechDelegate {
    private static final String TAG = SpeechToTextHelper.class.getSimpleName();
    private Activity mActivityContext;
    private ISpeechToTextCallback mCallback;
    private SpeechProgressView mSpeechProgressView;
    /**
     * Set only for network, server and network-timeout errors. While set, the next onSpeechResult
     * reports an error instead of the text. Every start, stop and shutdown clears it.
     */
    private boolean isErrorOccurredInSpeechRecognition = false;
    /**
     * Gates delegate callbacks and restarts. Once it is false, late delegate events are dropped
     * and the continuous-listening loop ends.
     */
    private boolean isSTTActive = false;
    private AppConfig mAppConfig;
    private boolean continuousListening;
    private AudioManager mAudioManager;

    /**
     * Instantiates a new Speech to text helper.
     *
     * @param aActivityContext the activity context from which this is being called
     * @param aCallback        the instance of {@link ISpeechToTextCallback}
     *                         to give the result of Speech To Text converted value back
     */
    public SpeechToTextHelper(Activity aActivityContext, ISpeechToTextCallback aCallback) {
        mActivityContext = aActivityContext;
        mCallback = aCallback;
        // The config is read once here, so later config changes do not reach setVoiceView.
        mAppConfig = BotSharedPreference.getInstance(mActivityContext).getAppConfig();

        //initializing the speech recognition
        Speech.init(mActivityContext);
        // Country is fixed to "IN". startListening applies country and locale again on every
        // start, so a locale change takes effect on the next start.
        Speech.getInstance().setCountry("IN").setLocale(LocaleHelper.getLocale(mActivityContext));

        mAudioManager = (AudioManager) mActivityContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Sets the instance of {@link SpeechProgressView} in which the
     * voice view is to be represented. Makes use of default colors of the progress bar from {@link AppConfig}
     *
     * @param aSpeechProgressView the instance of {@link SpeechProgressView}
     */
    public void setVoiceView(SpeechProgressView aSpeechProgressView) {
        // -1 means "no override". In ARGB, -1 is opaque white, so passing white also falls back to
        // the config color.
        setVoiceView(aSpeechProgressView, -1);
    }

    /**
     * Sets the instance of {@link SpeechProgressView} in which the
     * voice view is to be represented
     *
     * @param aSpeechProgressView primarily used to set the voiceView to be used for representing the listening view using {@link SpeechProgressView}
     * @param color               primarily used to make color for the colors of the {@link SpeechProgressView} present in the listening view
     */
    public void setVoiceView(SpeechProgressView aSpeechProgressView, int color) {
        mSpeechProgressView = aSpeechProgressView;
        // The config color is parsed even when an override is given. An unparseable string makes
        // Color.parseColor throw IllegalArgumentException.
        int defaultColor = Color.parseColor(mAppConfig.getBrandingConfig().getColorConfig().getColorSpeechProgressBar());
        if (color != -1)
            defaultColor = color;

        // The view gets five copies of the same color.
        int[] _colors = {
                defaultColor,
                defaultColor,
                defaultColor,
                defaultColor,
                defaultColor
        };
        //setting the colors
        mSpeechProgressView.setColors(_colors);
    }

    public boolean isContinuousListening() {
        return continuousListening;
    }

    public void setContinuousListening(boolean continuousListening) {
        this.continuousListening = continuousListening;
    }

    public void shutDownSpeechToText() {
        try {
            // Cleared before shutdown, so delegate events raised while shutting down are ignored
            // and schedule no restart.
            isSTTActive = false;

            Speech.getInstance().shutdown();
            isErrorOccurredInSpeechRecognition = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop speech recognition and the {@link SpeechDelegate} receiving.
     * Also sets the {@link #isSTTActive} flag to false
     */
    public void stopListening() {

        //We stop receiving the speech delegate response.
        //So we will not receive any of the speech converted response
        try {
            // Cleared before stopping, so an onError or onSpeechResult raised by the stop neither
            // reaches the callback nor restarts listening.
            isSTTActive = false;

            Speech.getInstance().stopListening();
            isErrorOccurredInSpeechRecognition = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the Speech To Text recognition.
     * Make use of {@link Speech} to start the listening for voice input.
     * Also sets the {@link #isSTTActive} flag to true
     */
    public void startListening() {
        CLog.d(TAG, "startListening()");
        try {
            //Take the voice input from user and then convert it to String
            Speech.getInstance().setGetPartialResults(true)
                    .setCountry("IN").setLocale(LocaleHelper.getLocale(mActivityContext))
                    .startListening(mSpeechProgressView, this);
            // The flags change only if startListening returned without throwing. On an exception,
            // isSTTActive keeps its previous value.
            isErrorOccurredInSpeechRecognition = false;
            isSTTActive = true;

            // Muting happens only in continuous mode. MediaPlayerHelper.playMedia passes false to
            // the same call before playback.
            if (continuousListening)
                AppUtil.muteAudio(mAudioManager, true);
        } catch (SpeechRecognitionNotAvailable aSpeechRecognitionNotAvailable) {
            aSpeechRecognitionNotAvailable.printStackTrace();
            Toast.makeText(mActivityContext, "Speech recognition is not available on this device!", Toast.LENGTH_SHORT).show();
            SpeechUtil.redirectUserToGoogleAppOnPlayStore(mActivityContext);
        } catch (GoogleVoiceTypingDisabledException aGoogleVoiceTypingDisabledException) {
            aGoogleVoiceTypingDisabledException.printStackTrace();
            Toast.makeText(mActivityContext, "Google voice typing must be enabled!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to restart the listening for {@link #continuousListening}
     */
    private void restartListening() {
        // new Handler() binds to the Looper of the calling thread. isSTTActive is checked when the
        // 100 ms delay ends, so a stop within that window cancels the restart.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSTTActive)
                    startListening();
            }
        }, 100L);
    }

    /**
     * This method is called when the speech delegate first hits the instance when the voice listening starts
     */
    @Override
    public void onStartOfSpeech() {
        CLog.d(TAG, "onStartOfSpeech()");
        // A null list tells the callback that speech has started before any partial text exists.
        if (mCallback != null)
            mCallback.onSpeechToTextPartialResults(null);
    }

    /**
     * This method is called when the speech delegate has some errors in the speech recognition
     *
     * @param errorCode the error code as passed by the error method
     */
    @Override
    public void onError(int errorCode) {
        CLog.d(TAG, "onError() code: " + errorCode);
        // Other codes, such as no match, still notify the callback but do not mark the session as
        // errored.
        if (errorCode == SpeechRecognizer.ERROR_NETWORK || errorCode == SpeechRecognizer.ERROR_SERVER || errorCode == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
            isErrorOccurredInSpeechRecognition = true;
        }

        // Errors after a stop or shutdown are not passed on.
        if (isSTTActive && mCallback != null)
            mCallback.onErrorOccurredSpeechToTextConversion();

        //restart listening if continuousListening is true
        if (isSTTActive && continuousListening)
            restartListening();
    }

    @Override
    public void onSpeechRmsChanged(float rmsdB) {
    }

    @Override
    public void onSpeechPartialResults(List<String> results) {
        CLog.d(TAG, "onSpeechPartialResults() results: " + results);

        //speech partial result
        if (mCallback != null && isSTTActive)
            mCallback.onSpeechToTextPartialResults(results);
    }

    /**
     * This method is called when the speech delegate response is received and sends the converted String
     *
     * @param aSpeechTextConverted the string for the Speech Converted Values
     */
    @Override
    public void onSpeechResult(String aSpeechTextConverted) {
        CLog.d(TAG, "onSpeechResult() result: " + aSpeechTextConverted);

        // The errored flag takes priority and the recognized text is dropped. Unlike the success
        // branch, the error report below does not check isSTTActive.
        if (!isErrorOccurredInSpeechRecognition) {

            if (mCallback != null && isSTTActive) {
                mCallback.onSpeechToTextConverted(null, aSpeechTextConverted);
            }
        } else {
            if (mCallback != null)
                mCallback.onErrorOccurredSpeechToTextConversion();
        }

        //restart listening if continuousListening is true
        if (isSTTActive && continuousListening)
            restartListening();
    }

}
