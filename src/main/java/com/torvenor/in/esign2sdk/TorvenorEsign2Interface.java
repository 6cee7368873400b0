/*
 * Bridge for page JavaScript: once an instance is added to a WebView, sendEsignEvent forwards its
 * six strings unchanged to the listener. A listener must be set before the page calls it.
 */
package com.torvenor.in.esign2sdk;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class TorvenorEsign2Interface {

    Context mContext;
    Esign2Listener listener;

    public interface Esign2Listener {
        void onEsignEvent(String requestId, String message, String url, String status, String tag, String additional_details);
    }

    TorvenorEsign2Interface(Context c) {
        mContext = c;
    }

    public void setEsign2Listener(Esign2Listener listener) {
        this.listener = listener;
    }

    /**
     * Only this method carries the annotation, so it alone is callable from the page. Such calls
     * arrive on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public void sendEsignEvent(String requestId, String message, String url, String status, String tag, String additional_details) {
        listener.onEsignEvent(requestId, message, url, status, tag, additional_details);
    }
}
