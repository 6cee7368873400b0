package com.ma.chatbot.core.analytics.rss;

import android.app.Activity;

import com.ma.chatbot.core.callback.IMaChatBotObserver;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns an event id and its data into an analytics event and delivers it to the host app's
 * observer as a custom payload. The home id gets its own event class, and any other id is logged
 * through the generic class, which copies the given data keys. Each event is sent on its own,
 * wrapped in a one-element array.
 */
public class RssAnalyticsEventsLogger {

    private static final String TAG = RssAnalyticsEventsLogger.class.getSimpleName();

    private static final String K_ANALYTICS_EVENTS = "analyticsEvents";

    private final Activity mActivity;

    private IMaChatBotObserver mChatBotObserver;

    private JSONObject mInvocationInputJSON;

    public RssAnalyticsEventsLogger(Activity activity, JSONObject invocationInputJSON, IMaChatBotObserver mChatBotObserver) {
        this.mActivity = activity;

        this.mInvocationInputJSON = invocationInputJSON;

        this.mChatBotObserver = mChatBotObserver;
    }

    public void logEvent(String eventId, String medium, JSONObject dataJSON) {

        CLog.d(TAG, "logEvent() eventId: " + eventId + " medium: " + medium + " dataJSON: " + dataJSON);

        // A null or empty id is logged and dropped, so nothing reaches the observer.
        if (AppUtil.isNullOrEmpty(eventId)) {
            CLog.e(TAG, "logEvent() Event Id Null or Empty");
            return;
        }

        RssAE analyticsEvent;
        switch (eventId) {
            case RssAE.EID_HOME:
                // medium is not passed here, so home events carry no medium field.
                analyticsEvent = new RssHomeAE(mInvocationInputJSON, dataJSON);
                break;
            default:
                analyticsEvent = new RssGenericAE(eventId, mInvocationInputJSON, medium, dataJSON);
                break;
        }

        // Without an observer the event is built but never delivered.
        if (mChatBotObserver != null) {
            mChatBotObserver.onCustomPayloadReceived(mActivity, getWrappedAnaltyticsEventJSON(analyticsEvent.toJSON()));
        }
    }

    /**
     * Wraps one event as {"analyticsEvents":[event]}. If building it throws, the trace is printed
     * and null is returned, and logEvent passes that null on to the observer unchanged.
     */
    public JSONObject getWrappedAnaltyticsEventJSON(JSONObject analyticsEvent) {
        try {
            JSONObject analyticsEventsJsonObject;
            analyticsEventsJsonObject = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            jsonArray.put(analyticsEvent);

            analyticsEventsJsonObject.put(K_ANALYTICS_EVENTS, jsonArray);

            return analyticsEventsJsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
