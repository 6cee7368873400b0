/*
 * Chatbot observer that passes a page's login details to the bot when a chat starts and routes
 * each custom payload the bot sends back. The constructor stores every value, and
 * getChatInitializationQuery turns them into context params. onCustomPayloadReceived picks a path
 * by the payload's keys. A DataInput object sends the whole payload to the page callback through
 * giveResponse; otherwise an analyticsEvents array sends the first event to Adobe tracking through
 * callAdobe. The binder, callback and pageName given at construction decide where giveResponse
 * delivers.
 */
package com.peldalin.simplysave.chatbot;

import android.app.Activity;

import com.quadaza.mowbly.android.feature.FeatureBinder;
import com.quadaza.mowbly.feature.Binder;
import com.quadaza.mowbly.feature.Response;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.callback.IMaChatBotObserver;
import com.ma.chatbot.core.controller.RssChatBotController;
import com.ma.chatbot.core.customView.rss.RssChatBotScreenView;
import com.ma.chatbot.core.util.CLog;
import com.peldalin.simplysave.rmfcustom.AdobeCustome;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatBotObserver implements IMaChatBotObserver {

	private String TAG = ChatBotObserver.class.getSimpleName();

	private String folioNumber;
	private String isLoggedIn;
	private String isPanbasedLogin;
	private String loginKey;
	private String appName;
	private String platform;
	private String arnCode;
	private String callback;
	private String pageName;
	private Binder binder;
	private RssChatBotScreenView mRssChatBotScreenView;
	private RssChatBotController mRssChatBotController;
	/**
	 * isLoggedIn, callback and pageName are stored but never sent to the bot; callback and
	 * pageName only address giveResponse's result.
	 */
	public ChatBotObserver(Binder binder, String folioNumber, String isPanbasedLogin, String isLoggedIn, String loginKey,String appName,String platform,String arnCode, String callback, String pageName) {
		this.binder = binder;
		this.folioNumber = folioNumber;
		this.isPanbasedLogin=isPanbasedLogin;
		this.isLoggedIn=isLoggedIn;
		this.callback = callback;
		this.pageName = pageName;
		this.loginKey=loginKey;
		this.appName=appName;
		this.platform=platform;
		this.arnCode=arnCode;

	}

	@Override
	public BotRequest getChatInitializationQuery(Activity activity, Long botScreenLaunchCount) {
		CLog.d(TAG, "getChatInitializationQuery() botScreenLaunchCount: " + botScreenLaunchCount);

		Map<String, String> params = new HashMap<>();
		params.put("folioNo", folioNumber);
		params.put("PanBasedLogin", isPanbasedLogin);
		// ShowPropensity is always sent as N, whatever the caller passed.
		params.put("ShowPropensity", "N");
		params.put("LoginKey", loginKey);
		params.put("AppName", appName);
		params.put("Platform", platform);
		params.put("ARNCode", arnCode);


		/** Creating a BotRequest Bean. */
		BotRequest botRequest = new BotRequest();
		/** Calling the enableAppEvent() method of BotRequest Bean */
		botRequest.enableAppEvent();
		/** Calling the setContextParams() method of BotRequest Bean */
		botRequest.setContextParams(params);

		return botRequest;
	}

	@Override
	public void onCustomPayloadReceived(Activity activity, JSONObject customPayload) {

			try {

				// getJSONObject throws when DataInput is missing or not an object, so that case
				// falls into the catch below.
				JSONObject json=customPayload.getJSONObject("DataInput");
				if (json != null) {

					giveResponse(customPayload);
				}
			}
			catch (JSONException e)
			{
				// no DataInput: treat the payload as analytics events
				JSONArray dataArray = null;
				try {
					// A payload with neither key only prints this stack trace and is otherwise
					// dropped.
					dataArray= customPayload.getJSONArray("analyticsEvents");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(dataArray!=null) {
					callAdobe(customPayload);
				}

			}

	}

	public void callAdobe(JSONObject customPayload)
	{
		// Gson reads the event id from the typed model, while the data object below is read from
		// the raw org.json tree; an empty analyticsEvents list throws from get(0).
		AdobeModelChatbot response = new Gson().fromJson(customPayload.toString(), new TypeToken<AdobeModelChatbot>() {
		}.getType());
		String eventId=response.getAnalyticsEvents().get(0).getEventId();

		AdobeCustome mAdobeCustome = new AdobeCustome();
		try {
			JSONArray jsonArry =customPayload.getJSONArray("analyticsEvents");

			if (jsonArry != null) {
				try {

					JSONObject obj=jsonArry.getJSONObject(0);
					JSONObject object=obj.getJSONObject("data");
					System.out.println(object);

					// The org.json object is printed and re-parsed into a Gson JsonObject, because
					// trackAdobeState is handed the Gson type.
					mAdobeCustome.trackAdobeState(eventId,(JsonObject) new JsonParser().parse(object.toString()),null);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void giveResponse(JSONObject customPayload)
	{
		// Code 1 with the full payload string as result; the cast below requires binder to be a
		// FeatureBinder.
		Response response = new Response();
		response.setCode(1);
		response.setResult(customPayload.toString());

		((FeatureBinder) binder).onAsyncMethodResult(callback, response, pageName, true);
	}

}
