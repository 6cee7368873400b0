package com.peldalin.simplysave.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.neolane.android.v1.Neolane;
import com.neolane.android.v1.NeolaneAsyncRunner;
import com.neolane.android.v1.NeolaneException;
import com.peldalin.simplysave.rmfcustom.util.Constants;

/**
 * Reports Adobe Campaign (Neolane) push receipts and opens, and registers the device token of a
 * user.
 */
public class NeolaneUtil {

    private static final String TAG = "NeolaneUtil";

    /** Reports the opening of a push whose bundle carries "_mId" and "_dId". */
    public static void notifyOpening(Bundle bundle) {
        try {
            Neolane.getInstance().notifyOpening(bundle.getString(Constants.ADOBE_PUSH_MESSAGEID),
                    bundle.getString(Constants.ADOBE_PUSH_DELIVERYID));
        } catch (NeolaneException e) {
            Log.e(TAG, "notifyOpening: " + e.getMessage());
        }
    }

    /** Reports the receipt of a push. */
    public static void notifyReceive(String messageId, String deliveryId) {
        try {
            Neolane.getInstance().notifyReceive(messageId, deliveryId);
        } catch (NeolaneException e) {
            Log.e(TAG, "notifyReceive: " + e.getMessage());
        }
    }

    /** Registers the token for the user key off the calling thread; the listener gets the outcome. */
    public static void asyncRegisterInNeolane(String token, String userKey, Context context,
                                              NeolaneAsyncRunner.RequestListener listener) {
        new NeolaneAsyncRunner(Neolane.getInstance()).registerDevice(token, userKey, context, listener, null);
    }
}
