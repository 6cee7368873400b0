/*
 * Gets the device's Firebase push token and stores it in the private "mowbly_push" shared
 * preferences, where getRegistrationId reads it back. Each get call builds a new instance over the
 * application context, so the stored preference is the only state instances share. setup must run,
 * and its asynchronous success listener must fire, before getRegistrationId returns anything but
 * null.
 */
package com.quadaza.mowbly.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadaza.mowbly.android.ui.PageActivity;
import com.quadaza.mowbly.log.Logger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Registers the device for push messages with Firebase and keeps the registration id.
 */
public class GcmManager {

    private static final String TAG = "GcmManager";
    private static final String PREFERENCES = "mowbly_push";
    private static final String REGISTRATION_ID = "registration_id";
    private static final Logger logger = Logger.getLogger();

    private final Context context;

    private GcmManager(Context context) {
        // Only the application context is kept, so the manager does not hold on to the activity it
        // was built from.
        this.context = context.getApplicationContext();
    }

    public static GcmManager get(PageActivity activity) {
        return new GcmManager(activity);
    }

    /**
     * Asks Firebase for the push token; it is kept as the registration id when it comes. Without
     * a Firebase configuration push stays off.
     */
    public void setup() {
        FirebaseInstanceId firebaseInstanceId;
        try {
            // getInstance throws IllegalStateException when no default Firebase app has been
            // initialised, which ends setup here.
            firebaseInstanceId = FirebaseInstanceId.getInstance();
        } catch (IllegalStateException e) {
            logger.warn(TAG, "Firebase is not configured, no push registration: " + e.getMessage());
            return;
        }
        firebaseInstanceId.getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult result) {
                        // apply writes in the background; a later token replaces the earlier one
                        // under the same key.
                        getPreferences().edit().putString(REGISTRATION_ID, result.getToken()).apply();
                        logger.info(TAG, "Registered for push");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failure is only logged; any id stored before stays in place.
                        logger.error(TAG, "Push registration failed: " + e.getMessage());
                    }
                });
    }

    /**
     * The push registration id, null before registration.
     */
    public String getRegistrationId() {
        return getPreferences().getString(REGISTRATION_ID, null);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
