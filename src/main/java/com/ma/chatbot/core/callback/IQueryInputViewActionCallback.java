/*
 * Actions raised by the query input view: send typed text, switch to mic or keyboard, stop
 * text-to-speech, and tap the text field.
 */
package com.ma.chatbot.core.callback;

public interface IQueryInputViewActionCallback {

    void onActionSendTypedQuery(String text);

    void onActionMic();

    void onActionKeyboard();

    void onActionStopTTS();

    void onActionQueryEditTextClicked();
}
