/*
 * Chat screen activity that reads a folio number and PanBasedLogin flag from its launching intent,
 * runs a MaChatBot on its chat view and closes on the first custom payload. onCreate builds the
 * bot and onStart activates it with the inner observer. onStop deactivates the bot and onDestroy
 * shuts it down, so the bot runs only while the screen is visible. The observer sends the two
 * intent values as context params when a chat starts.
 */
package com.peldalin.simplysave.chatbot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quadaza.mowbly.android.feature.FeatureBinder;
import com.quadaza.mowbly.feature.Binder;
import com.quadaza.mowbly.feature.Response;
import com.ma.chatbot.core.activity.BaseActivity;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.callback.IMaChatBotObserver;
import com.ma.chatbot.core.customView.MaChatBotScreenView;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.util.MaChatBot;
import com.peldalin.simplysave.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatBotScreenViewTestActivity extends BaseActivity {

	private static final String TAG = ChatBotScreenViewTestActivity.class.getSimpleName();
	String folionumber, PanBasedLogin;
	private MaChatBot maChatBot;

	private MaChatBotScreenView mChatBotScreenView;
	private Binder binder;
	private String callback;
	private String pageName;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_bot_screen_view_test);
		mChatBotScreenView = findViewById(R.id.chat_bot_screen_view);
		Intent intent = getIntent();

		// Either extra may be missing; getStringExtra then yields null, and that null goes into
		// the context params.
		folionumber = intent.getStringExtra("folionumber");
		PanBasedLogin = intent.getStringExtra("PanBasedLogin");
		maChatBot = new MaChatBot.Builder(ChatBotScreenViewTestActivity.this)
				.setChatBotScreenView(mChatBotScreenView).build();
	}

	@Override
	protected void onStart() {
		CLog.d(TAG, "onStart()");
		super.onStart();
		// mChatBotObserver is a field initializer, so it already exists when onStart runs.
		maChatBot.activate(mChatBotObserver, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CLog.d(TAG, "onStop()");
		maChatBot.deActivate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CLog.d(TAG, "onDestroy()");
		maChatBot.shutDown();
	}

	/**
	 * The observer reads folionumber and PanBasedLogin at chat start, not at construction, so it
	 * sends the values set in onCreate.
	 */
	private IMaChatBotObserver mChatBotObserver = new IMaChatBotObserver() {

		@Override
		public BotRequest getChatInitializationQuery(Activity activity, Long botScreenLaunchCount) {
			CLog.d(TAG, "getChatInitializationQuery() botScreenLaunchCount: " + botScreenLaunchCount);

			Map<String, String> params = new HashMap<>();
			params.put("folioNo", folionumber);
			params.put("PanBasedLogin", PanBasedLogin);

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
			CLog.d(TAG, "onCustomPayloadReceived() customPayload: " + customPayload);


			Response response = new Response();
			response.setCode(1);
			response.setResult(customPayload.toString());

			// Forwarding is skipped when no binder is set; the log line above is then the only
			// record of the payload.
			if (binder != null) {
				((FeatureBinder) binder).onAsyncMethodResult(callback, response, pageName, true);
			}
			// The payload reaches the calling page, if any, before the screen closes, so the first
			// custom payload ends the chat.
			activity.finish();
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results also go to maChatBot after the base activity has handled them.
		maChatBot.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
