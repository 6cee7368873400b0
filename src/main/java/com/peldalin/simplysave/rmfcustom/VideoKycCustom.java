/*
 * Connects a page-side caller to an external KYC app through three callable methods of a
 * BaseFeature registered under NAME. getVideoKyc starts that app's registration activity with a
 * request token. checkAppIsPresentOrNot reports whether the app's package is installed.
 * getKycCallBack hands back the KYC bucket kept on the application singleton. Results never come
 * back as return values; each goes through the binder's onAsyncMethodResult, keyed by the caller's
 * callbackId. The bucket is shared state that getKycCallBack reads and then sets to null, so one
 * stored outcome answers one call.
 */
package com.peldalin.simplysave.rmfcustom;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quadaza.mowbly.android.feature.Argument;
import com.quadaza.mowbly.android.feature.FeatureBinder;
import com.quadaza.mowbly.android.feature.Method;
import com.quadaza.mowbly.feature.BaseFeature;
import com.quadaza.mowbly.feature.Response;
import com.peldalin.simplysave.SimplySaveCustomEnterpriseMowbly;
import com.peldalin.simplysave.rmfcustom.model.KycBucket;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoKycCustom extends BaseFeature {

    public static final String NAME = "getVideoKyc";

    public VideoKycCustom() {
        super(NAME);
    }

    @Method(args = {@Argument(
            name = "RequestTokenResult",
            type = String.class)},
            async = true,
            callback = true
    )
    public void getVideoKyc(String requestTokenResult, String callbackId) {

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // CLEAR_TASK only takes effect together with NEW_TASK; together they discard any task
            // the target activity already has, so registration opens fresh.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(new ComponentName("com.karvyservices.krisp",
                    "com.karvyservices.krisp.Kyc_Registration"));
            // The token is passed under the extra "key". A started app answers through
            // getKycCallBack; a launch failure, such as the app not being installed, answers the
            // callback with code 0 and the error.
            intent.putExtra("key", requestTokenResult);
            ((FeatureBinder) binder).getActivity().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Response response = new Response();
            response.setCode(0);
            response.setError(e.getMessage());
            ((FeatureBinder) binder).onAsyncMethodResult(callbackId, response, getCallingPageName(), false);
        }

    }

    @Method( async = true,callback = true)
    public void checkAppIsPresentOrNot(String callbackId){


        try {
            // Both outcomes answer with code 1 and differ only in the result text, "found" or "not
            // found", so a caller must test the result rather than the code.
            if(isPackageInstalled("com.karvyservices.krisp",((FeatureBinder) binder).getActivity().getPackageManager())){
                Response response = new Response();
                response.setCode(1);
                response.setResult("found");
              ((FeatureBinder) binder).onAsyncMethodResult(callbackId, response,
                      getCallingPageName(), true);
            }else {
                Response response = new Response();
                response.setCode(1);
                response.setResult("not found");
                ((FeatureBinder) binder).onAsyncMethodResult(callbackId, response,
                        getCallingPageName(), true);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo with no flags throws NameNotFoundException for a package the manager does not
     * know. Only that exception becomes false; any other exception reaches the caller's catch.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    @Method(args = {@Argument(
            name = "text",
            type = String.class)
    },
            async = true,
            callback = true
    )
    private JSONObject getChatStartJSON(String msgId,
                                        String text,
                                        String userName,
                                        String earnedPercentage,
                                        String registeredAmount,
                                        String amount,
                                        String bank_id,
                                        String bank_name) {
        // Builds one object with three nested parts. A null argument leaves its key out, because
        // JSONObject.put drops null values. For example, with userName "A" and every other
        // argument null, the result is Payload {"username":"A"}, AddlPayload {} and DataInput
        // {"CustomerName":"A"}.
        JSONObject mainJSONObject = new JSONObject();
        try{
            JSONObject payload = new JSONObject();
            payload.put("username", userName);
            payload.put("Amount", amount);
            payload.put("BankId", bank_id);
            payload.put("BankName", bank_name);

            JSONObject addlPayload = new JSONObject();
            addlPayload.put("MessageID", msgId);

            JSONObject dataInput = new JSONObject();
            dataInput.put("CustomerName", userName);
            dataInput.put("SSRegisteredAmt", registeredAmount);
            dataInput.put("EarnedPercentage", earnedPercentage);

            mainJSONObject.put("Payload", payload);
            mainJSONObject.put("AddlPayload", addlPayload);
            mainJSONObject.put("DataInput", dataInput);

        }catch (JSONException e) {
            // put throws only for a null key or a non-finite number, which these constant keys and
            // string values cannot give, so mainJSONObject is returned in every case.
            e.printStackTrace();
        }

        return mainJSONObject;
    }

    @Method(args = {}, async = true, callback = true)
    public void getKycCallBack(String callbackId) {

        KycBucket kycBucket=SimplySaveCustomEnterpriseMowbly.getInstance().getKycBucket();
        String resultData=null;
        // With no bucket, resultData stays null. The try block runs only with a bucket, and the
        // response below is sent in both cases.
        if(kycBucket != null)
        try{
            // A null getter value leaves its key out, so a bucket with only status "S" set yields
            // {"status":"S"}.
            JSONObject object=new JSONObject();
            object.put("reason",SimplySaveCustomEnterpriseMowbly.getInstance().getKycBucket().getReason());
            object.put("status",SimplySaveCustomEnterpriseMowbly.getInstance().getKycBucket().getKycStatus());
            object.put("bucketid",SimplySaveCustomEnterpriseMowbly.getInstance().getKycBucket().getBucketId());
            resultData=object.toString();
            // Cleared only after resultData is built, so a second call before a new bucket is
            // stored answers with a null result.
            SimplySaveCustomEnterpriseMowbly.getInstance().setKycBucket(null);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
            // Code 1 goes out whether or not a bucket existed; a caller tells the cases apart by a
            // null versus a JSON-string result.
            Response response = new Response();
            response.setCode(1);
            response.setResult(resultData);
            ((FeatureBinder) binder).onAsyncMethodResult(callbackId, response,
                    getCallingPageName(), true);
    }


}
