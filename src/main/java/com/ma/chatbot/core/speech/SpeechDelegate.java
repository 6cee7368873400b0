package com.ma.chatbot.core.speech;

import java.util.List;

/**
 * Receives the events of one {@link Speech} listening session, on the main thread. An error is
 * reported through onError and then closes the session with onSpeechResult, like any other end.
 */
public interface SpeechDelegate {

    void onStartOfSpeech();

    /**
     * @param errorCode one of the SpeechRecognizer.ERROR_* codes
     */
    void onError(int errorCode);

    void onSpeechRmsChanged(float rmsdB);

    void onSpeechPartialResults(List<String> results);

    /**
     * @param result the best recognition, or the last partial text when the recognizer ended
     *               without one ("" when nothing was heard)
     */
    void onSpeechResult(String result);
}
