package com.ma.chatbot.core.backend.googleSpeechApi.beans;

/**
 * The "config" of a Speech-to-Text recognize request; field names as in the REST JSON.
 */
public class RecognitionConfig {
    private String encoding;
    private int sampleRateHertz;
    private String languageCode;
    private int maxAlternatives;

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setSampleRateHertz(int sampleRateHertz) {
        this.sampleRateHertz = sampleRateHertz;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setMaxAlternatives(int maxAlternatives) {
        this.maxAlternatives = maxAlternatives;
    }
}
