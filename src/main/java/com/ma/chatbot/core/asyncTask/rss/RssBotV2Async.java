/*
 * Builds a chat history for the V2 bot: stored messages are grouped by session id into
 * RssChatSessionBean objects, and the current session is appended at the end. The work runs inside
 * a CommonAsyncTask whose callback first notifies listeners of the start, then builds the list,
 * then attaches the result and notifies them of completion. One ProcessStatusBean is shared by the
 * start and completion notifications. The grouping logic matches RssBotAsync line for line; only
 * the base class differs.
 */
package com.ma.chatbot.core.asyncTask.rss;

import android.content.Context;

import com.ma.chatbot.core.asyncTask.BotV2Async;
import com.ma.chatbot.core.asyncTask.CommonAsyncTask;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.beans.RssChatSessionBean;
import com.ma.chatbot.core.callback.ICommonAsyncCallback;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.helper.IBotDFHelper;
import com.ma.chatbot.core.persistence.dbBeans.DateConverter;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BotV2Async and replaces only fetchChatHistory. The fields mContext, mBotSharedPreference
 * and chatMsgDatabaseHelper are inherited from it.
 */
public class RssBotV2Async extends BotV2Async {
    private static final String TAG = RssBotV2Async.class.getSimpleName();
    public RssBotV2Async(Context context, IBotDFHelper botDFHelper) {
        super(context, botDFHelper);
    }

    @Override
    public void fetchChatHistory(final List<IProcessStatusCallback> callbackList) {
        //Show Loading i.e. processStatusCallback.onProcessStarted()
        //fetch the chat history of all chatSessionBeans
        //show the chat history in UI i.e. processStatusCallback.onProcessCompleted()
        final ProcessStatusBean psbFetchChatHistory = new ProcessStatusBean(IActionCode.FETCH_CHAT_HISTORY);

        CommonAsyncTask commonAsyncTask = new CommonAsyncTask(mContext,
                false,
                new ICommonAsyncCallback() {
                    @Override
                    public void onPreExecute() {
                        // Iterating a null callbackList would throw, so callers must pass a list.
                        // Individual null entries are tolerated and skipped.
                        for (IProcessStatusCallback callback : callbackList) {
                            if(callback!=null)
                                callback.onProcessStarted(psbFetchChatHistory);
                        }
                    }

                    @Override
                    public ResponseBean doInBackground(Void... params) {

                        // The current session's id is the launch count as a string, for example 12
                        // becomes "12". Its message list stays null because nothing has been said
                        // in it yet.
                        long botScreenLaunchCount = mBotSharedPreference.getBotScreenLaunchCount();
                        String currentChatSessionId = "" + botScreenLaunchCount;
                        RssChatSessionBean currentChatSessionBean = new RssChatSessionBean(
                                currentChatSessionId,
                                new Date(),
                                null);

                        ResponseBean rbChatMsgHistory = chatMsgDatabaseHelper.getChatMsgHistory();

                        // The failure path does not propagate the error. It answers success=true
                        // with just the current session, so the listener always has one session to
                        // show.
                        if (rbChatMsgHistory.isSuccess()) {
                            List<ChatMsgBean> listChatMsgs = (List<ChatMsgBean>) rbChatMsgHistory.getData();

                            // Insertion order of the LinkedHashMap follows the first occurrence of
                            // each session id. For example, ids "a", "b", "a" yield "a"=[m1,m3],
                            // "b"=[m2], with "a" before "b".
                            Map<String, List<ChatMsgBean>> mapSessionIdChatMsgs = new LinkedHashMap<>();
                            for (int index = 0; index < listChatMsgs.size(); index++) {
                                ChatMsgBean chatMsgBean = listChatMsgs.get(index);
                                String sessionId = chatMsgBean.getSessionId();

                                if (mapSessionIdChatMsgs.containsKey(sessionId)) {
                                    mapSessionIdChatMsgs.get(sessionId).add(chatMsgBean);
                                } else {
                                    List<ChatMsgBean> listMsgs = new ArrayList<>();
                                    listMsgs.add(chatMsgBean);
                                    mapSessionIdChatMsgs.put(sessionId, listMsgs);
                                }
                            }

                            List<RssChatSessionBean> listCombinedChatSessionAndMsgs = new ArrayList<>();
                            for (Map.Entry<String, List<ChatMsgBean>> entry : mapSessionIdChatMsgs.entrySet()) {
                                String sessionId = entry.getKey();
                                Date timeStamp = new Date();
                                List<ChatMsgBean> listMsgs = entry.getValue();
                                if (AppUtil.isNotNullNotEmpty(listMsgs)) {
                                    // The timestamp of a grouped session is taken from its first
                                    // message through DateConverter.fromTimestamp. This relies on
                                    // the order in which the database helper returns the messages.
                                    timeStamp = DateConverter.fromTimestamp(listMsgs.get(0).getTimeStamp());
                                }
                                RssChatSessionBean rssChatSessionBean = new RssChatSessionBean(sessionId, timeStamp, listMsgs);
                                listCombinedChatSessionAndMsgs.add(rssChatSessionBean);
                            }

                            //Add the current chat session to full list
                            listCombinedChatSessionAndMsgs.add(currentChatSessionBean);

                            // The returned list holds every stored session in first-seen order,
                            // followed by the current session. For example, stored "a" and "b"
                            // with launch count 12 give ["a", "b", "12"].
                            return new ResponseBean<>(true,
                                    "Chat Session History fetched.",
                                    listCombinedChatSessionAndMsgs);
                        } else {
                            // This list has a fixed size, because it comes from Arrays.asList. It
                            // cannot be extended the way the ArrayList of the success branch can.
                            return new ResponseBean<>(true,
                                    "First(Dummy) Chat Session Created",
                                    Arrays.asList(currentChatSessionBean));
                        }


                    }

                    @Override
                    public void onPostExecute(ResponseBean responseBean) {
                        // The result is attached before the loop, so every completion callback
                        // sees the same populated ProcessStatusBean.
                        psbFetchChatHistory.setData(responseBean);

                        for (IProcessStatusCallback callback : callbackList) {
                            if(callback!=null)
                                callback.onProcessCompleted(psbFetchChatHistory);
                        }
                    }
                });

        // The caller gets no return value; the history is delivered only through the callbacks
        // passed in.
        commonAsyncTask.execute();

    }

}
