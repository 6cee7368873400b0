package com.torvenor.in.esign2sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Hosts the signing page. Torvenor starts it with the extras EMAIL_ID, DOCUMENT_ID, BASE_URL, MODE,
 * ENV, AUTH_MODE and the optional LOGO, AADHAAR_ID and VIRTUAL_ID. The page is loaded from BASE_URL
 * with the document, signer, modes, environment and logo as query parameters, and talks back
 * through the three JavaScript interfaces registered here. Its esign event ends the activity:
 * status "success" with result code 1, any other status with RESULT_FAILURE, both carrying the
 * MESSAGE and DOCUMENT_ID extras that Torvenor.onActivityResult reads.
 */
public class TorvenorEsignActivity extends AppCompatActivity implements
        TorvenorEsign2Interface.Esign2Listener,
        TorvenorStateChangeInterface.StateChangeInterfaceListener,
        TorvenorRedirectionInterface.RedirectToUrlListener,
        TorvenorBottomSheetDialogFragment.BottomSheetListener {

    static final int RESULT_SUCCESS = 1;
    static final int RESULT_FAILURE = 2;
    static final String BOTTOM_SHEET_TAG = "TorvenorBottomSheet";
    private static final String TAG = "TorvenorEsignActivity";
    private static final String[] PAGE_PARAMETERS = {"DOCUMENT_ID", "EMAIL_ID", "MODE", "ENV", "AUTH_MODE", "LOGO"};

    WebView webView;
    private String documentId;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        documentId = intent.getStringExtra("DOCUMENT_ID");

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        TorvenorEsign2Interface esign2Interface = new TorvenorEsign2Interface(this);
        esign2Interface.setEsign2Listener(this);
        webView.addJavascriptInterface(esign2Interface, "TorvenorEsign2Interface");
        TorvenorStateChangeInterface stateChangeInterface = new TorvenorStateChangeInterface(this);
        stateChangeInterface.setStateChangeInterfaceListener(this);
        webView.addJavascriptInterface(stateChangeInterface, "TorvenorStateChangeInterface");
        TorvenorRedirectionInterface redirectionInterface = new TorvenorRedirectionInterface(this);
        redirectionInterface.setRedirectionToUrlListener(this);
        webView.addJavascriptInterface(redirectionInterface, "TorvenorRedirectionInterface");
        setContentView(webView);

        Uri.Builder url = Uri.parse(intent.getStringExtra("BASE_URL")).buildUpon();
        for (String key : PAGE_PARAMETERS) {
            if (intent.getStringExtra(key) != null) {
                url.appendQueryParameter(key.toLowerCase(Locale.ROOT), intent.getStringExtra(key));
            }
        }
        webView.loadUrl(url.build().toString());
    }

    /**
     * Page script calls the interfaces on a WebView thread, so everything that touches the views
     * or the result runs on the UI thread.
     */
    @Override
    public void onEsignEvent(String requestId, String message, String url, final String status, String tag, String additional_details) {
        final Intent result = new Intent();
        result.putExtra("MESSAGE", message);
        result.putExtra("DOCUMENT_ID", documentId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult("success".equalsIgnoreCase(status) ? RESULT_SUCCESS : RESULT_FAILURE, result);
                finish();
            }
        });
    }

    @Override
    public void onStateChange(String state) {
        Log.d(TAG, "state: " + state);
    }

    @Override
    public void onRedirectionRequestReceived(final String url, String extraParams) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Unless the page says the Aadhaar step is already done, the sheet asks for the Aadhaar ID
     * when one was configured and for the virtual ID otherwise, prefilled with the configured value.
     */
    @Override
    public void setAadhaarAvailability(String alreadyDone, final String message) {
        if ("true".equalsIgnoreCase(alreadyDone)) {
            return;
        }
        final String aadhaarId = getIntent().getStringExtra("AADHAAR_ID");
        final String virtualId = getIntent().getStringExtra("VIRTUAL_ID");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TorvenorBottomSheetDialogFragment sheet = aadhaarId != null
                        ? TorvenorBottomSheetDialogFragment.getInstance(aadhaarId, message, "aadhaarId")
                        : TorvenorBottomSheetDialogFragment.getInstance(virtualId, message, "virtualId");
                sheet.setListener(TorvenorEsignActivity.this);
                sheet.show(getSupportFragmentManager(), BOTTOM_SHEET_TAG);
            }
        });
    }

    @Override
    public void onGenerateVidClick() {
        webView.evaluateJavascript("onGenerateVidClick()", null);
    }

    @Override
    public void onProceedClick(String text) {
        webView.evaluateJavascript("onProceedClick(" + JSONObject.quote(text) + ")", null);
    }

    @Override
    public void onBottomSheetCollapsed() {
        webView.evaluateJavascript("onBottomSheetCollapsed()", null);
    }
}
