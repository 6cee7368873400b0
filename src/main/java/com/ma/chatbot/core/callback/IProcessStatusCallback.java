/*
 * Receives a ProcessStatusBean when a process starts, on each progress update and on completion;
 * RssChatBotV2Controller adds its response processor as one of these.
 */
package com.ma.chatbot.core.callback;

import com.ma.chatbot.core.beans.ProcessStatusBean;

public interface IProcessStatusCallback {

    void onProcessStarted(ProcessStatusBean processStatusBean);

    void onProcessCompleted(ProcessStatusBean processStatusBean);

    void onProcessProgressUpdate(ProcessStatusBean processStatusBean);
}
