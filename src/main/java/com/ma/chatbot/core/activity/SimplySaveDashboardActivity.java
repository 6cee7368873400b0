/*
 * Hosts the chat bot screen. It wires an RssChatBotV2Controller to the chat list and query input
 * views from the layout, drives it from the activity lifecycle, and passes itself to the
 * controller as the observer. The observer methods supply the opening request, built from launch
 * intent extras, and show any custom payload as a toast. Permission answers and user interactions
 * are forwarded to the controller. The controller must exist before onStart, since onStart, onStop
 * and onDestroy call it without a null check.
 */
package com.ma.chatbot.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.callback.IMaChatBotObserver;
import com.ma.chatbot.core.controller.RssChatBotV2Controller;
import com.ma.chatbot.core.customView.rss.RssChatBotScreenView;
import com.ma.chatbot.core.util.AppUtil;
import com.ma.chatbot.core.util.CLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SimplySaveDashboardActivity extends BaseActivity implements IMaChatBotObserver {
    private static final String TAG = SimplySaveDashboardActivity.class.getSimpleName();

    /**
     * Keys of the launch intent extras read in getChatInitializationQuery; each one becomes one
     * context parameter of the opening request.
     */
    public static final String EXTRAS_APP_NAME = "APP_NAME";
    public static final String EXTRAS_FOLIO_NUMBER = "FOLIO_NUMBER";
    public static final String EXTRAS_PLATFORM = "PLATFORM";
    public static final String EXTRAS_LOGIN_KEY = "LOGIN_KEY";
    public static final String EXTRAS_PAN_BASED_LOGIN = "PAN_BASED_LOGIN";
    public static final String EXTRAS_SHOW_PROPENSITY = "SHOW_PROPENSITY";
    public static final String EXTRAS_ARN_CODE = "ARN_CODE";

    private RssChatBotScreenView mRssChatBotScreenView;
    private RssChatBotV2Controller mRssChatBotController;

    private Button mClearDataBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simply_save_dashboard);
        mRssChatBotScreenView = findViewById(R.id.rss_chat_bot_screen_view);

        mRssChatBotController = new RssChatBotV2Controller(this); // Instantiate ChatSDK controller

        mRssChatBotController.setChatListView(mRssChatBotScreenView.getChatListView()); // To show chat on chatList view
        mRssChatBotController.setQueryInputView(mRssChatBotScreenView.getQueryInputView()); // Allow user to enter text to input view
        mRssChatBotController.setTextToSpeechRate(0.9f); // control the text to speech voice speaking rate


        mClearDataBtn = findViewById(R.id.btn_clear_data);
        mClearDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRssChatBotController != null) {
                    mRssChatBotController.clearChatHistory();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        CLog.d(TAG, "onStart()");
        super.onStart();
        // activate here pairs with deActivate in onStop, so the two calls alternate with each
        // start and stop; shutDown in onDestroy is the last call made on the controller.
        mRssChatBotController.activate(this,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CLog.d(TAG, "onStop()");
        mRssChatBotController.deActivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CLog.d(TAG, "onDestroy()");
        mRssChatBotController.shutDown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission answer for this screen is handed to the controller; the superclass
        // method is not called here.
        mRssChatBotController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onUserInteraction() {
        // The controller field is checked for null before use because this callback can come on
        // any user touch.
        if (mRssChatBotController != null) {
            mRssChatBotController.onUserInteraction();
        }
    }

    @Override
    public BotRequest getChatInitializationQuery(Activity botScreenActivity, Long botScreenLaunchCount) {
        CLog.d(TAG, "getChatInitializationQuery() botScreenLaunchCount: " + botScreenLaunchCount);
        // A missing extra makes getStringExtra return null, and the HashMap stores that null as
        // the value; for example, no ARN_CODE extra gives ARNCode mapped to null.
        String appName = getIntent().getStringExtra(EXTRAS_APP_NAME);
        String platform = getIntent().getStringExtra(EXTRAS_PLATFORM);
        String folioNo = getIntent().getStringExtra(EXTRAS_FOLIO_NUMBER);
        String loginKey = getIntent().getStringExtra(EXTRAS_LOGIN_KEY);
        String arnCode = getIntent().getStringExtra(EXTRAS_ARN_CODE);
        String panBasedLogin = getIntent().getStringExtra(EXTRAS_PAN_BASED_LOGIN);
        String showPropensity = getIntent().getStringExtra(EXTRAS_SHOW_PROPENSITY);
        Map<String, String> params = new HashMap<>();
        params.put("AppName", appName);
        params.put("Platform", platform);
        params.put("folioNo", folioNo);
        params.put("PanBasedLogin", panBasedLogin);
        params.put("ShowPropensity", showPropensity);
        params.put("LoginKey", loginKey);
        params.put("ARNCode", arnCode);

        BotRequest botRequest = new BotRequest(); // BotRequest request object container of all input params
        botRequest.enableAppEvent();
        botRequest.setContextParams(params); // Set client params

        return botRequest; // initial query for the conversation
    }

    @Override
    public void onCustomPayloadReceived(Activity botScreenActivity, JSONObject customPayload) {
        CLog.d(TAG, "onCustomPayloadReceived() customPayload: " + customPayload);
        // responseData starts empty, so a null payload leaves nothing to show; the toast appears
        // only when AppUtil.isNotNullNotEmpty accepts the string.
        String responseData = "";
        try {
            if (customPayload != null)
                responseData = customPayload.toString();
            if (AppUtil.isNotNullNotEmpty(responseData))
                AppUtil.showShortToastMsg(SimplySaveDashboardActivity.this, responseData);
        } catch (Exception e) {
            // Any exception from converting or showing the payload is printed and dropped here
            // rather than passed up to the caller.
            e.printStackTrace();
        }
    }
}
