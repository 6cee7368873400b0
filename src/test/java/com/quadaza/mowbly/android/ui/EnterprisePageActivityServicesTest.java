/*
 * Covers three services of the page activity. The pin test opens the Pin page for an account with
 * 2 recorded attempts and checks the attemptsLeft it gets, before and after a pin policy with
 * max_attempts 4 is built. The location test grants fine location and expects GPS updates to be
 * requested and a simulated fix to reach LocationService. The list test fills a SQLite table,
 * opens a mowbly_list page over it, and checks section headers, the side index, a touch on that
 * index and the search filter.
 */
package com.quadaza.mowbly.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.accounts.UserAccount;
import com.quadaza.mowbly.android.service.LocationService;
import com.quadaza.mowbly.enterprise.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EnterprisePageActivityServicesTest {

    /**
     * The tests read the page only once the named page is active and its fragment has a view, so
     * they wait for both after each open or close.
     */
    private static void waitForPage(final PageActivity activity, final String name) throws Exception {
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PageFragment active = activity.getActiveFragment();
                return active != null && active.getPage().getName().equals(name) && active.getView() != null;
            }
        });
    }

    /** The JavaScript the active page gets once it has loaded. */
    private static String scriptOnLoad(PageActivity activity) {
        PageView pageView = activity.getActiveFragment().getPageView();
        // Calls onPageFinished directly so the activity's load handling runs. String.valueOf turns
        // a missing script into "null", which keeps the contains checks from failing on null.
        shadowOf(pageView).getWebViewClient().onPageFinished(pageView, pageView.getUrl());
        return String.valueOf(shadowOf(pageView).getLastEvaluatedJavascript());
    }

    @Test
    public void pinPageGetsTheAttemptsLeftAndClosesToHome() throws Exception {
        Bundle pin = new Bundle();
        pin.putString(UserAccount.KEY_PIN_INFO, "{}");
        pin.putString(UserAccount.KEY_PIN_ATTEMPTS, "2");
        TestPages.addAccount("alice", pin);
        CustomEnterprisePageActivity activity = TestPages.open();
        activity.openPinPage(new JsonObject());
        waitForPage(activity, "Pin");
        String script = scriptOnLoad(activity);
        // With 2 attempts stored and no max_attempts set yet, the page is expected to receive 3
        // attempts left and an empty config.
        assertTrue(script, script.contains("__mowbly__._onPageLoad({\"page\":\"Pin\", \"data\":{\"attemptsLeft\":3, \"config\":{}}"));
        activity.closePinPage();
        waitForPage(activity, "Home");
        // After closing, Home gets no _onPageLoad call from this load.
        assertFalse(scriptOnLoad(activity).contains("_onPageLoad"));

        // With max_attempts 4 the same account is expected to get 2 attempts left. The page view
        // cache is cleared first so Pin is built with the new data.
        EnterpriseMowbly.getPolicyStore().getClientPolicy().getPinPolicy().build("{\"max_attempts\":4}");
        activity.clearPageViewsCache();
        activity.openPinPage(new JsonObject());
        waitForPage(activity, "Pin");
        assertTrue(activity.getActiveFragment().getPage().getData().contains("\"attemptsLeft\":2"));
        activity.closePinPage();
        waitForPage(activity, "Home");
    }

    @Test
    public void grantingLocationStartsTracking() throws Exception {
        CustomEnterprisePageActivity activity = TestPages.open();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result handler is called directly with the granted code, as after the permission
        // dialog; the shadow grant above also makes later permission checks pass.
        activity.onRequestPermissionsResult(EnterprisePageActivity.GEO_LOCATION_PERMISSION_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        shadowOf(locationManager).simulateLocation(here);
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LocationService.getInstance().getLastLocation() != null;
            }
        });
        assertEquals(12.97, LocationService.getInstance().getLastLocation().getLatitude(), 1e-9);
    }

    @Test
    public void listPageShowsSectionsIndexAndFilters() throws Exception {
        CustomEnterprisePageActivity activity = TestPages.open();
        File db = activity.getDatabasePath("people.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase people = SQLiteDatabase.openOrCreateDatabase(db, null);
        people.execSQL("CREATE TABLE people (name TEXT, city TEXT)");
        // Sorted by name, the five rows are 1up, apple, avocado, banana and cherry. One header
        // each for #, A, B and C makes 5 + 4 = 9 adapter items and the index "#ABC".
        for (String[] row : new String[][]{{"banana", "Pune"}, {"apple", "Delhi"}, {"1up", "Goa"}, {"cherry", "Agra"}, {"avocado", "Bhuj"}}) {
            people.execSQL("INSERT INTO people VALUES (?, ?)", row);
        }
        people.close();
        activity.open("People", "/system/Home.html", null, "{\"type\":\"mowbly_list\",\"list_config\":{\"dbPath\":\""
                + db.getAbsolutePath() + "\",\"dbQuery\":\"SELECT * FROM people ORDER BY name\",\"leftImage\":\"\","
                + "\"titles\":[\"name\"],\"subtitles\":[\"city\"]}}");
        waitForPage(activity, "People");
        MowblyListFragment list = (MowblyListFragment) activity.getActiveFragment();
        final ListView rows = list.getView().findViewById(R.id.clist);
        assertEquals(9, rows.getAdapter().getCount());
        LinearLayout index = list.getView().findViewById(R.id.sideIndex);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < index.getChildCount(); i++) {
            letters.append(((TextView) index.getChildAt(i)).getText());
        }
        assertEquals("#ABC", letters.toString());

        // Gives the index a 20 by 400 layout so the touch at x 5, y 250 lands inside it. The B
        // header sits at adapter position 5: #, 1up, A, apple, avocado, then B.
        index.layout(0, 0, 20, 400);
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 250, 0));
        assertEquals(5, (int) ((MowblyListAdapter) rows.getAdapter()).getSections().get("B"));

        // Filtering is awaited rather than read at once; "ban" is expected to leave a single item,
        // banana, without a header.
        list.toggleSearch();
        EditText search = list.getView().findViewById(R.id.searchEditText);
        search.setText("ban");
        TestPages.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        });
        search.setText("ba");
        assertEquals(9, rows.getAdapter().getCount());
    }
}
