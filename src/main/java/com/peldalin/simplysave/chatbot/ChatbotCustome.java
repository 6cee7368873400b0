/*
 * Page-callable feature, registered under NAME, that opens chatbot screens and runs small helper
 * actions for the hybrid pages. Its async methods answer by passing a Response to the page's
 * callback through the FeatureBinder. getCustomFeatureforChatbot packs its arguments into a start
 * JSON via getChatStartJSON, hands it to a MaBotTestObserver and opens the dashboard chat.
 * getCustomFeatureforChatbotCardView instead builds a ChatBotObserver and lets the current page
 * show or hide its embedded chat. adobeRegisterAdobeCompaign registers the device with Neolane.
 */
package com.peldalin.simplysave.chatbot;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.quadaza.mowbly.android.feature.Argument;
import com.quadaza.mowbly.android.feature.FeatureBinder;
import com.quadaza.mowbly.android.feature.Method;
import com.quadaza.mowbly.android.ui.PageActivity;
import com.quadaza.mowbly.feature.BaseFeature;
import com.quadaza.mowbly.feature.Response;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ma.chatbot.core.activity.MainDashboardActivity;
import com.ma.chatbot.core.customView.MaChatBotScreenView;
import com.ma.chatbot.core.util.MABotInitializer;
import com.ma.chatbot.core.util.MaChatBot;
import com.neolane.android.v1.NeolaneAsyncRunner;
import com.neolane.android.v1.NeolaneException;
import com.peldalin.simplysave.SimplySaveCustomEnterpriseMowbly;
import com.peldalin.simplysave.SimplySaveCustomEnterprisePageActivity;
import com.peldalin.simplysave.rmfcustom.util.PrefUtil;
import com.peldalin.simplysave.util.NeolaneUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatbotCustome extends BaseFeature {

    public static final String NAME = "customfeatureforChatbot";
    private static final String TAG = ChatBotScreenViewTestActivity.class.getSimpleName();
    private MaChatBotScreenView mChatBotScreenView;
    String folionumber, PanBasedLogin;
    private MaChatBot maChatBot;

    public ChatbotCustome() {
        super(NAME);
    }

    @Method(args = {}, async = true, callback = true)
    public void getCustomFeature(String callback) {

        // Answers with a fixed string and code 1, whatever the page sent.
        Response response = new Response();
        response.setCode(1);
        response.setResult("From the new custom feature");

        ((FeatureBinder) binder).onAsyncMethodResult(callback, response, getCallingPageName(), true);

    }


    @Method(args = {@Argument(name = "messagid", type = String.class), @Argument(name = "MessageText", type = String.class), @Argument(name = "CustomerName", type = String.class),
            @Argument(name = "EarnedPercentage", type = String.class),@Argument(name = "SSRegisteredAmt", type = String.class),@Argument(name = "amount", type = String.class)
            ,@Argument(name = "bankId", type = String.class),@Argument(name = "bankName", type = String.class)}, async = true, callback = true)
    public void getCustomFeatureforChatbot(String messageid, String MessageText, String CustomerName, String EarnedPercentage, String SSRegisteredAmt,String amount,String bankId, String bankName, String callback) {

        // The observer is registered before the dashboard activity starts, so it is already set
        // when that screen opens; it keeps the binder, page name and callback to answer the page
        // later.
        MABotInitializer.init(((FeatureBinder) binder).getActivity()).setMaBotObserver(new MaBotTestObserver(getChatStartJSON(messageid, MessageText, CustomerName, EarnedPercentage, SSRegisteredAmt,amount,bankId,bankName),binder, getCallingPageName(), callback));
        Intent intent = new Intent(((FeatureBinder)binder).getActivity(), MainDashboardActivity.class);


        ((FeatureBinder)binder).getActivity().startActivity(intent);

    }

    @Method(args = {@Argument(name = "messagid", type = String.class), @Argument(name = "MessageText", type = String.class), @Argument(name = "CustomerName", type = String.class),
            @Argument(name = "EarnedPercentage", type = String.class),@Argument(name = "SSRegisteredAmt", type = String.class),@Argument(name = "amount", type = String.class)
            ,@Argument(name = "bankId", type = String.class),@Argument(name = "bankName", type = String.class)}, async = true, callback = true)
    public void getCustomFeatureforChatbotCardView(String folioNumber, final String  isanalyticccalled, String  isPanbasedLogin, final String logoPath,  String loginKey ,String appName,String platform,String arnCode, String callback) {

        // isanalyticccalled fills the observer's isLoggedIn slot and is also the show/hide flag
        // below; pageName is not declared in this class and is inherited from BaseFeature's side.
        final ChatBotObserver chatBotObserver = new ChatBotObserver(binder, folioNumber, isPanbasedLogin,isanalyticccalled,loginKey,appName,platform,arnCode, callback, pageName);
        final SimplySaveCustomEnterprisePageActivity pageActivity =  (SimplySaveCustomEnterprisePageActivity) ((FeatureBinder) binder).getActivity() ;
        // The visibility change touches views, so it is posted to the page activity's UI thread;
        // the cast requires the calling page to be a SimplySaveCustomEnterprisePageActivity.
        pageActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageActivity.callforVisibility(isanalyticccalled,logoPath,chatBotObserver);
            }
        });

    }

    @Method(args = {@Argument(name = "text", type = String.class)}, async = true, callback = true)
    private JSONObject getChatStartJSON(String messageId, String MessageText, String CustomerName, String EarnedPercentage, String SSRegisteredAmt,String amount,String bankId, String bankName) {

        // Builds three nested objects. Payload holds username, Amount, BankId and BankName;
        // AddlPayload holds MessageID; DataInput holds CustomerName, SSRegisteredAmt and
        // EarnedPercentage. CustomerName goes into both Payload and DataInput.
        JSONObject mChatStartJS = new JSONObject();
        try {
            // Create JSON payload

            JSONObject eventJSon = new JSONObject();
            // org.json drops a key whose value is null, so a null argument leaves that key out
            // rather than storing null.
            eventJSon.put("username", CustomerName);
            eventJSon.put("Amount", amount);
            eventJSon.put("BankId", bankId);
            eventJSon.put("BankName", bankName);
            JSONObject messageIdJSonObjec = new JSONObject();
            messageIdJSonObjec.put("MessageID", messageId);

            JSONObject dataJSon = new JSONObject();
            dataJSon.put("CustomerName", CustomerName);
            dataJSon.put("SSRegisteredAmt", SSRegisteredAmt);
            dataJSon.put("EarnedPercentage", EarnedPercentage);
            mChatStartJS.put("Payload", eventJSon);
            mChatStartJS.put("AddlPayload", messageIdJSonObjec);
            mChatStartJS.put("DataInput", dataJSon);
        } catch (JSONException e) {
            // On an exception the partly filled object is still returned.
            e.printStackTrace();
        }

        return mChatStartJS;
    }

    /**
     * The toast is posted to the activity's UI thread so this call works from any thread.
     */
    public void getCustomToast(final String text, final String callback) {


        final PageActivity activity = ((FeatureBinder) binder).getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });


    }
    @Method(args = {@Argument(name = "text", type = String.class)}, async = true, callback = true)
    public void adobeRegisterAdobeCompaign(final String userKey, String callback) {
        // A null or empty userKey only logs an error, and nothing is registered.
        if (userKey != null && userKey.length() > 0) {
            // Registers the Firebase token with userKey through Neolane asynchronously. Only a
            // completed request stores userKey as the logged-in user name; both failure handlers
            // leave it unchanged.
            NeolaneUtil.asyncRegisterInNeolane(FirebaseInstanceId.getInstance().getToken(), userKey, SimplySaveCustomEnterpriseMowbly.getPageActivity(), new NeolaneAsyncRunner.RequestListener() {
                @Override
                public void onComplete(String response, Object state) {
                    PrefUtil.storeLoggedinUserName(((FeatureBinder) binder).getActivity(), userKey);
                }

                @Override
                public void onIOException(IOException e, Object state) {

                }

                @Override
                public void onNeolaneException(NeolaneException e, Object state) {

                }
            });
        } else {
            Log.e("registerInAdobe", "userKey can not be null");
        }
    }
}
