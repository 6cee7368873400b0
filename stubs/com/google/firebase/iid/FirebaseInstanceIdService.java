// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, which no served firebase-iid
// holds any more: a service whose onTokenRefresh() the app overrides.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the instance id token changes. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
