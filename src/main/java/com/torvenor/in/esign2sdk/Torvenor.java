/*
 * Runs one eSign flow for a host activity, in the order init then esign. init checks the config's
 * environment, picks the base URL and stores the settings; esign records the document and signer
 * and adds this fragment to the activity, whose onCreate starts the signing activity with those
 * values as extras. onActivityResult turns the result into a call to onSigningSuccess or
 * onSigningFailure on the host and then removes the fragment. A separate path asks for phone-state
 * permission and reads the device ID once it is granted.
 */
package com.torvenor.in.esign2sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Fragment added to the caller's activity. It launches TorvenorEsignActivity and passes the result
 * back to public methods on that activity through reflection.
 */
public final class Torvenor extends Fragment {
    private Activity activity;
    /**
     * Null after reset and true after init; esign accepts only true, so a reset without a new init
     * blocks it.
     */
    private Boolean initiated;
    private String emailId;
    private String documentId;
    private String logo;
    /**
     * Runtime class name of the host activity, taken in onActivityResult; both reflective
     * callbacks look up their method on this class.
     */
    private String callerClassName;
    private TorvenorEnvironment torvenorEnvironment;
    private TorvenorServiceMode torvenorServiceMode;
    private TorvenorAuthMode torvenorAuthMode;
    /**
     * reset leaves this and the three mode fields alone; onCreate reads them as init last stored
     * them.
     */
    private String baseUrl;
    private String aadhaarId;
    private String virtualId;
    static private WebView webView;
    /**
     * Requested together by checkImeiPermissions under request code 1100.
     */
    String[] phoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};

    public Torvenor() {

    }

    /**
     * reset runs first, so a failed init leaves the fragment uninitialised. STAGE or SANDBOX
     * selects the ext host and PRODUCTION the app host; null or any other value throws
     * INVALID_INPUT before any setting is stored.
     */
    public final void init(Activity activity, TorvenorConfig config) throws Exception {
        reset();

        if (config.getEnvironment() == null || (
                !config.getEnvironment().equals(TorvenorEnvironment.STAGE)
                        && !config.getEnvironment().equals(TorvenorEnvironment.SANDBOX)
        )) {
            if (config.getEnvironment() != null && config.getEnvironment().equals(TorvenorEnvironment.PRODUCTION)) {
                baseUrl = "https://app.signing.example";
            } else {
                throw new TorvenorException(TorvenorException.TorvenorSdkErrorCode.INVALID_INPUT, "Invalid value for Torvenor environmet");
            }
        } else {
            baseUrl = "https://ext.signing.example";
        }

        torvenorServiceMode = config.getServiceMode();
        torvenorEnvironment = config.getEnvironment();
        torvenorAuthMode = config.getAuthMode();
        logo = config.getLogo();
        aadhaarId = config.getAadhaarId();
        virtualId = config.getVirtualId();
        initiated = true;
        this.activity = activity;
    }

    public void reset() {
        // initiated ends as null, not false; esign treats both as not initialised.
        initiated = false;
        this.documentId = null;
        this.logo = null;
        this.emailId = null;
        this.initiated = null;
        this.activity = null;
        this.aadhaarId = null;
        this.virtualId = null;
    }

    /**
     * Throws INIT_NOT_CALLED unless init succeeded since the last reset. Adding the fragment is
     * what starts the flow: the commit leads to onCreate, which launches the signing activity.
     */
    public final void esign(String documentID, String insigner) throws Exception {
        if (initiated == null || !initiated) {
            throw new TorvenorException(TorvenorException.TorvenorSdkErrorCode.INIT_NOT_CALLED);
        }

        this.documentId = documentID;
        this.emailId = insigner;

        this.activity.getFragmentManager().beginTransaction().add(this, null).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept, with the values set by init and esign, when the activity is rebuilt (e.g. turned):
        // the system does not create it again through the empty constructor nor run onCreate again.
        setRetainInstance(true);
        // The three mode values are turned into strings with toString, so they must be non-null;
        // TorvenorConfig gives them defaults.
        Intent intent = new Intent(this.getActivity(), TorvenorEsignActivity.class);
        intent.putExtra("EMAIL_ID", this.emailId);
        intent.putExtra("DOCUMENT_ID", this.documentId);
        intent.putExtra("BASE_URL", baseUrl);
        intent.putExtra("MODE", this.torvenorServiceMode.toString());
        intent.putExtra("ENV", this.torvenorEnvironment.toString());
        intent.putExtra("AUTH_MODE", this.torvenorAuthMode.toString());

        if (logo != null) {
            intent.putExtra("LOGO", this.logo);
        }

        if (aadhaarId != null) {
            intent.putExtra("AADHAAR_ID", this.aadhaarId);
        }

        if (virtualId != null) {
            intent.putExtra("VIRTUAL_ID", this.virtualId);
        }

        // Request code 1 is not checked when the result arrives, so any result delivered to this
        // fragment is handled as the signing result.
        startActivityForResult(intent, 1);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host is read again from the fragment at result time, and its class name drives the
        // reflective callbacks below.
        activity = this.getActivity();
        callerClassName = activity.getClass().getName();
        String id = null;
        String status = null;

        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                status = extras.getString("MESSAGE");
                id = extras.getString("DOCUMENT_ID");
            }

        }
        // Only RESULT_SUCCESS counts as success. Every other code, including a cancelled result,
        // goes to onSignFailure.
        if (resultCode == TorvenorEsignActivity.RESULT_SUCCESS) {
            onSignSuccess(id, status);
        } else {

            // Without a message from the signing activity, a JSON status is built with an empty
            // txn_id and a last_state of starting_torvenor.
            if (status == null) {

                try {
                    JSONObject res = new JSONObject();
                    res.put("txn_id", "");
                    res.put("torvenor_doc_id", id);
                    JSONObject lastState = new JSONObject();
                    lastState.put("screen", "starting_torvenor");
                    lastState.put("state_code", "starting_torvenor");
                    res.put("last_state", lastState);
                    status = res.toString();
                } catch (Exception e) {

                }
            }

            // The result code is passed through unchanged.
            onSignFailure(id, resultCode, status);


        }

        try {
            // The fragment removes itself after the callback has run; if the commit throws, a
            // toast tells the user to press back instead.
            activity.getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            Toast.makeText(this.activity,
                    "Press back to go to original screen.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds a public onSigningSuccess(String, String) on the host's class with getMethod, which
     * also finds inherited public methods, and invokes it on the host with the id and status. A
     * missing method and an exception thrown by the method each end in their own toast, never in
     * an exception to the caller.
     */
    public void onSignSuccess(String id, String status) {
        Class[] params = new Class[2];
        params[0] = String.class;
        params[1] = String.class;

        Object[] vals = new Object[2];
        vals[0] = id;
        vals[1] = status;
        Method meth = null;

        try {

            Class callerClass = Class.forName(callerClassName);
            meth = callerClass.getMethod("onSigningSuccess", params);
            try {
                meth.invoke(this.activity, vals);

            } catch (Exception e) {

                Toast.makeText(this.activity,
                        "function onSigningSuccess is throwing error.",
                        Toast.LENGTH_SHORT).show();


            }

        } catch (Exception e) {
            Toast.makeText(this.activity,
                    "function onSigningSuccess not found",
                    Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Same reflective call for onSigningFailure(String, int, String); because the parameter type
     * is int.class, the host must declare a primitive int, and invoke unboxes the code from the
     * argument array.
     */
    public void onSignFailure(String id, int code, String message) {
        Class[] params = new Class[3];

        params[0] = String.class;
        params[1] = int.class;
        params[2] = String.class;

        Object[] vals = new Object[3];
        vals[0] = id;
        vals[1] = code;
        vals[2] = message;

        Method meth = null;
        try {

            Class callerClass = Class.forName(callerClassName);
            meth = callerClass.getMethod("onSigningFailure", params);
            try {
                meth.invoke(this.activity, vals);

            } catch (Exception e) {

                Toast.makeText(this.activity,
                        "function onSigningFailure is throwing error.",
                        Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            Toast.makeText(this.activity,
                    "function onSigningFailure not found",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the device ID only when READ_PHONE_STATE is already granted at call time; otherwise
     * a permission request is started and this call returns the empty string. The activity passed
     * in replaces the stored one.
     */
    public String getTorvenorDeviceIdentifier(Activity activity) {
        this.activity = activity;
        String torvenorDeviceId = "";
        if (checkImeiPermissions()) {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                if (telephonyManager != null) {
                    torvenorDeviceId = telephonyManager.getDeviceId();
                }
            }
        }
        return torvenorDeviceId;
    }

    /**
     * If any listed permission is missing, the whole array is requested under code 1100; the
     * method returns true in every case, so the caller relies on its own permission check.
     */
    private boolean checkImeiPermissions() {
        for (String permission : phoneStatePermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.
                    PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, phoneStatePermissions, 1100);
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; on a grant the identifier is read again with the
        // stored activity.
        if (requestCode == 1100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getTorvenorDeviceIdentifier(activity);
        }
    }
}
