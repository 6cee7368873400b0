/*
 * Runs the RSS chat bot against Dialogflow V2 and adds analytics and response processing on top of
 * the base controller. activate wraps the caller's IMaChatBotObserver. When the wrapper's
 * getChatInitializationQuery gets a non-null request from that observer, it creates an
 * RssAnalyticsEventsLogger from the request's context parameters and an RssDFResponseProcessor
 * bound to this controller, then logs the home event. Each sendRequestToDialogFlow call records
 * whether the query was typed, spoken or clicked, and appends the response processor to the status
 * callbacks passed to RssBotV2Async. The logger and processor fields stay null until such a
 * request has been obtained.
 */
package com.ma.chatbot.core.controller;

import android.app.Activity;

import com.ma.chatbot.core.analytics.rss.RssAnalyticsEventsLogger;
import com.ma.chatbot.core.asyncTask.IBotAsync;
import com.ma.chatbot.core.asyncTask.rss.RssBotV2Async;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.beans.ChatMsgBean;
import com.ma.chatbot.core.beans.DialogflowV2RequestBean;
import com.ma.chatbot.core.beans.MediaBean;
import com.ma.chatbot.core.beans.OptionBean;
import com.ma.chatbot.core.callback.IMaChatBotObserver;
import com.ma.chatbot.core.callback.IProcessStatusCallback;
import com.ma.chatbot.core.callback.IQueryInputViewActionCallback;
import com.ma.chatbot.core.callback.rss.IRssChatMsgCallback;
import com.ma.chatbot.core.helper.BotDFV2Helper;
import com.ma.chatbot.core.helper.IBotDFHelper;
import com.ma.chatbot.core.parser.rss.RssDFV2ResponseParser;
import com.ma.chatbot.core.processor.RssDFResponseProcessor;
import com.ma.chatbot.core.util.AppConstant.IQueryType;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RssChatBotV2Controller extends BaseChatBotController<IRssChatMsgCallback, DialogflowV2RequestBean> {

	private static final String TAG = "RssChatBotV2Controller";

    /**
     * Medium labels written to mLastChatMsgSourceMedium; persistLastChatMsgSource picks one
     * according to the query type.
     */
    private static final String MEDIUM_TEXT = "text";
    private static final String MEDIUM_VOICE = "voice";
	private static final String MEDIUM_CLICK = "click";
	/**
	 * Empty until the first request, and reset to empty for any query type outside the three known
	 * cases.
	 */
	private String mLastChatMsgSourceMedium = "";

	/**
	 * Last value returned by the caller's initialization query, kept even when it is null.
	 */
	private BotRequest mChatInitializationBotRequest;
    /**
     * The caller's observer; while it is null, the wrapper built in activate returns null for the
     * initialization query and drops custom payloads.
     */
    private IMaChatBotObserver mRssChatBotObserver;
	private RssAnalyticsEventsLogger mAnalyticsEventsLogger;
	/**
	 * Bound to this controller and appended to the status callbacks of every request.
	 */
	private RssDFResponseProcessor mRssDFResponseProcessor;

	public RssChatBotV2Controller(Activity activity) {
		super(activity);
	}

	/**
	 * Null until a non-null initialization request has been obtained; each later non-null request
	 * replaces it.
	 */
	public RssAnalyticsEventsLogger getAnalyticsEventsLogger() {
		return mAnalyticsEventsLogger;
	}

	/**
	 * Reflects the most recent sendRequestToDialogFlow call.
	 */
	public String getLastChatMsgSourceMedium() {
		return mLastChatMsgSourceMedium;
	}

	@Override
	public IQueryInputViewActionCallback getQueryActionCallback() {
		return mQueryInputViewActionCallback;
	}

	@Override
	public IRssChatMsgCallback getChatMsgCallback() {
		return new IRssChatMsgCallback() {
			@Override
			public void onChatMsgSuggestionSelected(OptionBean optionBean) {
				mChatMsgCallback.onChatMsgSuggestionSelected(optionBean);
			}

			@Override
			public void onChatMsgMediaSelected(IProcessStatusCallback processStatusCallback, MediaBean selectedMedia) {
				mChatMsgCallback.onChatMsgMediaSelected(processStatusCallback, selectedMedia);
			}

			@Override
			public void onChatMsgMediaClicked(IProcessStatusCallback processStatusCallback, MediaBean clickedMedia) {
				mChatMsgCallback.onChatMsgMediaClicked(processStatusCallback, clickedMedia);
			}

			@Override
			public void onChatMsgSpeakEvent(int speakEvent, IProcessStatusCallback processStatusCallback, ChatMsgBean chatMsg) {
				mChatMsgCallback.onChatMsgSpeakEvent(speakEvent, processStatusCallback, chatMsg);
			}
		};
	}

	@Override
	public IBotDFHelper initBotDFHelper() {
		// Reads the key file through mSharedPreference's app config and returns a new helper
		// without storing it; initBotAsync uses the inherited mBotDFHelper, which must already
		// hold a helper.
		return new BotDFV2Helper(mActivity, mSharedPreference.getAppConfig().getDialogflowV2ServiceAccountKeyFile(),
				new RssDFV2ResponseParser(mActivity));
	}

	@Override
	public IBotAsync initBotAsync() {
		return new RssBotV2Async(mActivity, mBotDFHelper);
	}

	@Override
	public IProcessStatusCallback initBotControllerProcessStatusCallback() {
		return mProcessStatusCallback;
	}

    @Override
    public void activate(IMaChatBotObserver chatBotObserver, boolean continuousListening) {
        this.mRssChatBotObserver = chatBotObserver;
        // The base class receives this wrapper rather than the caller's observer, so obtaining the
        // initialization query also sets up analytics and response processing.
        IMaChatBotObserver maChatBotObserver = new IMaChatBotObserver() {
            @Override
            public BotRequest getChatInitializationQuery(Activity hostActivity, Long sessionCount) {
                try {
                    if(mRssChatBotObserver == null) return null;
                    mChatInitializationBotRequest =
                            mRssChatBotObserver.getChatInitializationQuery(hostActivity, sessionCount);

                    CLog.d(TAG, "getChatInitializationQuery() ChatInitializationBotRequest: "+mChatInitializationBotRequest);

                    if(mChatInitializationBotRequest != null) {
						// The context parameters become the logger's JSON; for a request that is
						// not an app event or has no parameters, this is null.
						JSONObject contextParamsJSON = getInvocationInputJSON(mChatInitializationBotRequest);
						// The logger and processor are rebuilt on every non-null initialization
						// request, replacing earlier instances.
						mAnalyticsEventsLogger = new RssAnalyticsEventsLogger(mActivity, contextParamsJSON, mChatBotObserver);
                        mRssDFResponseProcessor = new RssDFResponseProcessor(RssChatBotV2Controller.this);
						mAnalyticsEventsLogger.logEvent("app:chat:home", null, null);
                        return mChatInitializationBotRequest;
                    }
                } catch (Exception e) {
                    // Any failure, in the observer or in the setup, is printed and reported as a
                    // null request; by then the request field may already hold the observer's
                    // value.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onCustomPayloadReceived(Activity hostActivity, JSONObject jsonObject) {
                if(mRssChatBotObserver != null) {
                    mRssChatBotObserver.onCustomPayloadReceived(hostActivity, jsonObject);
                }
            }
        };
        super.activate(maChatBotObserver, continuousListening);
    }

	@Override
	public void sendRequestToDialogFlow(int typeOfQuery, List<IProcessStatusCallback> allProcessStatusCallbackList,
										DialogflowV2RequestBean dialogflowV2RequestBean) {
		CLog.d(TAG,"sendRequestToDialogFlow() typeOfQuery: "+typeOfQuery+" dialogflowV2RequestBean: "+dialogflowV2RequestBean);

        // The medium is recorded before anything else in this method.
        persistLastChatMsgSource(typeOfQuery);

        // A new list is built so the caller's list is not changed; with a null or empty list, the
        // processor becomes the only entry.
        List<IProcessStatusCallback> allProcessStatusCallbacks = new ArrayList<>();
        if(AppUtil.isNotNullNotEmpty(allProcessStatusCallbackList)) {
            allProcessStatusCallbacks.addAll(allProcessStatusCallbackList);
        }
        // Added after the caller's callbacks; before an initialization request has created the
        // processor, this entry is null.
        allProcessStatusCallbacks.add(mRssDFResponseProcessor);

		stopListening();
		if (AppUtil.isNotNullNotEmpty(dialogflowV2RequestBean.getQuery())
				&& dialogflowV2RequestBean.isRequiredToDisplayOnUI()) {
			// The display text comes from the nested query input, which must be non-null whenever
			// getQuery() is non-empty and display is required.
			generateChatMsgBeanForMe(dialogflowV2RequestBean.getQueryInput().getText().getText());
		}

		mBotAsync.sendRequestToDF(typeOfQuery, allProcessStatusCallbacks, dialogflowV2RequestBean);
	}

	@Override
	public DialogflowV2RequestBean prepareDialogflowRequestBean(BotRequest botRequest) {
		return AppUtil.prepareDialogflowV2RequestBean(botRequest);
	}

	@Override
	public DialogflowV2RequestBean prepareDialogflowRequestBean(String query, boolean isTranslationRequired) {
		return AppUtil.prepareDialogflowV2RequestBean(query, isTranslationRequired);
	}

	public void onUserInteraction() {
		CLog.d(TAG, "onUserInteraction()");

		// A user interaction stops listening and then asks the query input view to stop
		// text-to-speech, if a callback is set.
		stopListening();

		if(mQueryInputViewActionCallback != null) {
			mQueryInputViewActionCallback.onActionStopTTS();
		}
	}

	/**
	 * Returns JSON only for an app-event request with a non-empty context map; a null request, a
	 * non-event request, or a null or empty map gives null. Example: a map with the single entry
	 * k→v becomes {"k":"v"}.
	 */
	private JSONObject getInvocationInputJSON(BotRequest botRequest) {
		if(botRequest == null) return null;
		if(botRequest.isAppEvent()) {
			Map<String,String> contextParams = botRequest.getContextParams();
			if(contextParams != null && !(contextParams.isEmpty())) {
				JSONObject contextParamJSON = new JSONObject(contextParams);
				CLog.d(TAG,"getInvocationInputJSON() contextParamJSON: "+contextParamJSON);
				return contextParamJSON;
			}
		}
		return null;
	}

    // Query types: 1 = text, 2 = speech, 3 = event (click)
    private void persistLastChatMsgSource(int typeOfQuery) {
        // Example: SUGGESTION_CLICK_QUERY stores "click"; a type matching none of the three cases
        // stores the empty string, so the previous medium does not carry over.
        switch (typeOfQuery) {
            case IQueryType.KEYBOARD_TYPED_QUERY: {
                mLastChatMsgSourceMedium = MEDIUM_TEXT;
                break;
            }
            case IQueryType.NON_KEYBOARD_TYPED_QUERY: {
                mLastChatMsgSourceMedium = MEDIUM_VOICE;
                break;
            }
            case IQueryType.SUGGESTION_CLICK_QUERY: {
                mLastChatMsgSourceMedium = MEDIUM_CLICK;
                break;
            }
            default: {
                mLastChatMsgSourceMedium = "";
            }
        }
        CLog.d(TAG, "persistLastChatMsgSource() mLastChatMsgSourceMedium: "+mLastChatMsgSourceMedium);
    }
}
