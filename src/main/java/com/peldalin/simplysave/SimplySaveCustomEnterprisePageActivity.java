/*
 * Extends the framework's page activity with four additions: push-open capture, Adobe lifecycle
 * and deep-link analytics, a Branch referral session, and a chatbot bottom sheet laid over the
 * pages. On first creation the launch intent goes through onNewIntent, which stores push and
 * deep-link data in RMFCustomSingleton. onResume reads that data back and attaches the campaign
 * fields to Adobe lifecycle data once. onStart opens a Branch session and re-polls every four
 * seconds until the callback has set a flag on the SimplySaveCustomEnterpriseMowbly singleton. The
 * chatbot controller is created by callforVisibility, reactivated in onStart, deactivated in
 * onStop and shut down in onDestroy.
 */
package com.peldalin.simplysave;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.quadaza.mowbly.android.Mowbly;
import com.quadaza.mowbly.android.service.PreferenceService;
import com.quadaza.mowbly.android.ui.CustomEnterprisePageActivity;
import com.quadaza.mowbly.feature.Binder;
import com.google.gson.JsonObject;
import com.ma.chatbot.core.controller.RssChatBotV2Controller;
import com.ma.chatbot.core.customView.MaChatBotScreenView;
import com.ma.chatbot.core.customView.rss.RssChatBotScreenView;
import com.ma.chatbot.core.util.CLog;
import com.ma.chatbot.core.util.MaChatBot;
import com.peldalin.simplysave.chatbot.ChatBotObserver;
import com.peldalin.simplysave.chatbot.ChatBotScreenViewTestActivity;
import com.peldalin.simplysave.chatbot.SimplySaveCustomEntirepriseChatbotActivity;
import com.peldalin.simplysave.rmfcustom.AdobeCustome;
import com.peldalin.simplysave.rmfcustom.RMFCustomSingleton;
import com.peldalin.simplysave.rmfcustom.model.AdobeDeepLinkParameter;
import com.peldalin.simplysave.rmfcustom.model.AdobePush;
import com.peldalin.simplysave.rmfcustom.util.AdobeUtils;
import com.peldalin.simplysave.rmfcustom.util.Constants;
import com.peldalin.simplysave.util.NeolaneUtil;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SimplySaveCustomEnterprisePageActivity extends CustomEnterprisePageActivity {

    private static SimplySaveCustomEntirepriseChatbotActivity instance;
    private final static String TAG = ChatBotScreenViewTestActivity.class.getSimpleName();
    private MaChatBotScreenView mChatBotScreenView;
    /**
     * Non-null only between a "true" call to callforVisibility and the next call to
     * callforVisibility, so every lifecycle hook checks it for null before use.
     */
    private RssChatBotV2Controller mRssChatBotController;
    /**
     * Kept so that onStart can reactivate the controller with the same observer after onStop
     * deactivated it.
     */
    private ChatBotObserver mChatBotObserver;
    /**
     * Bottom-sheet container whose visibility is toggled together with the chatbot screen view.
     */
    private RelativeLayout chatbot;
    RssChatBotScreenView mRssChatBotScreenView;
    MaChatBotScreenView maChatBotScreenView;
    private MaChatBot maChatBot;
    View chatbotView;
    /**
     * DistributorLogo receives the logo loaded by callforVisibility; close hides the whole bot.
     */
    ImageView DistributorLogo, close;
    private Binder binder;
    private String callback;
    private String pageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android does not call onNewIntent for the intent that creates the activity, so it is run
        // here by hand on a fresh creation (a re-creation has handled it already). This puts the
        // push data into the singleton before the base activity builds its pages.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }
        super.onCreate(savedInstanceState);

        // Gives Adobe Config the application context, which the collectLifecycleData and
        // pauseCollectingLifecycleData calls in onResume and onPause run against.
        Config.setContext(this.getApplicationContext());

        // Inflated with no parent and then passed to addContentView, so the sheet is layered over
        // the pages the base activity created instead of replacing them.
        chatbotView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_chat_bot_screen, null, false);
        // Full width, with a height that follows the sheet's own content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(chatbotView, params);

        // These views are looked up inside the inflated sheet because it is a separate hierarchy
        // added over the main content.
        chatbot = chatbotView.findViewById(R.id.bottom_sheet);
        DistributorLogo = chatbotView.findViewById(R.id.distributorLogo);
        close = chatbotView.findViewById(R.id.close);
        mRssChatBotScreenView = chatbotView.findViewById(R.id.rss_chat_bot_screen_view);
        // The close button routes to closeBot, which hides the sheet and shuts the controller
        // down.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBot(v);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {

        //Adobe push notification starts here
        Bundle b =intent.getExtras();
        // With no extras, only a log line is written and the singleton keeps whatever push data
        // was stored earlier.
        if(b == null)
        {
            Log.e("Normal Notification","Normal Notification");
        }
        else
        {
            String deliveryId = b.getString(Constants.ADOBE_PUSH_DELIVERYID);
            String messageId = b.getString(Constants.ADOBE_PUSH_MESSAGEID);
            String dld = b.getString(Constants.ADOBE_PUSH_CTALINK);
            String dldtype = b.getString(Constants.ADOBE_PUSH_CTATYPE);
            // Both ids must be present for the intent to count as an Adobe push; the CTA link and
            // type are stored as they are, even when null.
            if (deliveryId!=null && messageId!=null)
            {
                AdobePush adobePush = new AdobePush();
                adobePush.setDeliveryId(deliveryId);
                adobePush.setMessageId(messageId);
                adobePush.setCta(dld);
                adobePush.setCtaType(dldtype);
                RMFCustomSingleton.getInstance().setAdobePush(adobePush);

                // The deep link is parsed only for a non-empty CTA; otherwise the singleton keeps
                // any parameter it already held.
                if(dld!=null && dld.length()>0) {
                    AdobeDeepLinkParameter adobeDeepLinkParameter = AdobeUtils.getAdobeDeepLinkParameter(dld, dldtype);
                    RMFCustomSingleton.getInstance().setAdobeDeepLinkParameter(adobeDeepLinkParameter);
                }

                Log.e("deliveryId", ""+deliveryId);
                Log.e("messageId", ""+messageId);
                // The whole extras bundle is handed on, not just the two ids read above.
                NeolaneUtil.notifyOpening(b);
            }
        }

        // Replaces the stored intent so that later getIntent() calls, such as the data URI passed
        // to Branch in branchData, see the newest intent.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void goBack() {
        // On a root page (no parent) with no child browser open, back opens the add-account page
        // and returns without calling super.goBack; in every other case default back handling
        // runs.
        if(childBrowserPage == null && activeFragment!=null) {
            if(activeFragment.getPage().getParent() == null)
            {
                openAddAccountPage();
                return;
            }
        }

        super.goBack();
    }

    @Override
    protected void onResume() {
        Config.setDebugLogging(true);
        // Every resume sends at least this one fixed package entry with the lifecycle data.
        Map<String, Object> additionalData  = new HashMap<String, Object>();

        additionalData.put("com.peldalin.simplysave", "SimplySaveCustomEnterprisePageActivity");

        AdobeDeepLinkParameter adobeDeepLinkParameter = RMFCustomSingleton.getInstance().getAdobeDeepLinkParameter();

        // Campaign fields are added only on the first resume after a deep link is stored, and
        // setSentToDaw(true) marks it as sent. For example, opening a push with a CTA sends rcid,
        // the rmf fields, adgr and kwd once; a later return from the background sends only the
        // fixed entry.
        if(adobeDeepLinkParameter!=null && !adobeDeepLinkParameter.isSentToDaw()) {
            additionalData.put("rcid", adobeDeepLinkParameter.getRcid());
            additionalData.put("rmf_source", adobeDeepLinkParameter.getRmf_source());
            additionalData.put("rmf_medium", adobeDeepLinkParameter.getRmf_medium());
            additionalData.put("rmf_campaign", adobeDeepLinkParameter.getRmf_campaign());
            additionalData.put("adgr", adobeDeepLinkParameter.getAdgr());
            additionalData.put("kwd", adobeDeepLinkParameter.getKwd());
            adobeDeepLinkParameter.setSentToDaw(true);
            Config.collectLifecycleData(this, additionalData);
        }
        else
            Config.collectLifecycleData(this, additionalData);


        // On an auto deep-link launch this only logs the latest referring params, and any
        // exception while reading them is printed and ignored.
        if(Branch.isAutoDeepLinkLaunch(this))
        {
            try
            {
                Log.e("Auto data==>", ""+Branch.getInstance().getLatestReferringParams().toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        super.onResume();
    }




    @Override
    protected void onStop() {
        super.onStop();
        CLog.d(TAG, "onStop()");
        // deActivate pairs with activate in onStart; the controller object is kept so it can be
        // reused on the next start.
        if (mRssChatBotController != null) {
            mRssChatBotController.deActivate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CLog.d(TAG, "onDestroy()");
        // shutDown is the final release; the field is not cleared here because the activity is
        // being destroyed.
        if (mRssChatBotController != null) {
            mRssChatBotController.shutDown();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the controller, which was built with this activity, receives the results of
        // the permission requests it makes.
        if (mRssChatBotController != null) {
            mRssChatBotController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static SimplySaveCustomEntirepriseChatbotActivity getInstance() {
        return instance;
    }
    /**
     * Only the exact string "true" shows the bot; any other value hides it. visibility and logoUrl
     * must be non-null. Each "true" call builds a new controller that replaces the previous one,
     * which is shut down first; hiding shuts the controller down and drops it.
     */
    public void callforVisibility(String visibility, String logoUrl,ChatBotObserver chatBotObserver) {
        // This runs on every call, so a second "true" call never leaves the previous controller
        // running alongside the new one.
        if (mRssChatBotController != null) {
            mRssChatBotController.shutDown();
            mRssChatBotController = null;
        }
        if(visibility.equals("true")){
            chatbot.setVisibility(View.VISIBLE);
            mRssChatBotScreenView.setVisibility(View.VISIBLE);
            mChatBotObserver = chatBotObserver;
            mRssChatBotController = new RssChatBotV2Controller(this);
            // Ties the controller to the list and input views inside the sheet's screen view, so
            // chat output and queries go through them.
            mRssChatBotController.setChatListView(mRssChatBotScreenView.getChatListView());
            mRssChatBotController.setQueryInputView(mRssChatBotScreenView.getQueryInputView());
            mRssChatBotController.setTextToSpeechRate(0.90f);
            // An empty logoUrl leaves the logo view as it is. Only spaces are encoded, for example
            // "my logo.png" becomes "my%20logo.png"; other characters pass through unchanged.
            if(! logoUrl.equals("")){
            String mUrl=logoUrl.replace(" ", "%20");
             Picasso.with(this).load(mUrl).into(DistributorLogo);}
            // Activation uses the observer stored just above, the same one onStart reuses later.
            mRssChatBotController.activate(mChatBotObserver,false);

        }
        else{
            mRssChatBotScreenView.setVisibility(View.GONE);
            chatbot.setVisibility(View.GONE);
        }
    }
    @Override
    public void onUserInteraction() {
        // Forwards each user interaction to the controller while one exists.
        if (mRssChatBotController != null) {
            mRssChatBotController.onUserInteraction();
        }
    }
    @Override
    protected void onStart() {
        CLog.d(TAG, "onStart()");
        super.onStart();
        // A Branch session is started on every start, not only at first launch.
        branchData();

        // The controller is null until the first "true" call to callforVisibility and after
        // closeBot, so nothing is reactivated in those states.
        if (mRssChatBotController != null) {
            mRssChatBotController.activate(mChatBotObserver,false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with collectLifecycleData in onResume so lifecycle tracking stops while the
        // activity is in the background.
        Config.pauseCollectingLifecycleData();
    }

    public void closeBot(View v){
        // The hide branch of callforVisibility reads neither logoUrl nor the observer, so the
        // empty string and null are never used.
        callforVisibility("false","",null);
    }

    private void branchData(){
        // The session is initialised with the current intent's data URI, which onNewIntent keeps
        // up to date through setIntent.
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // Set as soon as the callback runs, whether or not Branch reported an error, so
                // the retry loop below stops either way.
                SimplySaveCustomEnterpriseMowbly.getInstance().setBranchInitExecuted(true);
                if (error == null) {
                    Log.e("Branch Data==>", ""+Branch.getInstance().getLatestReferringParams().toString());
                    Log.e("Branch Data1==>", ""+Branch.getInstance().getFirstReferringParams().toString());

                    try {
                        // Only links that carry rcid are tracked. getString throws if adgr, kwd,
                        // rmf_campaign, rmf_medium or rmf_source is missing, and the catch below
                        // then skips the whole event.
                        if (referringParams.has("rcid")) {
                            String rcid = referringParams.getString("rcid");
                            String adgr = referringParams.getString("adgr");
                            String kwd = referringParams.getString("kwd");
                            String rmf_campaign = referringParams.getString("rmf_campaign");
                            referringParams.getString("rmf_medium");
                            String rmf_source = referringParams.getString("rmf_source");
                            Map<String, Object> referrerProperties = new HashMap<String, Object>();
                            referrerProperties.put("appname", "Simplysave app");
                            referrerProperties.put("platform", "android");
                            referrerProperties.put("rmf_source", rmf_source);
                            referrerProperties.put("rmf_campaign", rmf_campaign);
                            referrerProperties.put("rcid", rcid);
                            referrerProperties.put("adgr", adgr);
                            referrerProperties.put("kwd", kwd);

                            SharedPreferences sharedPreferences = getSharedPreferences("LAUNCH_SHAREPREF", MODE_PRIVATE);
                            // The flag is true until the first callback writes false, so the
                            // first start counts as the install and later starts as launches.
                            boolean iflaunch = sharedPreferences.getBoolean("IS_FIRST_LAUNCH", true);
                            if (iflaunch) {
                                referrerProperties.put("linkname", "app:simplysave:install");
                                referrerProperties.put("app.event.install", "1");
                            } else {
                                referrerProperties.put("linkname", "app:simplysave:launch");
                                referrerProperties.put("app.event.launch", "1");
                            }

                            // These three keys are optional and are copied only when the link
                            // carries them.
                            if (referringParams.has("rmf_content"))
                                referrerProperties.put("rmf_content", referringParams.getString("rmf_content"));
                            if (referringParams.has("rmf_term"))
                                referrerProperties.put("rmf_term", referringParams.getString("rmf_term"));

                            if (referringParams.has("arncode"))
                                referrerProperties.put("arncode", referringParams.getString("arncode"));

                            Log.e("Hash data before", referrerProperties.toString());
                            // The event is tracked at most once while the flag on the singleton
                            // stays set; later sessions with rcid build the map but send nothing.
                            if (!SimplySaveCustomEnterpriseMowbly.getInstance().isSendWapData()) {
                                Analytics.trackAction("app:simplysave:installevent", referrerProperties);
                                SimplySaveCustomEnterpriseMowbly.getInstance().setSendWapData(true);
                                Log.e("Hash data after", referrerProperties.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.i("SSBranch", error.getMessage());
                }
                // This runs after errors and after links without rcid too, so the first callback
                // of any kind turns later sessions into "launch" events.
                SharedPreferences sharedPreferences = getSharedPreferences("LAUNCH_SHAREPREF", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("IS_FIRST_LAUNCH", false);
                editor.apply();

            }
        }, this.getIntent().getData(), this);

        // Retry until the Branch session callback has run
        if(!SimplySaveCustomEnterpriseMowbly.getInstance().isBranchInitExecuted())
        {
            // The same check is scheduled again on this thread 4000 ms later. For example, if the
            // callback arrives 6 s after the first call, initSession runs at 0 s, 4 s and 8 s, and
            // the 8 s check finds the flag set and stops.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    branchData();
                }
            }, 4000);
        }
    }

    /**
     * The confirmation dialog is shown first. The signed document's id is then sent as "mandateid"
     * in the success state.
     */
    public void onSigningSuccess(String documentId,String message){
        // The dialog does not block, so the tracking below runs right away while the message is
        // still on screen.
        open("Your Debit Mandate request is received and shall be registered in 3 working days.\nOnce registered, you may set your preferred mode of payment as Debit Mandate for future Simply Save transactions.");
        AdobeCustome adobeCustome = new AdobeCustome();

        JsonObject additionalProps = new JsonObject();
        additionalProps.addProperty("appname", "simply save");
        additionalProps.addProperty("platform", "android");
        additionalProps.addProperty("pagename", "app:simplysave:emandate:success");
        additionalProps.addProperty("channel", "emandate");
        additionalProps.addProperty("subsection1", "app:emandate:success");
        additionalProps.addProperty("subsection2", "app:emandate:success");
        additionalProps.addProperty("app.event.emandatesuccess", "1");
        // The signed document's id is the only value here that varies from call to call.
        additionalProps.addProperty("mandateid", documentId);

        // The state name matches the pagename property, and an empty string is passed as the third
        // argument.
        adobeCustome.trackAdobeState("app:simplysave:emandate:success", additionalProps, "");
    }

    public void onSigningFailure(String documentId,int RespCode,String strRespMsg){
        open("Error occurred.Please try again later");
        AdobeCustome adobeCustome = new AdobeCustome();

        // Mirrors the success properties with failure names and no event counter, and sends the
        // same documentId as mandateid.
        JsonObject additionalProps = new JsonObject();
        additionalProps.addProperty("appname", "simply save");
        additionalProps.addProperty("platform", "android");
        additionalProps.addProperty("pagename", "app:simplysave:emandate:failure");
        additionalProps.addProperty("channel", "emandate");
        additionalProps.addProperty("subsection1", "app:emandate:failure");
        additionalProps.addProperty("subsection2", "app:emandate:failure");
        additionalProps.addProperty("mandateid", documentId);

        adobeCustome.trackAdobeState("app:simplysave:emandate:failure", additionalProps, "");
    }

    /**
     * Shows a message with a single OK button that only dismisses the dialog.
     */
    public void open(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        builder.create().show();

    }

    @Override
    protected void setUserAgent() {
        // Fills the base class's application fields and user-agent strings from the installed
        // package.
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo name = pm.getPackageInfo(this.getPackageName(), 0);
            applicationName = (String) pm.getApplicationLabel(pm.getApplicationInfo(this.getPackageName(), 0));
            packageName = name.packageName;
            versionCode = name.versionCode;
            versionName = name.versionName;

            PreferenceService preferenceService = Mowbly.getPreferenceService();

            // Format is label/versionName, framework name/version, android/AndroidVersion and
            // PhoneModel joined by UASeparator and ending in "::", and the WebView's own user
            // agent is appended below.
            appUserAgent = applicationName + "/" + versionName + UASeparator + this.getResources().getString(R.string.framework_name) + "/" + this.getResources().getString(R.string.framework_version) + UASeparator
                    + "android" + "/" + AndroidVersion + UASeparator + PhoneModel + "::";

            int oldVersionCode = preferenceService.getVersionCode();

            // onVersionChange receives the stored and installed codes before the new code is
            // saved. For example, with 5 stored and 6 installed it calls onVersionChange(5, 6),
            // stores 6 as the version and 5 as the old version, and the next run finds them equal
            // and does nothing.
            if (oldVersionCode != versionCode) {
                onVersionChange(oldVersionCode, versionCode);
                preferenceService.setVersionCode(versionCode);
                preferenceService.setOld_versionCode(oldVersionCode);
            }

            // A temporary WebView is created only to read the platform's default user agent and is
            // destroyed straight after.
            WebView wv = new WebView(this);
            nativeUserAgent = wv.getSettings().getUserAgentString();
            userAgent = appUserAgent + nativeUserAgent;
            wv.destroy();
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("PageActivity", "Name Not Found");
        }
    }


}
