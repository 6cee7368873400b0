/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.ma.chatbot.core.backend.googleSpeechApi.beans;

public class RecognizeOperationResponse {
}
