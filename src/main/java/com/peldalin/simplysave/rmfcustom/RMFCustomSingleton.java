/*
 * Holds one process-wide instance that carries the pending AdobePush and an AdobeDeepLinkParameter
 * between components. getInstance creates the instance lazily.
 */
package com.peldalin.simplysave.rmfcustom;

import com.peldalin.simplysave.rmfcustom.model.AdobeDeepLinkParameter;
import com.peldalin.simplysave.rmfcustom.model.AdobePush;

public class RMFCustomSingleton {
    private static RMFCustomSingleton mInstance = null;
    private static Object lock = new Object();
    private AdobeDeepLinkParameter adobeDeepLinkParameter;
    private AdobePush adobePush;
    private RMFCustomSingleton(){

    }

    public static RMFCustomSingleton getInstance(){
        // Every call takes the lock, so concurrent first callers still create exactly one
        // instance.
        synchronized (lock){
            if(mInstance == null){
                mInstance  = new RMFCustomSingleton();
            }
            return mInstance;
        }
    }

    public AdobePush getAdobePush() {
        return adobePush;
    }

    /**
     * getCTAlink passes null here once it has read the push, so each push is handed out once.
     */
    public void setAdobePush(AdobePush adobePush) {
        this.adobePush = adobePush;
    }

    public AdobeDeepLinkParameter getAdobeDeepLinkParameter() {
        return adobeDeepLinkParameter;
    }

    public void setAdobeDeepLinkParameter(AdobeDeepLinkParameter adobeDeepLinkParameter){
        this.adobeDeepLinkParameter = adobeDeepLinkParameter;
    }

}
