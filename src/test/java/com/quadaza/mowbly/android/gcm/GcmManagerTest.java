/*
 * Checks that opening the first page registers the device for push and keeps the token Firebase
 * hands back. The nested shadow replaces FirebaseInstanceId.getInstanceId with a completed task
 * holding a fixed id and token. instrumentedPackages lets Robolectric apply it inside that
 * Firebase package. The test initializes a FirebaseApp with minimal options, opens the launcher,
 * and waits until GcmManager reports a registration id before comparing it with the shadow's
 * token.
 */
package com.quadaza.mowbly.android.gcm;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.ui.CustomEnterprisePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Callable;

/** Google Play services, which hands Firebase its tokens, is not on this device: a shadow answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GcmManagerTest.ShadowFirebaseInstanceId.class, instrumentedPackages = "com.google.firebase.iid")
public class GcmManagerTest {

    @Implements(FirebaseInstanceId.class)
    public static class ShadowFirebaseInstanceId {
        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            // Tasks.forResult returns an already completed task, so the caller's listeners get
            // this result without a background lookup.
            return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
                public String getId() {
                    return "device-id";
                }

                public String getToken() {
                    return "push-token";
                }
            });
        }
    }

    @Test
    public void firstPageRegistersForPush() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("simplysave").build());
        final CustomEnterprisePageActivity activity = TestPages.open();
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GcmManager.get(activity).getRegistrationId() != null;
            }
        });
        assertEquals("push-token", GcmManager.get(activity).getRegistrationId());
    }
}
