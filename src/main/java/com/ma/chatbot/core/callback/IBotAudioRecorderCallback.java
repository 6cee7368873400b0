/*
 * Single-method listener that is handed audio data as a byte array.
 */
package com.ma.chatbot.core.callback;

public interface IBotAudioRecorderCallback {

    void onAudioReceived(byte[] data);
}
