/*
 * Keeps one SpeechRecognizer, created on the first startListening and reused, plus per-session
 * state (progress view, delegate, partial text, listening flag) that endSession clears. The
 * RecognitionListener routes recognizer callbacks to the view and the delegate. onResults and
 * onError copy the delegate, and onError also the partial text, before endSession, so they can
 * still report after the state is cleared. The locale, country and partial-result settings take
 * effect at the next startListening. init must run before getInstance.
 */
package com.ma.chatbot.core.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.ma.chatbot.core.speech.ui.SpeechProgressView;

import java.util.List;
import java.util.Locale;

/**
 * Speech to text through Android's {@link SpeechRecognizer}, one instance for the application.
 * Each startListening opens one session: the progress view animates with the voice level, the
 * delegate gets partial texts and ends with onSpeechResult (after onError when the recognizer
 * fails, then with the partial text heard so far).
 */
public class Speech {

    private static final String TAG = Speech.class.getSimpleName();

    private static Speech instance;

    private final Context mContext;
    private SpeechRecognizer mSpeechRecognizer;
    private SpeechProgressView mProgressView;
    private SpeechDelegate mDelegate;
    /**
     * Read by getLanguageTag at each start; if it is null, the default locale at that time is
     * used.
     */
    private Locale mLocale = Locale.getDefault();
    private String mCountry;
    /**
     * Sent as EXTRA_PARTIAL_RESULTS, so when it is false onPartialResults may never fire and
     * mPartialResult stays "".
     */
    private boolean mGetPartialResults = true;
    /**
     * True from a successful startListening until endSession; it decides whether cancel and
     * stopListening reach the recognizer.
     */
    private boolean mListening;
    /**
     * Best partial text of the running session.
     */
    private String mPartialResult = "";

    private final RecognitionListener mRecognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            // Callbacks check for null because they may arrive after endSession or shutdown has
            // cleared the session.
            if (mProgressView != null)
                mProgressView.onReadyForSpeech();
        }

        @Override
        public void onBeginningOfSpeech() {
            if (mDelegate != null)
                mDelegate.onStartOfSpeech();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (mProgressView != null)
                mProgressView.onRmsChanged(rmsdB);
            if (mDelegate != null)
                mDelegate.onSpeechRmsChanged(rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            // The end of speech only stops the animation; the session stays open until onResults
            // or onError.
            if (mProgressView != null)
                mProgressView.onResultOrOnError();
        }

        @Override
        public void onError(int error) {
            Logger.error(TAG, "onError() code: " + error);
            // Copied before endSession clears the fields, so the report still reaches this
            // session's delegate.
            SpeechDelegate delegate = mDelegate;
            String heard = mPartialResult;
            endSession();
            if (delegate != null) {
                delegate.onError(error);
                // The error comes first, then the partial text, which is "" when nothing was
                // heard.
                delegate.onSpeechResult(heard);
            }
        }

        @Override
        public void onResults(Bundle results) {
            List<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Uses the top text. If the final list is missing, empty or null at index 0, it falls
            // back to the last partial text, for example "hello wor".
            String result = texts != null && !texts.isEmpty() && texts.get(0) != null ? texts.get(0) : mPartialResult;
            SpeechDelegate delegate = mDelegate;
            endSession();
            if (delegate != null)
                delegate.onSpeechResult(result);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            List<String> texts = partialResults == null ? null : partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // An empty update keeps the previous partial text.
            if (texts == null || texts.isEmpty())
                return;
            // Only the first text is kept, and a null entry becomes "".
            mPartialResult = texts.get(0) == null ? "" : texts.get(0);
            if (mDelegate != null)
                mDelegate.onSpeechPartialResults(texts);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    private Speech(Context applicationContext) {
        mContext = applicationContext;
    }

    /**
     * Makes the instance for this application; later calls keep it.
     */
    public static synchronized Speech init(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The same application context keeps the instance and its settings; a different one shuts
        // the old recognizer down and starts fresh with default settings.
        if (instance == null || instance.mContext != applicationContext) {
            if (instance != null)
                instance.shutdown();
            instance = new Speech(applicationContext);
        }
        return instance;
    }

    public static Speech getInstance() {
        // Fails fast until init has run.
        if (instance == null)
            throw new IllegalStateException("Speech.init(Context) has not been called");
        return instance;
    }

    /**
     * The country (e.g. "IN") joined to the locale's language for the recognizer, "en-IN".
     */
    public Speech setCountry(String country) {
        // A null or empty country makes getLanguageTag use the locale's full tag instead.
        mCountry = country;
        return this;
    }

    public Speech setLocale(Locale locale) {
        mLocale = locale;
        return this;
    }

    public Speech setGetPartialResults(boolean getPartialResults) {
        mGetPartialResults = getPartialResults;
        return this;
    }

    /**
     * Starts a session; one already running is cancelled without reporting.
     *
     * @throws SpeechRecognitionNotAvailable      when the device has no recognition service
     * @throws GoogleVoiceTypingDisabledException when the recognition service refuses to start
     */
    public void startListening(SpeechProgressView progressView, SpeechDelegate delegate)
            throws SpeechRecognitionNotAvailable, GoogleVoiceTypingDisabledException {
        if (!SpeechRecognizer.isRecognitionAvailable(mContext))
            throw new SpeechRecognitionNotAvailable();

        // The recognizer is made once and reused. A running session is cancelled, then endSession
        // drops its delegate, so a late callback from it reaches nobody. SpeechRecognizer must be
        // created and called on the main thread.
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
        } else if (mListening) {
            mSpeechRecognizer.cancel();
        }
        endSession();

        // EXTRA_MAX_RESULTS 1 asks for a single text. With the locale en and the country "IN", the
        // language sent is "en-IN".
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, getLanguageTag())
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, mGetPartialResults)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName())
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        try {
            mSpeechRecognizer.startListening(intent);
        } catch (SecurityException e) {
            Logger.error(TAG, "startListening() recognizer refused", e);
            throw new GoogleVoiceTypingDisabledException();
        }
        // Set only after startListening succeeded, so a failed start leaves no view or delegate
        // behind.
        mProgressView = progressView;
        mDelegate = delegate;
        mListening = true;
        Logger.debug(TAG, "startListening() language: " + getLanguageTag());
    }

    /**
     * Asks the recognizer to finish; its result still reaches the delegate.
     */
    public void stopListening() {
        // With no session running, only the animation is stopped.
        if (mSpeechRecognizer != null && mListening)
            mSpeechRecognizer.stopListening();
        if (mProgressView != null)
            mProgressView.onResultOrOnError();
    }

    /**
     * Releases the recognizer; nothing more reaches the delegate. The next start makes a new one.
     */
    public void shutdown() {
        if (mSpeechRecognizer != null) {
            // cancel comes before destroy, and endSession then clears the delegate, so no callback
            // reports after shutdown.
            mSpeechRecognizer.cancel();
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
        endSession();
    }

    private void endSession() {
        // Stops the animation of the view this session held before forgetting it.
        if (mProgressView != null)
            mProgressView.onResultOrOnError();
        mProgressView = null;
        mDelegate = null;
        mListening = false;
        mPartialResult = "";
    }

    private String getLanguageTag() {
        Locale locale = mLocale != null ? mLocale : Locale.getDefault();
        // The locale's own country is replaced, not added to. Locale en_US with country "IN" gives
        // "en-IN", while locale fr_CA with no country gives "fr-CA".
        return mCountry == null || mCountry.isEmpty() ? locale.toLanguageTag() : locale.getLanguage() + "-" + mCountry;
    }
}
