/*
 * Page activity that hosts a bottom-sheet chatbot driven by an RssChatBotV2Controller, which it
 * shows, hides and rebuilds on request. onCreate wires a first controller to the screen view's
 * chat list and input. The lifecycle callbacks activate, deactivate and shut down whichever
 * controller is current. callforVisibility replaces that controller or leaves none. The static
 * instance lets other code reach the latest created activity through getInstance.
 */
package com.peldalin.simplysave.chatbot;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadaza.mowbly.feature.Binder;
import com.ma.chatbot.core.controller.RssChatBotV2Controller;
import com.ma.chatbot.core.customView.MaChatBotScreenView;
import com.ma.chatbot.core.customView.rss.RssChatBotScreenView;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.util.MaChatBot;
import com.peldalin.simplysave.R;
import com.peldalin.simplysave.SimplySaveCustomEnterprisePageActivity;

public class SimplySaveCustomEntirepriseChatbotActivity extends SimplySaveCustomEnterprisePageActivity{

	private static final String TAG = ChatBotScreenViewTestActivity.class.getSimpleName();

	private MaChatBotScreenView mChatBotScreenView;
	private Binder binder;
	private String callback;
	private String pageName;
	/**
	 * Set in onCreate and never cleared, so getInstance returns the most recently created
	 * activity, even after it is destroyed.
	 */
	private static SimplySaveCustomEntirepriseChatbotActivity instance;
	private ChatBotObserver mChatBotObserver;
	private RelativeLayout chatbot;
	MaChatBotScreenView maChatBotScreenView;
	private MaChatBot maChatBot;
	RssChatBotScreenView mRssChatBotScreenView;
	private RssChatBotV2Controller mRssChatBotController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_chat_bot_screen_view_test);

		chatbot = findViewById(R.id.bottom_sheet);
		mRssChatBotScreenView = findViewById(R.id.rss_chat_bot_screen_view);

		/**
		 * create RssChatBotV2Controller object using RssChatBot screen view wrapper (RssChatBotScreenView)
		 * */
		mRssChatBotController = new RssChatBotV2Controller(this);
		mRssChatBotController.setChatListView(mRssChatBotScreenView.getChatListView());
		mRssChatBotController.setQueryInputView(mRssChatBotScreenView.getQueryInputView());
		// Only this first controller gets the 0.9 speech rate; controllers built in
		// callforVisibility are not given a rate.
		mRssChatBotController.setTextToSpeechRate(0.9f);


	}

	@Override
	protected void onStart() {
		CLog.d(TAG, "onStart()");
		super.onStart();

		if ( mRssChatBotController != null ) {
			// mChatBotObserver is only set in callforVisibility, so on a first start it is null
			// when passed here.
			mRssChatBotController.activate(mChatBotObserver, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CLog.d(TAG, "onStop()");

		// The null checks cover the hidden state, where callforVisibility has shut the controller
		// down and set it to null.
		if ( mRssChatBotController != null ) {
			mRssChatBotController.deActivate();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CLog.d(TAG, "onDestroy()");

		if ( mRssChatBotController != null ) {
			mRssChatBotController.shutDown();
		}

	}

	/**
	 * Forwards user interaction to the chatbot controller.
	 * */
	@Override
	public void onUserInteraction() {
		if ( mRssChatBotController != null ) {
			mRssChatBotController.onUserInteraction();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if ( mRssChatBotController != null ) {
			mRssChatBotController.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public static SimplySaveCustomEntirepriseChatbotActivity getInstance()
	{
		// Returns null until the first onCreate.
		return instance;
	}



	/**
	 * Only the exact string "true" shows the panel; any other value hides it, and null throws.
	 * The current controller is shut down first: showing replaces it, hiding drops it.
	 */
	public void callforVisibility(String isvisible,ChatBotObserver chatBotObserver)
	{
		if ( mRssChatBotController != null ) {
			mRssChatBotController.shutDown();
			mRssChatBotController = null;
		}
		if(isvisible.equals("true"))
		{
			chatbot.setVisibility(View.VISIBLE);
			mRssChatBotScreenView.setVisibility(View.VISIBLE);
			mChatBotObserver = chatBotObserver;
			// A fresh controller is wired to the same views and activated at once, since onStart
			// does not run again while the page stays visible.
			mRssChatBotController = new RssChatBotV2Controller(this);
			mRssChatBotController.setChatListView(mRssChatBotScreenView.getChatListView());
			mRssChatBotController.setQueryInputView(mRssChatBotScreenView.getQueryInputView());
			mRssChatBotController.activate(mChatBotObserver, false);
		}
		else
		{
			// Hiding keeps the observer but leaves no controller, so later lifecycle calls do
			// nothing until the panel is shown again.
			mRssChatBotScreenView.setVisibility(View.GONE);
			chatbot.setVisibility(View.GONE);

		}

	}

}
