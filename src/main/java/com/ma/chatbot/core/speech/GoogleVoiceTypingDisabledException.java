/*
 * Checked exception whose fixed message says Google voice typing must be enabled.
 */
package com.ma.chatbot.core.speech;

public class GoogleVoiceTypingDisabledException extends Exception {

    public GoogleVoiceTypingDisabledException() {
        super("Google voice typing must be enabled");
    }

}
