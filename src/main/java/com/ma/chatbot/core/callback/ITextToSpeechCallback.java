/*
 * Text-to-speech lifecycle listener for the initialization result as a ResponseBean, shutdown, and
 * the start and stop of each utterance keyed by a UUID string.
 */
package com.ma.chatbot.core.callback;

import com.ma.chatbot.core.beans.ResponseBean;

public interface ITextToSpeechCallback {

    void onTextToSpeechInitialization(ResponseBean responseBean);

    void onTTSShutDown();

    void onTTSStarted(String utteranceUUID);

    void onTTSStopped(String utteranceUUID);
}
