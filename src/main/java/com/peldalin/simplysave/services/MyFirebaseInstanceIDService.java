package com.peldalin.simplysave.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.neolane.android.v1.NeolaneAsyncRunner;
import com.neolane.android.v1.NeolaneException;
import com.peldalin.simplysave.rmfcustom.util.PrefUtil;
import com.peldalin.simplysave.util.NeolaneUtil;

import java.io.IOException;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated. This may occur if the security
     * of the previous token had been compromised. Note that this is called
     * when the InstanceID token is initially generated so this is where
     * you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Registers the token in Neolane for the logged-in user, if any.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

        // Registers only once a user name has been stored through PrefUtil. Otherwise this
        // refreshed token is not sent anywhere from here.
        final String loggedInUser = PrefUtil.getLoggedinUserName(getApplicationContext());

        if (token != null && loggedInUser != null && loggedInUser.length() > 0) {

            // All three outcomes are ignored, so a failed registration is not retried here.
            NeolaneUtil.asyncRegisterInNeolane(token, loggedInUser, getApplicationContext(), new NeolaneAsyncRunner.RequestListener() {
                @Override
                public void onComplete(String s, Object o) {

                }

                @Override
                public void onIOException(IOException e, Object o) {

                }

                @Override
                public void onNeolaneException(NeolaneException e, Object o) {

                }
            });
        }
    }
}
