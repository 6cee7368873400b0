/*
 * Adds no methods to IChatMsgCallback, giving the upay variant a separate type.
 */
package com.ma.chatbot.core.callback.upay;

import com.ma.chatbot.core.callback.IChatMsgCallback;

public interface IUpayChatMsgCallback extends IChatMsgCallback {
}
