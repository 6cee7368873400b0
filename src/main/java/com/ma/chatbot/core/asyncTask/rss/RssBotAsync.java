/*
 * Reads the stored chat messages, groups them by session id and reports the resulting session list
 * to status callbacks through a CommonAsyncTask. The anonymous ICommonAsyncCallback has three
 * stages. onPreExecute announces the start to each non-null callback. doInBackground builds the
 * list of sessions. onPostExecute stores that result in the shared ProcessStatusBean and announces
 * completion. The same ProcessStatusBean instance goes to both the started and the completed
 * notifications, so a callback can pair the two.
 */
package com.ma.chatbot.core.asyncTask.rss;

import android.content.Context;

import com.ma.chatbot.core.asyncTask.BotAsync;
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
 * Overrides only fetchChatHistory. mContext, mBotSharedPreference and chatMsgDatabaseHelper are
 * not declared here and come from BotAsync.
 */
public class RssBotAsync extends BotAsync {
    private static final String TAG = RssBotAsync.class.getSimpleName();

    public RssBotAsync(Context context, IBotDFHelper botDFHelper) {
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
                        // callbackList itself must be non-null. Null entries in it are skipped
                        // rather than notified.
                        for (IProcessStatusCallback callback : callbackList) {
                            if(callback!=null)
                                callback.onProcessStarted(psbFetchChatHistory);
                        }
                    }

                    @Override
                    public ResponseBean doInBackground(Void... params) {

                        // The launch count becomes the id of the session that is current now. For
                        // example, a count of 7 gives the session id "7". That session has no
                        // stored messages yet, hence the null message list below.
                        long botScreenLaunchCount = mBotSharedPreference.getBotScreenLaunchCount();
                        String currentChatSessionId = "" + botScreenLaunchCount;
                        RssChatSessionBean currentChatSessionBean = new RssChatSessionBean(
                                currentChatSessionId,
                                new Date(),
                                null);

                        ResponseBean rbChatMsgHistory = chatMsgDatabaseHelper.getChatMsgHistory();

                        // When the history read does not succeed, the else branch still returns a
                        // successful ResponseBean, holding only the current session. Callers
                        // therefore receive at least one session either way.
                        if (rbChatMsgHistory.isSuccess()) {
                            List<ChatMsgBean> listChatMsgs = (List<ChatMsgBean>) rbChatMsgHistory.getData();

                            // A LinkedHashMap keeps sessions in the order in which their first
                            // message appears in the history. For example, messages with session
                            // ids "3", "3", "5" give {"3"=[m1,m2], "5"=[m3]}. Messages within one
                            // session keep their relative order.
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
                                    // The session's date is the first message's stored timestamp,
                                    // converted by DateConverter. Which message comes first
                                    // depends on the order that getChatMsgHistory returns.
                                    timeStamp = DateConverter.fromTimestamp(listMsgs.get(0).getTimeStamp());
                                }
                                RssChatSessionBean rssChatSessionBean = new RssChatSessionBean(sessionId, timeStamp, listMsgs);
                                listCombinedChatSessionAndMsgs.add(rssChatSessionBean);
                            }

                            //Add the current chat session to full list
                            listCombinedChatSessionAndMsgs.add(currentChatSessionBean);

                            // The current session always ends up last, after every stored session.
                            // With the example above and launch count 7, the list is [session "3",
                            // session "5", session "7"].
                            return new ResponseBean<>(true,
                                    "Chat Session History fetched.",
                                    listCombinedChatSessionAndMsgs);
                        } else {
                            // Arrays.asList gives a fixed-size list, so whoever receives this
                            // result cannot add or remove sessions. The success branch instead
                            // returns a growable ArrayList.
                            return new ResponseBean<>(true,
                                    "First(Dummy) Chat Session Created",
                                    Arrays.asList(currentChatSessionBean));
                        }


                    }

                    @Override
                    public void onPostExecute(ResponseBean responseBean) {
                        // The ResponseBean is stored before any completion callback runs, so each
                        // callback reads the finished session list from psbFetchChatHistory.
                        psbFetchChatHistory.setData(responseBean);

                        for (IProcessStatusCallback callback : callbackList) {
                            if(callback!=null)
                                callback.onProcessCompleted(psbFetchChatHistory);
                        }
                    }
                });

        // fetchChatHistory returns nothing itself; the session list reaches callers only through
        // onProcessCompleted.
        commonAsyncTask.execute();

    }
}
