/*
 * Declares no methods, so an implementer takes on no contract beyond the type itself.
 */
package com.ma.chatbot.core.callback;

public interface ISpeechTranscriptorCallback {
}
