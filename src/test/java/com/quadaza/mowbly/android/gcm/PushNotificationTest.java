/*
 * Checks how pushes reach pages and how a wipe push clears the app. openHome adds an account,
 * installs a local pack with packId 1 for it, and opens the launcher on Home. push sends the
 * PUSH_NOTIFICATION ordered broadcast with its pairs in a "data" bundle. The first test expects
 * Home to get a push for any pack with true as the last argument, and the open pack page to get a
 * GCM message for its own pack with false. It also expects pushes for another pack or space not to
 * reach that page.
 */
package com.quadaza.mowbly.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.peldalin.simplysave.services.GCMJobIntentService;
import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.Intents;
import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.accounts.UserAccount;
import com.quadaza.mowbly.android.service.CustomEnterprisePackManager;
import com.quadaza.mowbly.android.ui.CustomEnterprisePageActivity;
import com.quadaza.mowbly.android.ui.PageView;
import com.quadaza.mowbly.enterprise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private CustomEnterprisePageActivity openHome() throws Exception {
        TestPages.addAccount("alice", null);
        CustomEnterprisePackManager packs = (CustomEnterprisePackManager) EnterpriseMowbly.getPackManager();
        UserAccount alice = EnterpriseMowbly.getUserAccountManager().getActiveAccount();
        packs.installLocalPack(new com.google.gson.Gson().fromJson("{\"packId\":1,\"name\":\"funds\",\"space\":\"prod\"}",
                com.quadaza.mowbly.pack.Pack.class), alice);
        CustomEnterprisePageActivity activity = TestPages.open();
        assertEquals("Home", activity.getActiveFragment().getPage().getName());
        return activity;
    }

    private void push(CustomEnterprisePageActivity activity, String... keyValues) {
        Bundle data = new Bundle();
        // keyValues holds key, value pairs, so its length must be even.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        activity.sendOrderedBroadcast(new Intent(Intents.getIntentString(activity, R.string.intent_PUSH_NOTIFICATION))
                .putExtra("data", data), null);
    }

    @Test
    public void pushesReachTheHomePageAndThePageOfTheirPack() throws Exception {
        final CustomEnterprisePageActivity activity = openHome();
        PageView home = activity.getActiveFragment().getPageView();
        // packId 7 is not installed, yet Home is expected to receive the push, with true as the
        // trailing flag.
        push(activity, "packId", "7", "message", "for home");
        assertTrue(TestPages.lastJavascript(home, "_onPushNotificationReceived(").contains("\"message\":\"for home\"},true)"));

        activity.open("Pack", "/packs/funds/index.html", null, null);
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getActiveFragment().getPageView() != null;
            }
        });
        PageView pack = activity.getActiveFragment().getPageView();
        Bundle gcm = new Bundle();
        gcm.putString("packId", "1");
        gcm.putString("space", "2");
        gcm.putString("message", "from gcm");
        // onHandleWork is not public, so it is called by reflection with a receive intent carrying
        // the pack 1, space 2 message.
        GCMJobIntentService service = Robolectric.buildService(GCMJobIntentService.class).create().get();
        java.lang.reflect.Method onHandleWork = GCMJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(gcm));
        assertTrue(TestPages.lastJavascript(pack, "_onPushNotificationReceived(").contains("\"message\":\"from gcm\"},false)"));

        // These two pushes differ from the open pack in packId or in space. After idling, the pack
        // page's last push is still the GCM one, so neither reached it.
        push(activity, "packId", "2", "space", "2", "message", "other pack");
        shadowOf(Looper.getMainLooper()).idle();
        push(activity, "packId", "1", "space", "0", "message", "dev space");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestPages.lastJavascript(pack, "_onPushNotificationReceived(").contains("from gcm"));
    }

    @Test
    public void wipeDataPushShowsProgressAndRemovesTheAccounts() throws Exception {
        CustomEnterprisePageActivity activity = openHome();
        push(activity, "type", "wipe");
        // Waits until ShadowProcess records a kill of this process. By then the progress dialog is
        // expected to have been shown and dismissed, the app's accounts removed and the files
        // directory emptied.
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowProcess.wasKilled(android.os.Process.myPid());
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, AccountManager.get(activity).getAccountsByType(activity.getString(R.string.account_type)).length);
        assertFalse(activity.getFilesDir().list().length > 0);
    }
}
