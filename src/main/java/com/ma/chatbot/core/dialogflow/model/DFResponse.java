/*
 * Declares a class with no fields, constructors or methods.
 */
package com.ma.chatbot.core.dialogflow.model;

public class DFResponse {
}
