/*
 * Turns analytics instructions in Dialogflow responses into logged events when a process
 * completes. Only onProcessCompleted does any work, and only for the QUERY_TO_DIALOGFLOW action
 * code, whose data is cast to ResponseBean. For a successful response it walks the payload
 * messages. Each ANALYTICS_EVENT message that carries a JSON object with a non-empty eventId is
 * logged through the controller's analytics logger, tagged with the source medium of the
 * controller's last chat message.
 */
package com.ma.chatbot.core.processor;

import com.ma.chatbot.core.analytics.rss.RssAnalyticsEventsLogger;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.ChatMsgListBucket;
import com.ma.chatbot.core.beans.ProcessStatusBean;
import com.ma.chatbot.core.beans.ResponseBean;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.controller.RssChatBotV2Controller;
import com.ma.chatbot.core.util.AppConstant.IActionCode;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import org.json.JSONObject;

public class RssDFResponseProcessor implements IProcessStatusCallback {
    private static final String TAG = RssDFResponseProcessor.class.getSimpleName();

    private RssChatBotV2Controller mRssChatBotV2Controller;
    private RssAnalyticsEventsLogger mRssAnalyticsEventsLogger;

    public RssDFResponseProcessor(RssChatBotV2Controller rssChatBotV2Controller) {
        mRssChatBotV2Controller = rssChatBotV2Controller;
        // The logger is fetched only once, here; if the controller returns null, every analytics
        // event is skipped without notice.
        mRssAnalyticsEventsLogger = rssChatBotV2Controller.getAnalyticsEventsLogger();
    }

    @Override
    public void onProcessStarted(ProcessStatusBean processStatusBean) {}

    @Override
    public void onProcessProgressUpdate(ProcessStatusBean processStatusBean) {}

    @Override
    public void onProcessCompleted(ProcessStatusBean processStatusBean) {
        int actionCode = processStatusBean.getActionCode();
        // Any other action code is ignored.
        switch (actionCode) {
            case IActionCode.QUERY_TO_DIALOGFLOW:
                processDialogFlowResponse((ResponseBean) processStatusBean.getData());
                break;
        }
    }

    private void processDialogFlowResponse(ResponseBean responseObj) {
        if (!responseObj.isSuccess())
            return;

        // The response data is taken to be a ChatMsgListBucket; a null bucket or an empty payload
        // list logs nothing.
        ChatMsgListBucket chatMsgListBucket = (ChatMsgListBucket) responseObj.getData();
        if (chatMsgListBucket != null && !AppUtil.isNullOrEmpty(chatMsgListBucket.getPayloadChatMsgBeans())) {
            for (ChatMsgBean chatMsgBean : chatMsgListBucket.getPayloadChatMsgBeans()) {
                // General Analytics Event Action from DF
                switch (chatMsgBean.getType()) {
                    case "ANALYTICS_EVENT":
                        JSONObject data = (JSONObject) chatMsgBean.getData();
                        if (data == null)
                            continue;
                        // optString returns an empty string for a missing key, so the emptiness
                        // check below also catches an absent eventId; the whole object is then
                        // passed to logEvent.
                        String eventId = data.optString("eventId");
                        if (AppUtil.isNullOrEmpty(eventId)) {
                            CLog.d(TAG, "processDialogFlowResponse() eventId NULL or EMPTY");
                            continue;
                        }
                        // This is read for each event, so each event uses whatever source medium
                        // the controller holds at that moment.
                        String sourceMedium = mRssChatBotV2Controller.getLastChatMsgSourceMedium();
                        if (mRssAnalyticsEventsLogger != null) {
                            mRssAnalyticsEventsLogger.logEvent(eventId, sourceMedium, data);
                        }
                        break;
                }
            }
        }
    }
}
