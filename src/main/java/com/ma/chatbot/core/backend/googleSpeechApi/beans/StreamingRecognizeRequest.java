package com.ma.chatbot.core.backend.googleSpeechApi.beans;

/**
 * Body of a recognize request: {"config": {...}, "audio": {"content": ...}}.
 */
public class StreamingRecognizeRequest {
    private RecognitionConfig config;
    private RecognitionAudio audio;

    public void setConfig(RecognitionConfig config) {
        this.config = config;
    }

    public void setAudio(RecognitionAudio audio) {
        this.audio = audio;
    }
}
