package com.ma.chatbot.core.callback;

import java.util.List;

/**
 *
 *  Classes implementing this interface will have to override the following methods:.
 *
 *  onErrorOccurredSpeechToTextConversion(): This will be called when an error occurs.
 *  onSpeechToTextPartialResults(): This will be called with partial results while listening.
 *  onSpeechToTextConverted(): This will be called after listening when user stops talking.
 *
 */
public interface ISpeechToTextCallback {

    /**
     * Carries no error detail, so implementers cannot tell one failure cause from another.
     */
    void onErrorOccurredSpeechToTextConversion();

    void onSpeechToTextPartialResults(List<String> partialResults);

    /**
     * Only the final result carries an IProcessStatusCallback; the error and partial events do
     * not.
     */
    void onSpeechToTextConverted(IProcessStatusCallback processStatusCallback, String recognizedText);
}
