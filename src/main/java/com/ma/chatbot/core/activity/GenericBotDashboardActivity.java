/*
 * Chat screen that colors its toolbar, status bar and container from the inherited configuration
 * objects, then connects a GenericChatBotV2Controller to the list and input views of the embedded
 * screen view. The controller follows the activity lifecycle: activate in onStart, deActivate in
 * onStop and shutDown in onDestroy. It also receives permission results and user-interaction
 * events. As the IMaChatBotObserver, the activity supplies the opening query and logs any custom
 * payloads it is given.
 */
package com.ma.chatbot.core.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.BotRequest;
import com.ma.chatbot.core.callback.IMaChatBotObserver;
import com.ma.chatbot.core.controller.GenericChatBotV2Controller;
import com.ma.chatbot.core.customView.generic.GenericChatBotScreenView;
import com.ma.chatbot.core.util.CLog;

import org.json.JSONObject;

public class GenericBotDashboardActivity extends BaseActivity implements IMaChatBotObserver {
    private static final String TAG = GenericBotDashboardActivity.class.getSimpleName();

    private GenericChatBotV2Controller mChatBotController;
    private GenericChatBotScreenView mGenericChatBotScreenView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_bot_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is used without a null check, so the layout's toolbar must be
        // installed first; Color.parseColor throws IllegalArgumentException on a malformed color
        // string from the configuration.
        getSupportActionBar().setTitle(mAppConfig.getBrandingConfig().getChatScreenTitle());
        toolbar.setBackgroundColor(Color.parseColor(mColorConfig.getColorPrimary()));
        setStatusBarColor(mColorConfig.getColorPrimaryDark());

        LinearLayout linearLayout = findViewById(R.id.lin_lay_generic_dashboard_container);
        linearLayout.setBackgroundColor(Color.parseColor(mColorConfig.getColorChatScreenBackground()));

        mGenericChatBotScreenView = findViewById(R.id.generic_chat_bot_screen_view);

        // Created only here, and onStart, onStop, onDestroy and onRequestPermissionsResult call it
        // without a null check, so they rely on onCreate having completed.
        mChatBotController = new GenericChatBotV2Controller(GenericBotDashboardActivity.this);
        mChatBotController.setChatListView(mGenericChatBotScreenView.getChatListView());
        mChatBotController.setQueryInputView(mGenericChatBotScreenView.getQueryInputView());

        mChatBotController.setTextToSpeechRate(0.9f);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another activity, and is paired with
        // deActivate in onStop.
        mChatBotController.activate(GenericBotDashboardActivity.this, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu resource file.
        getMenuInflater().inflate(R.menu.generic_bot_dashboard_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items return true, marking the event handled even when the controller is null;
        // any other id falls through to the superclass.
        if (item.getItemId() == R.id.change_language) {
            if (null != mChatBotController) {
                mChatBotController.showChangeLanguageDialog(GenericBotDashboardActivity.this);
            }
            return true;
        } else if (item.getItemId() == R.id.clear_chat) {
            if (null != mChatBotController) {
                mChatBotController.clearChatHistory();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mChatBotController.deActivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mChatBotController.shutDown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mChatBotController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (null != mChatBotController)
            mChatBotController.onUserInteraction();
    }

    @Override
    public BotRequest getChatInitializationQuery(Activity activity, Long botScreenLaunchCount) {
        // botScreenLaunchCount is a Long, so == 1 unboxes it and a null count throws
        // NullPointerException. With a count of 1 the method returns a request with query "Hello";
        // with a count of 2 it returns null.
        if (botScreenLaunchCount == 1) { // initiate with query hello only if launched the very first time
            BotRequest request = new BotRequest();
            request.setQuery("Hello");
            return request;
        }
        return null;
    }

    @Override
    public void onCustomPayloadReceived(Activity activity, JSONObject customPayload) {
        CLog.d(TAG, "onCustomPayloadReceived() customPayload: " + customPayload);
    }
}
