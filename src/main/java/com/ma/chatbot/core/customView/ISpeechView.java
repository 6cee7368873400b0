/*
 * Shows speech-to-text partial results, before or after wake-up, and exposes the speech progress
 * widget and its color.
 */
package com.ma.chatbot.core.customView;

import com.ma.chatbot.core.speech.ui.SpeechProgressView;

public interface ISpeechView extends IBaseView {
    void showSTTResults(String partialSpeechResult);
    void showSTTResultsBeforeWakeUp(String partialSpeechResult);
    SpeechProgressView getSpeechProgressView();
    int getSpeechProgressBarColor();
}
