package com.ma.chatbot.core.speech;

/**
 * Thrown when the device has no speech recognition service.
 */
public class SpeechRecognitionNotAvailable extends Exception {

    public SpeechRecognitionNotAvailable() {
        super("Speech recognition not available");
    }

}
