/*
 * Checks DownloadUtil and CryptoUtils inside a page activity opened through TestPages. The
 * download test goes from a refusal while storage is removed (code 10) to a queued request (code
 * 100). Its reference matches a DownloadManager request, status lookups work for a known id and
 * fail for an unknown one, and the completion broadcast unregisters the receiver. The crypto test
 * round-trips text with device-based and user-based keys, and again after the account's password
 * is set.
 */
package com.quadaza.mowbly.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.ui.CustomEnterprisePageActivity;
import com.quadaza.mowbly.feature.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndCryptoTest {

    /** Robolectric's download cursor has no media type column; a pending download has no type yet. */
    @Implements(DownloadManager.class)
    public static class ShadowPendingDownloadManager extends ShadowDownloadManager {
        /**
         * Active only in the download test configured with this shadow; every id reports no media
         * type.
         */
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowPendingDownloadManager.class)
    public void downloadIsQueuedAndItsStatusReported() throws Exception {
        CustomEnterprisePageActivity activity = TestPages.open();
        // With external storage removed, onStartDownload refuses with code 10 and queues nothing.
        // The shadow download manager only records requests, so the local URL is never fetched.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(10, new DownloadUtil().onStartDownload("http://127.0.0.1:9/a.pdf", "a.pdf", "application/pdf").getCode());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadUtil util = new DownloadUtil();
        Response queued = util.onStartDownload("http://127.0.0.1:9/a.pdf", "a.pdf", "application/pdf");
        // Once storage is mounted, the same call queues the request and answers 100.
        assertEquals(100, queued.getCode());
        // The result holds the download id as a string; parsed to a long, it is the
        // DownloadManager request id.
        String reference = queued.toJson().getAsJsonObject("result").get("downloadReference").getAsString();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://127.0.0.1:9/a.pdf", shadowOf(shadowOf(downloads).getRequest(Long.parseLong(reference))).getUri().toString());
        // A status check on a queued id echoes the reference and leaves the error empty.
        Response status = util.checkDwnloadStatus(reference);
        assertEquals(reference, status.toJson().getAsJsonObject("result").get("downloadReference").getAsString());
        assertEquals("", status.getError());

        // An id with no download reports "Item not found" and shows a dialog, which the next line
        // checks.
        Response missing = new DownloadUtil().checkDwnloadStatus("999");
        assertEquals("Item not found", missing.getError());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the download's end lets its receiver go
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(reference));
        // The completion broadcast carries the queued id; after the looper runs, no receiver
        // remains registered for it.
        activity.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(complete).isEmpty());
    }

    @Test
    public void cryptoRoundTripsWithDeviceAndUserKeys() throws Exception {
        // No token is given, so the account exists but is not signed in; user-based encryption
        // still works with it.
        TestPages.addAccount("alice", null);
        CustomEnterprisePageActivity activity = TestPages.open();
        CryptoUtils crypto = new CryptoUtils(activity);
        String device = crypto.deviceBasedEncrypt("secret text");
        assertNotEquals("secret text", device);
        assertEquals("secret text", crypto.deviceBasedDecrypt(device));
        // Each call uses a fresh CryptoUtils, so the round trip does not rest on state kept in one
        // instance.
        String user = new CryptoUtils(activity).userBasedEncrypt("secret text");
        // For the same text the user-based result differs from the device-based one.
        assertNotEquals(device, user);
        assertNotEquals("", user);
        assertEquals("secret text", new CryptoUtils(activity).userBasedDecrypt(user));
        // Input that does not decrypt gives an empty string instead of an exception.
        assertEquals("", new CryptoUtils(activity).userBasedDecrypt("bm90IGEgY2lwaGVy"));

        // After a password is set on the account, text encrypted and decrypted under it still
        // round-trips.
        AccountManager.get(activity).setPassword(EnterpriseMowbly.getUserAccountManager().getNativeAccountByName("alice"), "pin");
        assertEquals("secret text", new CryptoUtils(activity).userBasedDecrypt(new CryptoUtils(activity).userBasedEncrypt("secret text")));
    }
}
