/*
 * Exercises the market's coupons tab: the first page and paging, a coupon's dialog, the my-coupons
 * filter, claiming and taking a claim back. coupons starts the featured screen, calls its coupons
 * handler, takes the next activity with layout cupons and waits for the grid to fill. open
 * item-clicks a grid child and returns the dialog that appears. Each claim goes to the back end's
 * claims array and is copied into the local tbl_coupons table. localRows counts that table with
 * raw SQL, so the tests check both sides after every step.
 */
package com.market;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.paptap.R;
import com.paptap.Run;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devTools.dbUtils;
import stubserver.StubServer;
import user.userData;

/** Jobs 8-9: the coupons tab, paging, a coupon's dialog, my coupons, claiming and taking back. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    @Before
    public void setUp() {
        Run.server();
    }

    /** The coupons tab, opened from the market's start, with its first page. */
    static Main coupons() {
        Main featured = FeaturedTest.start();
        // Calls the click handler directly with a null view, as a button tap would.
        featured.btn_coupons_Click(null);
        Main coupons = (Main) Run.next(featured);
        assertEquals("cupons", coupons.getIntent().getStringExtra("layout"));
        GridView grid = coupons.findViewById(R.id.listNews);
        // Waits for an adapter and at least one laid-out child, because open clicks getChildAt and
        // a grid with no children would hand it null.
        Run.until(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return coupons;
    }

    /** Taps the coupon at position and returns its dialog. */
    static AlertDialog open(Main coupons, int position) {
        GridView grid = coupons.findViewById(R.id.listNews);
        // The child at position is passed as the clicked view, so position must be one of the
        // currently laid-out children.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return (AlertDialog) Run.dialog();
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int localRows(Main a, String sql) {
        // Only the row count of the query result is used.
        return new dbUtils(a).dbGetRows(sql).getCount();
    }

    @Test
    public void allCouponsPageAtTheEndAndOpenInADialog() {
        Main coupons = coupons();
        GridView grid = coupons.findViewById(R.id.listNews);
        // The first page holds six coupons. The seed's seventh arrives only when the grid's end is
        // reached.
        assertEquals(6, grid.getAdapter().getCount());
        assertTrue(Run.texts(grid).startsWith("Happy hour\nHalf price drinks"));
        // the grid's end asks for the next page: the seed's seventh coupon
        grid.setSelection(5);
        // Selecting the last loaded position triggers the next page. The wait ends when the count
        // reaches 7.
        Run.until(() -> grid.getAdapter().getCount() == 7);

        AlertDialog d = open(coupons, 0);
        assertTrue(d.isShowing());
        assertEquals("Happy hour", text(d, R.id.cuponHeader));
        assertEquals("17:00-19:00", text(d, R.id.hours));
        // Time left is shown as a whole number followed by days.
        assertTrue(text(d, R.id.timeLeft).matches("\\d+ days"));
        // An unclaimed coupon hides its disclaimer and code, and its positive button offers to
        // claim.
        assertEquals(View.GONE, d.findViewById(R.id.disclaimer).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.cuponCodeLayout).getVisibility());
        assertEquals(coupons.getString(R.string.menu_label_112), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.dismiss();

        // nothing claimed on this device yet
        coupons.btn_myCupons_Click(null);
        // The empty my-coupons answer comes after a load, so the test waits for any toast before
        // checking its text.
        Run.until(() -> Run.toast() != null);
        assertEquals(coupons.getString(R.string.menu_label_111), Run.toast().trim());
    }

    @Test
    public void claimStoresTheCouponAndClaimingAgainRemovesIt() throws Exception {
        Main coupons = coupons();
        open(coupons, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The claim is done once the local table holds its one row. The success toast and the
        // closed dialog follow from the same reply.
        Run.until(() -> localRows(coupons, "select * from tbl_coupons") == 1);
        assertEquals(coupons.getString(R.string.menu_label_228), Run.toast().trim());
        assertFalse(Run.dialog().isShowing());
        JSONArray claims = StubServer.data().getJSONArray("claims");
        int claimed = claims.length();
        // Reads the newest claim the back end stored. The same code must appear in the local row
        // for cou_id 7.
        String code = claims.getJSONObject(claims.length() - 1).getString("redeem_code");
        assertEquals(userData.deviceID, claims.getJSONObject(claims.length() - 1).getString("device_id"));
        // The new code starts with 7, the same digit as the cou_id the local row carries.
        assertTrue(code.startsWith("7"));
        assertEquals(1, localRows(coupons, "select * from tbl_coupons where cou_id = '7' and redeem_code = '" + code + "'"));

        // the same list: the coupon now carries its code
        AlertDialog same = open(coupons, 0);
        // Reopening the same coupon shows its code, and the positive button now offers removal
        // instead of a claim.
        assertEquals(code, text(same, R.id.cuponCodeNumber));
        assertEquals(coupons.getString(R.string.menu_label_113), same.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        same.dismiss();

        // my coupons, after all coupons paged on: the local copy with its code, alone
        GridView grid = coupons.findViewById(R.id.listNews);
        // Loads all seven first, so switching to my coupons is seen to replace the loaded list
        // rather than add to it.
        grid.setSelection(5);
        Run.until(() -> grid.getAdapter().getCount() == 7);
        coupons.btn_myCupons_Click(null);
        Run.until(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        Run.settle();
        // Run.texts joins the single cell's texts, each followed by a newline: header,
        // description, then the code.
        assertEquals("Happy hour\nHalf price drinks\n" + code + "\n", Run.texts(grid));

        // all coupons again: the back end knows this device's code, so the dialog offers to remove it
        coupons.btn_allCupons_Click(null);
        // Back to all coupons: the first page of six is loaded again.
        Run.until(() -> grid.getAdapter().getCount() == 6 && grid.getChildCount() > 0);
        AlertDialog again = open(coupons, 0);
        // The code comes back from the back end for this device, since the list was reloaded
        // rather than reused.
        assertEquals(code, text(again, R.id.cuponCodeNumber));
        assertEquals(coupons.getString(R.string.menu_label_113), again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the removal toast. String.valueOf turns a null toast into text, so the
        // comparison never throws while waiting.
        Run.until(() -> coupons.getString(R.string.menu_label_198).equals(String.valueOf(Run.toast()).trim()));
        assertEquals(0, localRows(coupons, "select * from tbl_coupons"));
        // claims is the array object read before the removal. Its length dropping by one shows the
        // back end deleted the claim in place.
        assertEquals(claimed - 1, claims.length());
        // and the coupon, still listed, offers to claim it again
        assertEquals(coupons.getString(R.string.menu_label_112), open(coupons, 0).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void claimKeepsTheCodeTheCouponAlreadyHas() throws Exception {
        // the back end holds a code of this device for coupon 7, which this device no longer stores
        StubServer.data().getJSONArray("claims").put(new JSONObject().put("coupon_id", "7").put("biz_id", "1")
                .put("device_id", userData.deviceID).put("redeem_code", "7123456789").put("claim_date", "2024-03-01 10:00:00").put("redeem_date", ""));
        // The added claim ties code 7123456789 to this device for coupon 7, while tbl_coupons
        // stays empty.
        Main coupons = coupons();
        open(coupons, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.until(() -> localRows(coupons, "select * from tbl_coupons") == 1);
        // The local row takes the back end's existing code instead of a newly made one.
        assertEquals(1, localRows(coupons, "select * from tbl_coupons where redeem_code = '7123456789'"));
    }

    @Test
    public void claimOfflineOrRefusedKeepsNothing() throws Exception {
        Main coupons = coupons();
        AlertDialog d = open(coupons, 1);
        // Offline, the claim is refused at once and its dialog stays open. Reloading all coupons
        // is refused the same way.
        Run.offline();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(coupons.getString(R.string.no_internet), Run.toast().trim());
        assertTrue(d.isShowing());
        coupons.btn_allCupons_Click(null);
        assertEquals(coupons.getString(R.string.no_internet), Run.toast().trim());

        // the back end's refusal is shown as it is
        Run.online();
        // Removes a coupon from the back end's data while the dialog opened for position 1 is
        // still showing. Claiming it again gets the back end's own refusal text.
        StubServer.data().getJSONArray("coupons").remove(5);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.until(() -> "Coupon not found".equals(String.valueOf(Run.toast()).trim()));
        // A refused claim leaves nothing in tbl_coupons.
        assertEquals(0, localRows(coupons, "select * from tbl_coupons"));
    }
}
