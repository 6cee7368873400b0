package com.torvenor.in.esign2sdk;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * This class is the callback hook class when ever the state Change is happening at our SDK , this is used to immediately transfer the state change request
 */
public class TorvenorStateChangeInterface {

    StateChangeInterfaceListener listener;

    Context context;

    public TorvenorStateChangeInterface(Context context) {
        this.context = context;
    }

    public void setStateChangeInterfaceListener(StateChangeInterfaceListener listener) {
        this.listener = listener;
    }

    /**
     * This can be called form java script
     */
    @JavascriptInterface
    public void sendCurrentState(String state) {
        // JavaScript interface methods run on a WebView background thread, not the main thread.
        // The listener must be set before the page calls this.
        this.listener.onStateChange(state);
    }

    public interface StateChangeInterfaceListener {
        void onStateChange(String state);
    }
}
