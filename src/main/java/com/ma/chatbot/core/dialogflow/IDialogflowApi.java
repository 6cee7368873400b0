/*
 * Declares the type of DialogflowApi's client field; it has no methods.
 */
package com.ma.chatbot.core.dialogflow;

public interface IDialogflowApi {
}
