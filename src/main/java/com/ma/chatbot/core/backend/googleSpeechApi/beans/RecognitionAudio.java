package com.ma.chatbot.core.backend.googleSpeechApi.beans;

/**
 * The "audio" of a recognize request: the whole clip as base64 "content".
 */
public class RecognitionAudio {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
