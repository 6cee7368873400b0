/*
 * Speech view that also takes an action callback and reports whether voice input shows.
 */
package com.ma.chatbot.core.customView;

import com.ma.chatbot.core.callback.IQueryInputViewActionCallback;

public interface IQueryInputView extends ISpeechView {
    void setCallback(IQueryInputViewActionCallback callback);
    boolean isVoiceViewDisplaying();
}
