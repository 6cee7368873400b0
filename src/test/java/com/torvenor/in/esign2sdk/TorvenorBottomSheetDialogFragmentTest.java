/*
 * Checks the bottom sheet TorvenorEsignActivity shows when its page, through the
 * TorvenorRedirectionInterface bridge, reports the ID as unavailable. check() starts the activity
 * with a prefilled ID extra and expects that value in a locked field. A wrong-length value is
 * refused with a toast and nothing sent to the page. After the edit button unlocks the field, a
 * right-length value goes to the page as onProceedClick and the sheet closes.
 */
package com.torvenor.in.esign2sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TorvenorBottomSheetDialogFragmentTest {

    /** The page asks for the ID; the sheet refuses a wrong length and hands a right one to the page. */
    private void check(String extra, String prefilled, int field, String wrong, String right, String refusal) {
        // BASE_URL and DOCUMENT_ID are the extras the activity is started with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TorvenorEsignActivity.class)
                .putExtra("BASE_URL", "https://app.signing.example").putExtra("DOCUMENT_ID", "DOC-1");
        TorvenorEsignActivity activity = Robolectric.buildActivity(TorvenorEsignActivity.class,
                intent.putExtra(extra, prefilled)).setup().get();
        ((TorvenorRedirectionInterface) shadowOf(activity.webView).getJavascriptInterface("TorvenorRedirectionInterface"))
                .aadhaarAvailability("false", "Enter your ID");
        // The bridge call posts the sheet to the main thread; idling shows it before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((TorvenorBottomSheetDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TorvenorEsignActivity.BOTTOM_SHEET_TAG)).getDialog();
        // The caller picks the field: aadhaar_et or vid_et.
        EditText id = dialog.findViewById(field);
        assertEquals(prefilled, id.getText().toString());
        assertFalse(id.isEnabled());

        id.setText(wrong);
        dialog.findViewById(R.id.proceed_button).performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        // A refused value sends no script to the page.
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());

        // The edit button unlocks the field for either kind of ID.
        dialog.findViewById(R.id.vid_edit_button).performClick();
        assertTrue(id.isEnabled());
        id.setText(right);
        dialog.findViewById(R.id.proceed_button).performClick();
        // Idling runs the posted script evaluation before the page's last script is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onProceedClick(\"" + right + "\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void acceptsTwelveDigitAadhaarAndSixteenDigitVidOnly() {
        // For the Aadhaar ID, 11 digits are refused and 12 accepted; for the virtual ID, 12 are
        // refused and 16 accepted.
        check("AADHAAR_ID", "12345678901", R.id.aadhaar_et, "12345678901", "123456789012",
                "Please enter your 12 digit Aadhaar ID");
        check("VIRTUAL_ID", "123456789012", R.id.vid_et, "123456789012", "1234567890123456",
                "Please enter your 16 digit virtual ID");
    }
}
