package com.ma.chatbot.core.analytics.rss;

import com.ma.chatbot.core.analytics.AnalyticsEvent;

import org.json.JSONObject;

/**
 * Base for RSS chat analytics events. It keeps the invocation input and the dialog-flow data for
 * subclasses to use. Its constructor copies chosen fields of the invocation input into the event's
 * data under the K_ key names. The IK_ constants are the names read from the invocation input, and
 * K_ constants are the names written to the event; for example, the value under "folioNo" is added
 * as "folioNumber".
 */
public abstract class RssAE extends AnalyticsEvent {

    public static final String EID_HOME = "app:chat:home";


    /**
     * Key names under which values are added to the event data.
     */
    public static final String K_FOLIO_NUMBER = "folioNumber";
    public static final String K_APP_NAME = "appname";
    public static final String K_PAGE_NAME = "pagename";
    public static final String K_SUB_SECTION_1 = "subsection1";
    public static final String K_SUB_SECTION_2 = "subsection2";
    public static final String K_MEDIUM = "medium";
    public static final String K_PRICE = "price";
    public static final String K_PLATFORM = "platform";
    public static final String K_TOTAL_AMOUNT = "totalAmount";
    public static final String K_PRODUCT_ID = "productID";
    public static final String K_PAYMENT_MODE = "paymentMode";
    public static final String K_REFERENCE_NUMBER = "referenceNumber";
    public static final String K_QUANTITY = "quantity";
    public static final String K_CHANNEL = "channel";
    public static final String K_ARN_CODE = "arncode";
    public static final String K_AMOUNT = "amount";
    public static final String K_TRANSACTION_ID = "transactionID";
    public static final String K_LOGIN_ID = "loginid";
    public static final String K_USER_INPUT = "userinput";
    public static final String K_BOT_SCREEN_COUNT = "botScreenLaunchCount";
    public static final String K_SCHEME_NAME = "schemeName";


    public static final String K_PRODUCTS = "&&products";


    public static final String V_CHANNEL = "chat";


    /**
     * Key names read from the invocation input JSON. Their spelling and case differ from the
     * matching K_ keys.
     */
    public static final String IK_PLATFORM = "Platform";
    public static final String IK_APP_NAME = "AppName";
    public static final String IK_LOGIN_KEY = "LoginKey";
    public static final String IK_PAN_BASED_LOGIN = "PanBasedLogin";
    public static final String IK_SHOW_PROPENSITY = "ShowPropensity";
    public static final String IK_FOLIO_NUMBER = "folioNo";
    public static final String IK_ARN_CODE = "ARNCode";

    /**
     * Differs from K_USER_INPUT only in letter case.
     */
    public static final String DFK_USER_INPUT = "userInput";


    protected JSONObject mInvocationInputJSON;

    /**
     * Stored for subclasses; RssGenericAE copies every key of it into the event data.
     */
    protected JSONObject mDialogFlowJSON;


    public RssAE(String eventId, JSONObject invocationInputJSON, JSONObject dialogFlowJSON) {
        super(eventId);

        mInvocationInputJSON = invocationInputJSON;

        mDialogFlowJSON = dialogFlowJSON;

        // With no invocation input, none of the fields below are added, and this includes the
        // channel. optString returns an empty string for a missing key, so an absent field is
        // passed to addData as "".
        if (mInvocationInputJSON != null) {
            String folioNumber = mInvocationInputJSON.optString(IK_FOLIO_NUMBER);
            String panBasedLogin = mInvocationInputJSON.optString(IK_PAN_BASED_LOGIN);
            String showPropensity = mInvocationInputJSON.optString(IK_SHOW_PROPENSITY);
            String loginKey = mInvocationInputJSON.optString(IK_LOGIN_KEY);
            String appName = mInvocationInputJSON.optString(IK_APP_NAME);
            String platform = mInvocationInputJSON.optString(IK_PLATFORM);
            String arnCode = mInvocationInputJSON.optString(IK_ARN_CODE);

            addData(K_FOLIO_NUMBER, folioNumber);
            addData(K_APP_NAME, appName);
            addData(K_PLATFORM, platform);
            // Always "chat", whatever the input holds.
            addData(K_CHANNEL, V_CHANNEL);
            addData(K_LOGIN_ID, loginKey);
            addData(K_ARN_CODE, arnCode);
        }

    }
}
