/*
 * Bridge for a WebView's JavaScript: its two @JavascriptInterface methods pass page calls, with
 * their string arguments unchanged, to one RedirectToUrlListener.
 */
package com.torvenor.in.esign2sdk;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class TorvenorRedirectionInterface {
    Context mContext;
    RedirectToUrlListener listener;

    // Instantiate the interface and set the context
    TorvenorRedirectionInterface(Context c) {
        mContext = c;
    }

    public void setRedirectionToUrlListener(RedirectToUrlListener listener) {
        this.listener = listener;
    }

    /**
     * This can be called form java script
     */
    @JavascriptInterface
    public void redirectToUrl(String url, String extraParams) {
        // listener is used without a null check, so setRedirectionToUrlListener must be called
        // before the page calls either method; WebView runs these methods on a background thread.
        listener.onRedirectionRequestReceived(url, extraParams);
    }

    @JavascriptInterface
    public void aadhaarAvailability(String alreadyDone, String message) {
        listener.setAadhaarAvailability(alreadyDone, message);
    }

    public interface RedirectToUrlListener {
        void onRedirectionRequestReceived(String url, String extraParams);

        void setAadhaarAvailability(String alreadyDone, String message);
    }
}
