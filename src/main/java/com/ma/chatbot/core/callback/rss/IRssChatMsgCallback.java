/*
 * Adds nothing to IChatMsgCallback; it only gives the RSS controllers their own callback type
 * parameter.
 */
package com.ma.chatbot.core.callback.rss;

import com.ma.chatbot.core.callback.IChatMsgCallback;

public interface IRssChatMsgCallback extends IChatMsgCallback {
}
