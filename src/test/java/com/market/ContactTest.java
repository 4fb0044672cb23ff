/*
 * Checks the navigate, email, call and text buttons of a business in two places: the near-me map
 * panel and rows of a business list. panel opens near-me at fixed coordinates, waits for the four
 * markers and clicks one. restaurants opens the list for sub-category 11 and waits for its two
 * rows. tap clicks a button and returns the next activity intent started by the view's activity,
 * or null when nothing started. The tests read the geo, tel or sms URI, or the send action,
 * straight from that intent.
 */
package com.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.paptap.R;
import com.paptap.Run;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 13: navigate to, email, call and text a business from the near-me panel and a business list. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Before
    public void setUp() {
        Run.server();
    }

    /** The near-me panel of the marker at index (0 Sea Breeze Grill, 1 Morning Cup). */
    static Main panel(int index) {
        // Fixed coordinates give a known set of seeded businesses around the map.
        Main nearMe = NearMeTest.nearMeAt(32.08, 34.78);
        GoogleMap map = NearMeTest.map(nearMe);
        // Markers arrive after the data loads. Four is the count these coordinates yield from the
        // seed data.
        Run.until(() -> map.getMarkers().size() == 4);
        map.clickMarker(map.getMarkers().get(index));
        return nearMe;
    }

    /** The restaurants' list as its sub-category opens it: Sea Breeze Grill, then Harbor Bistro. */
    static ListView restaurants() {
        // Builds the same intent a sub-category tap would send: the bizlist layout, sub-category
        // id 11 and its title.
        Intent i = new Intent(Run.app(), Main.class).putExtra("layout", "bizlist").putExtra("SUB_CAT_ID", "11").putExtra("TEXT", "Restaurants");
        ListView list = Run.open(Main.class, i).findViewById(R.id.category_list);
        Run.until(() -> list.getChildCount() == 2);
        return list;
    }

    /** Taps a button in v; the intent it started. */
    private static Intent tap(View v, int button) {
        v.findViewById(button).performClick();
        // The view's context is its hosting activity, whose started intents Robolectric records
        // and hands out one at a time.
        return shadowOf((Activity) v.getContext()).getNextStartedActivity();
    }

    private static int shown(View v, int button) {
        return v.findViewById(button).getVisibility();
    }

    @Test
    public void navigateEmailCallAndTextFromThePanelAndAList() {
        Main grill = panel(0);
        View panel = grill.findViewById(R.id.bizinfoScroll);
        assertEquals("geo:32.0815,34.7805", tap(panel, R.id.goBut).getData().toString());
        Intent mail = tap(panel, R.id.emailBut);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"grill@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("tel:035550101", tap(panel, R.id.callBut).getData().toString());
        assertEquals("sms:0505550101", tap(panel, R.id.smsBut).getData().toString());

        // then a business with an email address only
        GoogleMap map = NearMeTest.map(grill);
        // A second marker click refills the same panel view, so these visibilities belong to the
        // second business, not the first.
        map.clickMarker(map.getMarkers().get(1));
        assertEquals(View.VISIBLE, shown(panel, R.id.emailBut));
        assertEquals(View.GONE, shown(panel, R.id.callBut));
        assertEquals(View.GONE, shown(panel, R.id.smsBut));

        // the grill's row, recycled for the bistro, which has no SMS
        ListView list = restaurants();
        // Passing the first row as convertView makes the adapter reuse it for position 1. This
        // checks that buttons shown for the first business are hidden again for one without them.
        View bistro = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals(View.GONE, shown(bistro, R.id.smsBut));
        assertEquals("geo:32.8200,34.9900", tap(bistro, R.id.goBut).getData().toString());
        assertEquals("tel:045550606", tap(bistro, R.id.callBut).getData().toString());
    }

    @Test
    public void aRecycledRowHidesTheButtonsItsBusinessLacks() throws Exception {
        // Blanks the coordinates, email and call number of the sixth seeded business before the
        // list loads. A business with no coordinates must hide its navigate button too.
        JSONObject bistro = StubServer.data().getJSONArray("businesses").getJSONObject(5);
        for (String k : new String[]{"lati", "email", "call"}) bistro.put(k, "");
        ListView list = restaurants();
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        // All four buttons must be gone on the reused row, including sms, which that business
        // never had.
        for (int b : new int[]{R.id.goBut, R.id.emailBut, R.id.callBut, R.id.smsBut}) assertEquals(View.GONE, shown(row, b));
    }

    @Test
    public void noAppForTheIntentSaysSo() {
        // With checkActivities on, Robolectric starts no intent that no installed activity can
        // handle. Each button's intent then goes unstarted and the app shows its fallback toast.
        shadowOf((Application) Run.app()).checkActivities(true);
        Main grill = panel(0);
        View panel = grill.findViewById(R.id.bizinfoScroll);
        // The list's first row is tested with the same buttons and messages as the panel.
        View row = restaurants().getChildAt(0);
        for (View v : new View[]{panel, row}) {
            // Each button must start nothing and show its own message, checked right after the
            // tap.
            assertNull(tap(v, R.id.emailBut));
            assertEquals(grill.getString(R.string.menu_label_30), Run.toast().trim());
            assertNull(tap(v, R.id.callBut));
            assertEquals(grill.getString(R.string.menu_label_39), Run.toast().trim());
            assertNull(tap(v, R.id.smsBut));
            assertEquals(grill.getString(R.string.menu_label_29), Run.toast().trim());
        }
    }
}
