/*
 * Contract for the chat views: receive process status events, apply app config, and switch on or
 * off.
 */
package com.ma.chatbot.core.customView;

import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.callback.IProcessStatusCallback;

public interface IBaseView extends IProcessStatusCallback {
     void configureView(AppConfig appConfig);
     void activate();
     void deActivate();
}
