/*
 * Chat observer for the dashboard chat opened by ChatbotCustome. It chooses the opening request by
 * how many times the bot screen has launched. It returns the first custom payload to the calling
 * page, then closes the screen.
 */
package com.peldalin.simplysave.chatbot;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.quadaza.mowbly.android.feature.FeatureBinder;
import com.quadaza.mowbly.feature.Binder;
import com.quadaza.mowbly.feature.Response;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.callback.IMABotObserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaBotTestObserver implements IMABotObserver {

	private static final String TAG = MaBotTestObserver.class.getSimpleName();
	private JSONObject mChatStartJSON = null;
	private Binder binder;
	private String callback;
	private String pageName;
	public MaBotTestObserver(JSONObject mChatStartJSON,Binder binder, String pageName,String callback) {
		this.mChatStartJSON = mChatStartJSON;
		this.binder = binder;
		this.pageName = pageName;
		this.callback = callback;
	}


	@Override
	public BotRequest getChatInitializationQuery(AppCompatActivity activity, Long botScreenLaunchCount) {
		Log.d(TAG, "getChatInitializationQuery() botScreenLaunchCount: " + botScreenLaunchCount);

		// The first launch sends a plain Hello query; any later launch with a start JSON sends it
		// as an app event, and otherwise null is returned. A null count throws here, because
		// comparing a Long with 1 unboxes it.
		if (botScreenLaunchCount == 1) {
			BotRequest botRequest = new BotRequest();
			botRequest.setQuery("Hello");

			return botRequest;
		}
		else if (mChatStartJSON != null) {
			try {
				BotRequest botRequest = new BotRequest();
				botRequest.enableAppEvent();
				Map<String, String> params = new HashMap<>();

				// Each part is sent as its JSON text; a missing part throws before
				// setContextParams, so the method returns null rather than a partial request.
				params.put("Payload", mChatStartJSON.getJSONObject("Payload").toString());
				params.put("AddlPayload", mChatStartJSON.getJSONObject("AddlPayload").toString());
				params.put("DataInput", mChatStartJSON.getJSONObject("DataInput").toString());
				botRequest.setContextParams(params);

				return botRequest;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	@Override
	public void onCustomPayloadReceived(AppCompatActivity activity, JSONObject customPayload) {
		Toast.makeText(activity, "Json"+customPayload, Toast.LENGTH_LONG).show();

		Response response = new Response();
		response.setCode(1);
		response.setResult(customPayload.toString());

		((FeatureBinder) binder).onAsyncMethodResult(callback, response, pageName, true);
		// finish runs after the result is handed to the page through the FeatureBinder cast, so
		// each custom payload also ends the chat screen.
		activity.finish();
	}

}
