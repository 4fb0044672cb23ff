/*
 * Opens an app's info page from the featured grid and checks what it shows, rating the app through
 * a dialog and installing it. openInfo starts the featured screen, item-clicks a row of the
 * editors' choice grid and takes the next activity. That activity must be a Main launched with
 * layout bizinfo. Rating and install go to the stub back end. The assertions read its data, the
 * local tbl_favorites table and the broadcasts Robolectric recorded.
 */
package com.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jess.ui.TwoWayGridView;
import com.paptap.R;
import com.paptap.Run;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import devTools.dbUtils;
import stubserver.StubServer;

/** Jobs 4-6: an app's info page from the featured rows, rating it, installing it. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Before
    public void setUp() {
        Run.server();
    }

    /** Taps the first editors' choice app (Sea Breeze Grill) and opens its info page. */
    public static Main openInfo() {
        return openInfo(0);
    }

    /** Taps the editors' choice app at row (0 Sea Breeze Grill, 1 Morning Cup) and opens its info page. */
    public static Main openInfo(int row) {
        // Each call starts a fresh featured screen, so a second openInfo reflects only what was
        // stored, not what is on screen.
        Main featured = FeaturedTest.start();
        ((TwoWayGridView) featured.findViewById(R.id.gridviewFav)).performItemClick(null, row, row);
        // The info page is a separate activity started by the grid click. Its layout extra decides
        // which page Main shows.
        Main info = (Main) Run.next(featured);
        assertEquals("bizinfo", info.getIntent().getStringExtra("layout"));
        return info;
    }

    /**
     * Used on activities only, reading a TextView's current text by id.
     */
    private static String text(Main a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void infoPageShowsTheApp() {
        Main info = openInfo();
        assertEquals("Sea Breeze Grill", text(info, R.id.bizinfoAppName));
        assertEquals("Food & Drink", text(info, R.id.bizinfoCategory));
        // The rating fills in after the page shows, so the test waits for a value above zero
        // before reading the rest.
        Run.until(() -> ((RatingBar) info.findViewById(R.id.bizinfoRating)).getRating() > 0);
        View modules = info.findViewById(R.id.bizinfoInappLayout);
        TextView coupons = modules.findViewWithTag("mname2");
        assertEquals("Coupons", coupons.getText().toString());
        // tapping a module row opens its name
        ((View) coupons.getParent()).performClick();
        // Tapping the row's parent must leave the module name visible.
        assertEquals(View.VISIBLE, coupons.getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.bizinfoInstall).getVisibility());
    }

    @Test
    public void rateAnApp() throws Exception {
        Main info = openInfo();
        info.findViewById(R.id.bizinfoRatItbutton).performClick();
        AlertDialog d = (AlertDialog) Run.dialog();
        ((RatingBar) d.findViewById(R.id.ratingWindowBar)).setRating(1);
        // Submits one star through the dialog's positive button. The average on the page changes
        // only when the reply returns.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RatingBar shown = info.findViewById(R.id.bizinfoRating);
        // The rating is taken before waiting, so the wait ends only when a different value, the
        // new average, is applied.
        float before = shown.getRating();
        Run.until(() -> shown.getRating() != before);
        // the seed's 5 and 4 with this 1
        assertEquals(3, StubServer.data().getJSONArray("businesses").getJSONObject(0).getJSONObject("rates").length());
        // The three rates 5, 4 and 1 average to 10 / 3 = 3.33. The 0.5 tolerance leaves room for
        // however the bar rounds that value.
        assertEquals(3.33f, shown.getRating(), 0.5f);
    }

    @Test
    public void installMakesAFavouriteWithAShortcut() throws Exception {
        Main info = openInfo();
        info.findViewById(R.id.bizinfoInstall).performClick();
        // Install is over when its button hides. The preview button's label is changed at the same
        // moment, so it is checked right after.
        Run.until(() -> info.findViewById(R.id.bizinfoInstall).getVisibility() == View.GONE);
        assertEquals(info.getString(R.string.menu_label_137), text(info, R.id.bizinfoPreview));

        // The local favourite row for business id 1 must carry the business's short name. The back
        // end's favorites array records the same id.
        Cursor c = new dbUtils(info).dbGetRows("select biz_short_name from tbl_favorites where biz_id = 1");
        assertEquals("Sea Breeze Grill", c.getString(0));
        assertEquals("1", StubServer.data().getJSONArray("favorites").getJSONObject(0).getString("biz_id"));
        List<Intent> sent = shadowOf(info.getApplication()).getBroadcastIntents();
        // The shortcut is the last broadcast the application sent, so it is taken from the end of
        // the recorded list.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Sea Breeze Grill", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // the business's icon, cached at install
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

        // the next visit shows Open instead of Install
        Main again = openInfo();
        // The new screen finds the app already installed from stored state, without tapping
        // install again.
        assertEquals(View.GONE, again.findViewById(R.id.bizinfoInstall).getVisibility());
        assertEquals(info.getString(R.string.menu_label_137), text(again, R.id.bizinfoPreview));
    }

    @Test
    public void installOfflineSaysNoInternet() {
        Main info = openInfo();
        // Goes offline only after the page has loaded, so just the install request is affected. It
        // is refused at once and the button stays.
        Run.offline();
        info.findViewById(R.id.bizinfoInstall).performClick();
        assertEquals(info.getString(R.string.no_internet), Run.toast().trim());
        assertEquals(View.VISIBLE, info.findViewById(R.id.bizinfoInstall).getVisibility());
    }
}
