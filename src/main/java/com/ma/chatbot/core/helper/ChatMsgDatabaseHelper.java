/*
 * Persists chat messages through the DAO obtained from MABotInitializer's database. Each message
 * is stored as one JSON string of the whole ChatMsgBean. The row id assigned on insert is copied
 * back into the bean's string id, and updates parse that id back to a long. On read, each row is
 * decoded and its type-specific data or dataList is converted again into the matching bean class.
 * Most public operations run on an AsyncTask and report to a callback in onPostExecute.
 * getChatMsgHistory() and storeChatMsg(List) run on the caller's thread.
 */
package com.ma.chatbot.core.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.ma.chatbot.core.beans.BasicCardBean;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ImageBean;
import com.ma.chatbot.core.beans.LinkOutSuggestionBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.persistence.dao.IChatMsgDao;
import com.ma.chatbot.core.persistence.dbBeans.ChatMsgDbBean;
import com.ma.chatbot.core.persistence.dbBeans.DateConverter;
import com.ma.chatbot.core.util.AppConstant.IStatusCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.util.GSONUtil;
import com.ma.chatbot.core.util.MABotInitializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ChatMsgDatabaseHelper {
    private static final String TAG = "ChatMsgDatabaseHelper";

    private Context mContext;
    private IChatMsgDao mChatMsgDao;

    public ChatMsgDatabaseHelper(Context context) {
        this.mContext = context;
        this.mChatMsgDao = MABotInitializer.init(context).getDatabase().getChatMsgDao();
    }

    /**
     * Serialises the whole bean, including any id it already holds; the DAO returns the new row
     * id.
     */
    private long storeChatMsg(ChatMsgBean chatMsgBean) {
        String dataStr = GSONUtil.getGsonString(chatMsgBean);
        ChatMsgDbBean chatMsgDbBean = new ChatMsgDbBean();
        chatMsgDbBean.setData(dataStr);

        return mChatMsgDao.insertChatMsg(chatMsgDbBean);
    }

    /**
     * Requires the bean's id to be a decimal row id from an earlier store or read; a null or
     * non-numeric id throws NumberFormatException. The row's data is replaced with the bean's
     * current JSON.
     */
    private long updateChatMsg(ChatMsgBean chatMsgBean) {
        String dataStr = GSONUtil.getGsonString(chatMsgBean);
        ChatMsgDbBean chatMsgDbBean = new ChatMsgDbBean();
        chatMsgDbBean.setId(Long.parseLong(chatMsgBean.getId()));
        chatMsgDbBean.setData(dataStr);

        return mChatMsgDao.updateChatMsg(chatMsgDbBean);
    }

    /**
     * A null or empty table yields the generic error bean rather than a success with an empty
     * list. Rows that fail to decode are skipped, so the list can be shorter than the row count.
     */
    public ResponseBean getChatMsgHistory() {
        ResponseBean responseBean = AppUtil.getSomethingWentWrongResponseBean(mContext);
        List<ChatMsgBean> chatMsgBeanList;
        List<ChatMsgDbBean> chatMsgDbBeanList = mChatMsgDao.getChatMsgs();

        if(AppUtil.isNotNullNotEmpty(chatMsgDbBeanList)) {
            chatMsgBeanList = new ArrayList<>();
            for(ChatMsgDbBean dbBean : chatMsgDbBeanList) {
                ChatMsgBean chatMsgBean = convertDbBean(dbBean);
                if(chatMsgBean != null) chatMsgBeanList.add(chatMsgBean);
            }

            responseBean.setSuccess(true);
            responseBean.setCode(IStatusCode.SUCCESS);
            responseBean.setMessage("Success");
            responseBean.setData(chatMsgBeanList);

            CLog.d(TAG, "getChatMsgHistory() Count: " + chatMsgBeanList.size());
        }

        return responseBean;
    }

    /**
     * The row's JSON becomes a ChatMsgBean, and its id is taken from the row, overriding any id
     * stored inside the JSON. Message reading is reset to false. The switch then re-converts the
     * payload to the class the type needs; for example, a SUGGESTION_LIST row gets its dataList
     * rebuilt as a List<OptionBean>. Any failure, including a null type reaching the switch,
     * returns null.
     */
    public ChatMsgBean convertDbBean(ChatMsgDbBean dbBean) {
        ChatMsgBean chatMsgBean = null;
        try {
            chatMsgBean = GSONUtil.convertObjectTo(dbBean.getData(), ChatMsgBean.class);
            chatMsgBean.setId(dbBean.getId() + "");
            chatMsgBean.setMessageReading(false);

            switch (chatMsgBean.getType()) {
                case "SUGGESTION_LIST":
                    chatMsgBean.setDataList(GSONUtil.convertObjectToType(chatMsgBean.getDataList(), new TypeToken<List<OptionBean>>(){}.getType()));
                    break;

                case "BASIC_CARD":
                    chatMsgBean.setData(GSONUtil.convertObjectTo(chatMsgBean.getData(), BasicCardBean.class));
                    break;

                case "IMAGE_LIST":
                    chatMsgBean.setDataList(GSONUtil.convertObjectToType(chatMsgBean.getDataList(), new TypeToken<List<ImageBean>>(){}.getType()));
                    break;

                case "LINK_OUT_SUGGESTION":
                    chatMsgBean.setData(GSONUtil.convertObjectTo(chatMsgBean.getData(), LinkOutSuggestionBean.class));
                    break;

                // Types not listed above get their data converted to a JSONObject.
                default:
                    chatMsgBean.setData(GSONUtil.convertObjectTo(chatMsgBean.getData(), JSONObject.class));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return chatMsgBean;
    }

    public interface IDbChatMsgCallback {
        void onOperationDone(ChatMsgBean chatMsgBean);
    }

    public interface IDbChatMsgListCallback {
        void onOperationDone(List<ChatMsgBean> chatMsgBeanList);
    }

    /**
     * Runs the synchronous history read off the main thread. The callback receives null whenever
     * that read did not succeed, which includes an empty table.
     */
    public void getChatMsgHistory(IDbChatMsgListCallback callback) {
        AsyncTask<Void, Integer, List<ChatMsgBean>> worker = new AsyncTask<Void, Integer, List<ChatMsgBean>>() {
            @Override
            protected List<ChatMsgBean> doInBackground(Void... voids) {
                ResponseBean responseBean = getChatMsgHistory();
                if(responseBean.isSuccess()) {
                    return (List<ChatMsgBean>) responseBean.getData();
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<ChatMsgBean> chatMsgBeanList) {
                if(callback != null) callback.onOperationDone(chatMsgBeanList);
            }
        };

        // AsyncTask.execute uses the shared serial executor, so these database tasks run one after
        // another in submission order.
        worker.execute();
    }

    /**
     * Inserts on a background thread and writes the new row id into the same bean. That bean is
     * then passed to the callback on the main thread.
     */
    public void storeChatMsgAsynchronously(ChatMsgBean chatMsgBean, IDbChatMsgCallback callback) {
        AsyncTask<Void, Integer, ChatMsgBean> worker = new AsyncTask<Void, Integer, ChatMsgBean>() {
            @Override
            protected ChatMsgBean doInBackground(Void... voids) {
                long insertedId = storeChatMsg(chatMsgBean);
                chatMsgBean.setId(insertedId +"");
                return chatMsgBean;
            }

            @Override
            protected void onPostExecute(ChatMsgBean chatMsgBean) {
                if(callback != null) callback.onOperationDone(chatMsgBean);
            }
        };

        worker.execute();
    }

    /**
     * The DAO's result is not checked; the callback receives the same bean whatever the update
     * affected.
     */
    public void updateChatMsgAsynchronously(ChatMsgBean chatMsgBean, IDbChatMsgCallback callback) {
        AsyncTask<Void, Integer, ChatMsgBean> worker = new AsyncTask<Void, Integer, ChatMsgBean>() {
            @Override
            protected ChatMsgBean doInBackground(Void... voids) {
                updateChatMsg(chatMsgBean);
                return chatMsgBean;
            }

            @Override
            protected void onPostExecute(ChatMsgBean chatMsgBean) {
                if(callback != null) callback.onOperationDone(chatMsgBean);
            }
        };

        worker.execute();
    }

    /**
     * Updates each bean in list order within one background task, then hands the same list to the
     * callback.
     */
    public void updateChatMsgAsynchronously(List<ChatMsgBean> chatMsgBeanList, IDbChatMsgListCallback callback) {
        AsyncTask<Void, Integer, List<ChatMsgBean>> worker = new AsyncTask<Void, Integer, List<ChatMsgBean>>() {
            @Override
            protected List<ChatMsgBean> doInBackground(Void... voids) {
                for(ChatMsgBean chatMsgBean : chatMsgBeanList) {
                    updateChatMsg(chatMsgBean);
                }
                return chatMsgBeanList;
            }

            @Override
            protected void onPostExecute(List<ChatMsgBean> chatMsgBeanList) {
                if(callback != null) callback.onOperationDone(chatMsgBeanList);
            }
        };

        worker.execute();
    }

    /**
     * Inserts each bean in list order and sets its new id on the passed bean itself. The same list
     * object is returned.
     */
    public List<ChatMsgBean> storeChatMsg(List<ChatMsgBean> chatMsgBeanList) {
        for(ChatMsgBean chatMsgBean : chatMsgBeanList) {
            long insertedId = storeChatMsg(chatMsgBean);
            chatMsgBean.setId(insertedId +"");
        }
        return chatMsgBeanList;
    }

    /**
     * Background form of storeChatMsg(List); the callback gets the same beans with their new ids
     * set.
     */
    public void storeChatMsgAsynchronously(List<ChatMsgBean> chatMsgBeanList, IDbChatMsgListCallback callback) {
        AsyncTask<Void, Integer, List<ChatMsgBean>> worker = new AsyncTask<Void, Integer, List<ChatMsgBean>>() {
            @Override
            protected List<ChatMsgBean> doInBackground(Void... voids) {
                for(ChatMsgBean chatMsgBean : chatMsgBeanList) {
                    long insertedId = storeChatMsg(chatMsgBean);
                    chatMsgBean.setId(insertedId +"");
                }
                return chatMsgBeanList;
            }

            @Override
            protected void onPostExecute(List<ChatMsgBean> chatMsgBeanList) {
                if(callback != null) callback.onOperationDone(chatMsgBeanList);
            }
        };

        worker.execute();
    }

    /**
     * Runs on its own thread, outside the AsyncTask queue, and gives no completion signal, so it
     * is not ordered with the other operations here.
     */
    public void deleteAllChatMsgs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mChatMsgDao.clearTable();
            }
        }).start();
    }

    /**
     * Deletes messages whose timestamp lies within the range, inclusive at both ends, and passes
     * the remaining messages to the callback. Both dates must be non-null. Rows that fail to
     * decode or have no timestamp are neither deleted nor returned. The callback gets null when
     * the table is empty or an exception occurs.
     */
    public void deleteChatMsgByDateRange(Date startDate, Date endDate, IDbChatMsgListCallback callback) {
        AsyncTask<Void, Integer, List<ChatMsgBean>> worker = new AsyncTask<Void, Integer, List<ChatMsgBean>>() {
            @Override
            protected List<ChatMsgBean> doInBackground(Void... voids) {
                try {
                    List<ChatMsgDbBean> chatMsgDbBeanList = mChatMsgDao.getChatMsgs();
                    if(AppUtil.isNullOrEmpty(chatMsgDbBeanList)) return null;

                    List<ChatMsgBean> chatMsgBeanList = new ArrayList<>();
                    List<Long> msgIdsToBeDeleted = new ArrayList<>();

                    for (ChatMsgDbBean chatMsgDbBean : chatMsgDbBeanList) {
                        ChatMsgBean chatMsgBean = convertDbBean(chatMsgDbBean);
                        if(chatMsgBean == null) continue;

                        Date chatMsgDate = DateConverter.fromTimestamp(chatMsgBean.getTimeStamp());
                        if(chatMsgDate == null) continue;

                        // With a start of 10:00 and an end of 11:00, messages at 10:00, 10:30 and
                        // 11:00 are deleted, while those at 09:59 and 11:01 are kept.
                        boolean canDeleteChatMsg = (startDate.equals(chatMsgDate) || chatMsgDate.after(startDate)) && (endDate.equals(chatMsgDate) || chatMsgDate.before(endDate));
                        if(canDeleteChatMsg) {
                            msgIdsToBeDeleted.add(chatMsgDbBean.getId());
                        } else chatMsgBeanList.add(chatMsgBean);

                        if(AppUtil.isNotNullNotEmpty(msgIdsToBeDeleted)) mChatMsgDao.deleteChatMsgsByIds(msgIdsToBeDeleted);
                    }

                    return chatMsgBeanList;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<ChatMsgBean> chatMsgBeanList) {
                if(callback != null) callback.onOperationDone(chatMsgBeanList);
            }
        };

        worker.execute();
    }

}
