/*
 * Exposes calls that web pages make through this feature framework. Most calls read a JSON object
 * into a string map using the shared Gson and type, then pass it to Adobe Mobile Analytics,
 * Firebase Analytics or Facebook app events. Some calls answer through the binder's
 * onAsyncMethodResult, and others return a Response. Two calls share state with other code:
 * getCTAlink reads the pending push in RMFCustomSingleton and clears it, and the Neolane
 * registration writes the user name that getLoggedUserIdAdobe later reads through PrefUtil. Every
 * call casts binder to FeatureBinder, so the binder must be attached before any method runs.
 */
package com.peldalin.simplysave.rmfcustom;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.quadaza.mowbly.android.feature.Argument;
import com.quadaza.mowbly.android.feature.FeatureBinder;
import com.quadaza.mowbly.android.feature.Method;
import com.quadaza.mowbly.android.ui.PageActivity;
import com.quadaza.mowbly.feature.BaseFeature;
import com.quadaza.mowbly.feature.Response;
import com.torvenor.in.esign2sdk.Torvenor;
import com.torvenor.in.esign2sdk.TorvenorConfig;
import com.torvenor.in.esign2sdk.TorvenorEnvironment;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.neolane.android.v1.NeolaneAsyncRunner;
import com.neolane.android.v1.NeolaneException;
import com.peldalin.simplysave.SimplySaveCustomEnterpriseMowbly;
import com.peldalin.simplysave.rmfcustom.model.AdobePush;
import com.peldalin.simplysave.rmfcustom.util.PrefUtil;
import com.peldalin.simplysave.util.NeolaneUtil;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdobeCustome extends BaseFeature {
    /**
     * Handed to BaseFeature in the constructor as this feature's name.
     */
    public static final String NAME = "customfeature";
    /**
     * Reassigned from the current activity on every firebase and firebaseTransaction call, so it
     * holds the instance from the last such call.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private Gson gson = new Gson();
    /**
     * The target is Map<String, String>, so Gson reads numbers and booleans as text, for example 5
     * becomes "5", and a JSON null becomes a null value. A nested object or array throws
     * JsonParseException, which each tracking method catches and reports with code 0.
     */
    private Type type = new TypeToken<Map<String, String>>(){}.getType();

    public AdobeCustome() {
        super(NAME);
    }

    @Method(args = {}, async = true, callback = true)
    public void getCustomFeature(String callback) {
        Response r = new Response();
        // A fixed result with code 1 is sent back through the binder to the page's callback.
        r.setCode(1);
        r.setResult("From the new custom feature");
        ((FeatureBinder) binder).onAsyncMethodResult(callback, r, getCallingPageName(), true);
    }

    /**
     * Starts a Torvenor e-sign for the document. Nothing happens unless both ids are non-null.
     */
    @Method(args = {
            @Argument(name = "documentid", type = String.class),
            @Argument(name = "customerIdentifier", type = String.class)
    }, async = true, callback = true)
    public void initiateTorvenor(String documentid, String customerIdentifier, String callback) {
        if (documentid != null && customerIdentifier != null) {
            Torvenor torvenor = new Torvenor();
            TorvenorConfig config = new TorvenorConfig();
            config.setLogo("https://static.example/images/brand-logo.png");
            // Signing runs against the production Torvenor environment.
            config.setEnvironment(TorvenorEnvironment.PRODUCTION);
            // Init and esign sit in separate try blocks, so a failed init is only logged and esign
            // is still attempted.
            try {
                torvenor.init(((FeatureBinder)binder).getActivity(), config);
            } catch (Exception e) {
                Log.e("Adobe Custome", "Init Error:" + e.getMessage());
                e.printStackTrace();
            }
            try {
                torvenor.esign(documentid, customerIdentifier);
            } catch (Exception e) {
                Log.e("Adobe Custome", "Error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Method(args = {
            @Argument(name = "text", type = String.class)
    }, async = true, callback = true)
    public void getCustomToast(final String text, String callback) {
        final PageActivity activity = ((FeatureBinder) binder).getActivity();
        // The toast is shown on the activity's UI thread. text is final so the Runnable can
        // capture it. Nothing is sent back to callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Method(args = {
            @Argument(name = "text", type = String.class)
    }, async = true, callback = true)
    public void adobeRegisterAdobeCompaign(final String userKey, String callback) {
        // A null or empty key only logs an error, so no Neolane registration happens.
        if (userKey != null && userKey.length() > 0) {
            // The Firebase instance token and the key go to Neolane together, and the registration
            // result comes back through the listener below.
            String token = FirebaseInstanceId.getInstance().getToken();
            NeolaneUtil.asyncRegisterInNeolane(token, userKey, SimplySaveCustomEnterpriseMowbly.getPageActivity(),new NeolaneAsyncRunner.RequestListener() {
                @Override
                public void onComplete(String s, Object state) {
                    // The key is stored only when registration completes, so getLoggedUserIdAdobe
                    // sees it only after a successful registration. Both exception callbacks just
                    // log the error.
                    PrefUtil.storeLoggedinUserName(((FeatureBinder) binder).getActivity(), userKey);
                }

                @Override
                public void onIOException(IOException ex, Object state) {
                    Log.e("On adobe reg Complete", "IO exception");
                }

                @Override
                public void onNeolaneException(NeolaneException ex, Object state) {
                    Log.e("On adobe reg Complete", "Neolane exception");
                }
            });
        } else {
            Log.e("registerInAdobe", "userKey can not be null");
        }
    }

    @Method(args = {
    }, async = true, callback = true)
    public void getCTAlink(String callback) {
        AdobePush adobePush =  RMFCustomSingleton.getInstance().getAdobePush();
        // Stays null when no push is pending, and the page then receives a null result.
        String ctaLink = null;
        // Plain CTA types return the link itself; known special types are wrapped in JSON
        if (adobePush!=null && (adobePush.getCtaType() == null ||
                (!adobePush.getCtaType().equalsIgnoreCase("rating") && !adobePush.getCtaType().equalsIgnoreCase("NFO") && !adobePush.getCtaType().equalsIgnoreCase("sschild")
                        && !adobePush.getCtaType().equalsIgnoreCase("ssgold") && !adobePush.getCtaType().equalsIgnoreCase("ssretirement") && !adobePush.getCtaType().equalsIgnoreCase("sstax")
                        && !adobePush.getCtaType().equalsIgnoreCase("sssimplysave")))){
            // For example, a ctaType of null or "promo" returns the raw cta string. The push is
            // cleared, so a second call returns null.
            ctaLink = adobePush.getCta();
            RMFCustomSingleton.getInstance().setAdobePush(null);
        }else if(adobePush!=null && (adobePush.getCtaType().equalsIgnoreCase("sschild") || adobePush.getCtaType().equalsIgnoreCase("ssgold") || adobePush.getCtaType().equalsIgnoreCase("ssretirement")
                || adobePush.getCtaType().equalsIgnoreCase("sstax") || adobePush.getCtaType().equalsIgnoreCase("sssimplysave"))){

            // Matching ignores case, but the type is written as it was received. For example,
            // "SSGold" yields {"cta":"SSGold"}, and the cta link is not included.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cta", RMFCustomSingleton.getInstance().getAdobePush().getCtaType());
                ctaLink = jsonObject.toString();
                // The push is cleared only after the put succeeds. If the put fails, ctaLink stays
                // null and the push remains pending.
                RMFCustomSingleton.getInstance().setAdobePush(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(adobePush!=null && (adobePush.getCtaType().equalsIgnoreCase("NFO") || adobePush.getCtaType().equalsIgnoreCase("rating"))){
            // For example, "rating" with cta "x" yields {"ctatype":"rating","ctalink":"x"}. Under
            // org.json, putting a null cta removes the key, so only ctatype is left.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ctatype", RMFCustomSingleton.getInstance().getAdobePush().getCtaType());
                jsonObject.put("ctalink", RMFCustomSingleton.getInstance().getAdobePush().getCta());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs even when a put failed, so the partial JSON is sent and the push is
            // cleared.
            ctaLink = jsonObject.toString();
            RMFCustomSingleton.getInstance().setAdobePush(null);
        }


        Response r = new Response();
        // Code 1 is set on every path, including when there is no push and the result is null.
        r.setCode(1);
        r.setResult(ctaLink);
        ((FeatureBinder) binder).onAsyncMethodResult(callback, r, getCallingPageName(), true);
    }

    @Method(args = {
            @Argument(name = "username", type = String.class)
    }, async = true)
    public void setLoggedUserIdAdobe(String username) {
        // Overwrites the stored name directly, with no Neolane registration and no callback.
        PrefUtil.storeLoggedinUserName(((FeatureBinder) binder).getActivity(), username);
    }

    @Method(args = {
    }, async = true, callback = true)
    public void getLoggedUserIdAdobe(String callback) {
        // Reads the name that setLoggedUserIdAdobe or a completed adobeRegisterAdobeCompaign
        // stored, and sends it back with code 1.
        String userName = PrefUtil.getLoggedinUserName(((FeatureBinder) binder).getActivity());

        Response r = new Response();
        r.setCode(1);
        r.setResult(userName);
        ((FeatureBinder) binder).onAsyncMethodResult(callback, r, getCallingPageName(), true);
    }

    @Method(args = {
    }, async = true, callback = true)
    public void clearAdobePref(String callback) {
        // Delegates to PrefUtil.clearAllPref. No reply is sent on callback.
        PrefUtil.clearAllPref(((FeatureBinder) binder).getActivity());
    }

    public void setUserIdentifier(String userName,String callback) {

        Config.setUserIdentifier(userName);
    }

    @Method(args = {
            @Argument(name = "state", type = String.class),
            @Argument(name = "data", type = JsonObject.class)
    }, async = true, callback = true)
    public Response trackAdobeState(String state, JsonObject data, String callback) {
        // Answers by return value rather than through the binder. With null data nothing is
        // tracked and the code is left unset.
        Response res = new Response();
        Map<String, String> mapData = null;
        if(data!=null){
            try{
                mapData = gson.fromJson(data.toString(), type);
                // The raw Map cast lets the string map pass where the Adobe call declares its own
                // map type.
                Analytics.trackState(state, (Map) mapData);
                res.setCode(1);
            }catch(JsonParseException e){
                res.setError(e.getMessage());
                res.setCode(0);
                return res;
            }
        }
        return res;
    }

    /**
     * Works like trackAdobeState but tracks an action. The page argument is named "Action", with a
     * capital A.
     */
    @Method(args = {
            @Argument(name = "Action", type = String.class),
            @Argument(name = "data", type = JsonObject.class)
    }, async = true, callback = true)
    public Response trackAdobeAction(String action, JsonObject data, String callback) {
        Response res = new Response();
        Map<String, String> mapData = null;
        if(data!=null){
            try{
                mapData = gson.fromJson(data.toString(), type);
                Analytics.trackAction(action, (Map) mapData);
                res.setCode(1);
            }catch(JsonParseException e){
                res.setError(e.getMessage());
                res.setCode(0);
                return res;
            }
        }
        return res;
    }

    @Method(args = {
            @Argument(name = "state", type = String.class),
            @Argument(name = "data", type = JsonObject.class)
    }, async = true, callback = true)
    public Response forceUpgrade(String state, JsonObject data, String callback) {

        // Ignores every argument and returns an empty Response with no code set.
        return new Response();
    }

    @Method(args = {
            @Argument(name = "state", type = String.class),
            @Argument(name = "data", type = JsonObject.class)
    }, async = true, callback = true)
    public Response firebase(String state, JsonObject data, String callback) {

        Response res = new Response();
        Map<String, String> mapData = null;
        // The instance is fetched from the current activity on every call and stored in the shared
        // field.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(((FeatureBinder)binder).getActivity());
        Bundle bundle = new Bundle();
        if(data!=null){

            try{
                mapData = gson.fromJson(data.toString(), type);
                // An empty object logs no event but still returns code 1. Keys that are not named
                // below are dropped.
                if(mapData!=null && mapData.size()>0){
                    // appname, platform, channel and subsection1 are always put, null when absent or
                    // JSON null. The keys below are copied only when present, non-null and non-empty.
                    bundle.putString("appname", mapData.get("appname"));
                    bundle.putString("platform", mapData.get("platform"));
                    bundle.putString("channel", mapData.get("channel"));
                    bundle.putString("subsection1", mapData.get("subsection1"));
                    if(mapData.containsKey("pagename") && mapData.get("pagename")!=null && !mapData.get("pagename").toString().isEmpty()){
                        bundle.putString("pagename", mapData.get("pagename").toString());
                    }
                    if(mapData.containsKey("username") && mapData.get("username")!=null && !mapData.get("username").toString().isEmpty()){
                        bundle.putString("username", mapData.get("username").toString());
                    }
                    if(mapData.containsKey("subsection2") && mapData.get("subsection2")!=null && !mapData.get("subsection2").toString().isEmpty()){
                        bundle.putString("subsection2", mapData.get("subsection2").toString());
                    }
                    if(mapData.containsKey("linkname") && mapData.get("linkname")!=null && !mapData.get("linkname").toString().isEmpty()){
                        bundle.putString("linkname", mapData.get("linkname").toString());
                    }
                    if(mapData.containsKey("pan") && mapData.get("pan")!=null && !mapData.get("pan").toString().isEmpty()){
                        bundle.putString("pan", mapData.get("pan").toString());
                    }
                    if(mapData.containsKey("loginid") && mapData.get("loginid")!=null && !mapData.get("loginid").toString().isEmpty()){
                        bundle.putString("loginid", mapData.get("loginid").toString());
                    }
                    if(mapData.containsKey("folioNumber") && mapData.get("folioNumber")!=null && !mapData.get("folioNumber").toString().isEmpty()){
                        bundle.putString("folioNumber", mapData.get("folioNumber").toString());
                    }
                    if(mapData.containsKey("name") && mapData.get("name")!=null && !mapData.get("name").toString().isEmpty()){
                        bundle.putString("name", mapData.get("name").toString());
                    }

                    if(mapData.containsKey("mobile") && mapData.get("mobile")!=null && !mapData.get("mobile").toString().isEmpty()){
                        bundle.putString("mobile", mapData.get("mobile").toString());
                    }
                    if(mapData.containsKey("folio") && mapData.get("folio")!=null && !mapData.get("folio").toString().isEmpty()){
                        bundle.putString("folio", mapData.get("folio").toString());
                    }
                    if(mapData.containsKey("dob") && mapData.get("dob")!=null && !mapData.get("dob").toString().isEmpty()){
                        bundle.putString("dob", mapData.get("dob").toString());
                    }
                    if(mapData.containsKey("retirementAge") && mapData.get("retirementAge")!=null && !mapData.get("retirementAge").toString().isEmpty()){
                        bundle.putString("retirementAge", mapData.get("retirementAge").toString());
                    }
                    if(mapData.containsKey("yearsToRetire") && mapData.get("yearsToRetire")!=null && !mapData.get("yearsToRetire").toString().isEmpty()){
                        bundle.putString("yearsToRetire", mapData.get("yearsToRetire").toString());
                    }
                    if(mapData.containsKey("monthlyExpens") && mapData.get("monthlyExpens")!=null && !mapData.get("monthlyExpens").toString().isEmpty()){
                        bundle.putString("monthlyExpens", mapData.get("monthlyExpens").toString());
                    }
                    if(mapData.containsKey("expectedInflationRate") && mapData.get("expectedInflationRate")!=null && !mapData.get("expectedInflationRate").toString().isEmpty()){
                        bundle.putString("expectedInflationRate", mapData.get("expectedInflationRate").toString());
                    }
                    // Every event logged here carries content_type "image". For example,
                    // {"appname":"A","pan":""} logs appname A, null platform, channel and
                    // subsection1, no pan, and content_type image.
                    bundle.putString("content_type", "image");

                    mFirebaseAnalytics.logEvent(state, bundle);
                    // Analytics collection is switched on after each event is logged.
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);



                }
                res.setCode(1);
            }catch(JsonParseException e){
                res.setError(e.getMessage());
                res.setCode(0);
                return res;
            }
        }
        return res;
    }



    /**
     * Logs a Facebook app event named by state. Every entry with a non-empty key and a non-null
     * value is copied as a string parameter.
     */
    @Method(args = {
            @Argument(name = "state", type = String.class),
            @Argument(name = "data", type = JsonObject.class)
    }, async = true, callback = true)
    public Response facebooklogs(String state, JsonObject data, String callback) {

        Response res = new Response();
        Map<String, String> mapData = null;
        // A new logger is created from the current activity on each call.
        AppEventsLogger logger = AppEventsLogger.newLogger(((FeatureBinder)binder).getActivity());
        if(data!=null){

            try{
                mapData = gson.fromJson(data.toString(), type);
                // An empty object logs nothing but still returns code 1. state becomes the event
                // name.
                if(mapData!=null && mapData.size()>0){

                    Bundle params = new Bundle();
                    for (String key : mapData.keySet()) {
                        if(!TextUtils.isEmpty(key) && mapData.get(key)!=null){
                            params.putString(key, mapData.get(key));
                        }
                    }
                    logger.logEvent(state, params);
                }
                res.setCode(1);
            }catch(JsonParseException e){
                res.setError(e.getMessage());
                res.setCode(0);
                return res;
            }
        }
        return res;
    }




    /**
     * Logs a Facebook purchase in INR, with all non-null entries, including amount, also sent as
     * parameters.
     */
    @Method(args = {
            @Argument(name = "state", type = String.class),
            @Argument(name = "data", type = JsonObject.class)
    }, async = true, callback = true)
    public Response facebooktransactionlogs(String state, JsonObject data, String callback) {

        Response res = new Response();
        Map<String, String> mapData = null;
        AppEventsLogger logger = AppEventsLogger.newLogger(((FeatureBinder)binder).getActivity());
        if(data!=null){

            try{
                mapData = gson.fromJson(data.toString(), type);
                if(mapData!=null && mapData.size()>0){

                    Bundle params = new Bundle();
                    for (String key : mapData.keySet()) {
                        if(!TextUtils.isEmpty(key) && mapData.get(key)!=null){
                            params.putString(key, mapData.get(key));
                        }
                    }


                    // amount goes through Double.valueOf, so it must be decimal text. For example,
                    // "2500.5" becomes BigDecimal 2500.5. A missing, null or empty amount logs a 0.0
                    // purchase.
                    if(mapData.containsKey("amount") && mapData.get("amount")!=null && !mapData.get("amount").toString().isEmpty()){
                        // The number goes through a double before becoming a BigDecimal.
                        BigDecimal amount = BigDecimal.valueOf(Double.valueOf(mapData.get("amount").toString()));
                        logger.logPurchase(amount, Currency.getInstance("INR"), params);
                    }else{
                        BigDecimal amount = BigDecimal.valueOf(0.0);
                        logger.logPurchase(amount, Currency.getInstance("INR"), params);
                    }
                }
                // Code 1 also covers an empty object, in which case no purchase is logged.
                res.setCode(1);
            }catch(JsonParseException e){
                res.setError(e.getMessage());
                res.setCode(0);
                return res;
            }
        }
        return res;
    }

    @Method(args = {
            @Argument(name = "state", type = String.class),
            @Argument(name = "data", type = JsonObject.class)
    }, async = true, callback = true)
    public Response trackFBInitiateTransacton(String state, JsonObject data, String callback) {

        Response res = new Response();
        Map<String, String> mapData = null;
        AppEventsLogger logger = AppEventsLogger.newLogger(((FeatureBinder)binder).getActivity());
        if(data!=null){
            try{
                mapData = gson.fromJson(data.toString(), type);
                if(mapData!=null && mapData.size()>0){

                    Bundle params = new Bundle();

                    // The text uses the map's toString form, so {"amount":"500"} becomes
                    // "{amount=500}".
                    params.putString("fb_content", mapData.toString());
                    params.putString("fb_content_id", "LFGPG");
                    params.putString("fb_content_type", "product");
                    // Item count and payment-info flag are fixed integers of 1. The currency is
                    // fixed as INR.
                    params.putInt("fb_num_items", 1);
                    params.putInt("fb_payment_info_available", 1);
                    params.putString("fb_currency", "INR");
                    if(mapData.containsKey("amount") && mapData.get("amount")!=null && !TextUtils.isEmpty(mapData.get("amount").toString())){
                        // The event value comes from amount, and 0.0 is used when amount is
                        // missing, null or empty.
                        logger.logEvent("fb_mobile_initiated_checkout", Double.valueOf(mapData.get("amount").toString()), params);
                    }else{
                        logger.logEvent("fb_mobile_initiated_checkout", 0.0, params);
                    }
                }
                res.setCode(1);
            }catch(JsonParseException e){
                res.setError(e.getMessage());
                res.setCode(0);
                return res;
            }
        }
        return res;
    }


    @Method(args = {
            @Argument(name = "state", type = String.class),
            @Argument(name = "data", type = JsonObject.class)
    }, async = true, callback = true)
    public Response firebaseTransaction(String state, JsonObject data, String callback) {

        Response res = new Response();
        Map<String, String> mapData = null;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(((FeatureBinder)binder).getActivity());
        Bundle bundle = new Bundle();
        if(data!=null){

            try{
                mapData = gson.fromJson(data.toString(), type);
                if(mapData!=null && mapData.size()>0){

                    for (String key : mapData.keySet()) {
                        // The key "amount", in any case, becomes the double "value", so "1000"
                        // becomes 1000.0. All other keys stay strings; JSON null values are left out.
                        if(mapData.get(key)==null){
                            continue;
                        }
                        if(key.equalsIgnoreCase("amount")){
                            bundle.putDouble("value", Double.valueOf(mapData.get(key)));
                        }else{
                            bundle.putString(key, mapData.get(key));
                        }
                    }
                    // Written after the loop, so it replaces any "currency" key that came in with
                    // the data.
                    bundle.putString("currency","INR");
                    // Any state other than "transaction_failed", in any case, is logged as
                    // ecommerce_purchase. For example, "paid" logs ecommerce_purchase, while
                    // "TRANSACTION_FAILED" is logged under that name exactly as given.
                    mFirebaseAnalytics.logEvent(!state.equalsIgnoreCase("transaction_failed")? "ecommerce_purchase" : state, bundle);
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                }
                res.setCode(1);
            }catch(JsonParseException e){
                Log.e("Exception", e.toString());
                res.setError(e.getMessage());
                res.setCode(0);
                return res;
            }
        }
        return res;
    }

    /**
     * Returns Branch's latest referring params when they are non-empty. Otherwise it starts a
     * Branch session, and that session's callback answers the page.
     */
    @Method(args = {
            @Argument(name = "state", type = String.class),
            @Argument(name = "data", type = JsonObject.class)
    }, async = true, callback = true)
    public Response getBranchDeepLinkData(String state, JsonObject data, final String callback) {
        // Final so the session listener can fill it in later.
        final Response res = new Response();
        JSONObject latestParams = Branch.getInstance().getLatestReferringParams();
        if(latestParams.length() == 0){
            // Branch starts a session on the main thread (this method runs off it).
            ((FeatureBinder) binder).getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
                        @Override
                        public void onInitFinished(JSONObject referringParams, BranchError error) {
                            if (error == null) {
                                // On error the result stays unset, and the page still receives the
                                // empty Response below.
                                res.setResult(referringParams.toString());
                            }else{
                                Log.e("Branch SDK", "Error Initialising" + error.getMessage());
                            }
                            ((FeatureBinder) binder).onAsyncMethodResult(callback, res, getCallingPageName(), false);
                        }
                    });
                }
            });
            // No Response is returned here, because the reply is sent from the session listener.
            return null;
        }else{
            // Non-empty cached params are returned directly, without starting a session.
            res.setResult(latestParams.toString());
        }
        return res;
    }

    @Method(args = {
            @Argument(name = "state", type = String.class),
            @Argument(name = "data", type = String.class)},
            async = true)
    public void logData(String title, String data) {
        Log.e(title, "Data::" + data);
    }

}
