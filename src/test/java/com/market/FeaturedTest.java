/*
 * Drives the market's featured start screen under Robolectric, with the back end answering from
 * the data held in StubServer. start() is the shared way in, and other test classes reuse it. It
 * goes through the shortcut launcher, follows the activity that launcher starts and returns Main
 * once its top adapter is set. Tests that need other data edit StubServer.data() before calling
 * start(), so the first load already sees the change.
 */
package com.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.global.ShortCut;
import com.jess.ui.TwoWayGridView;
import com.paptap.R;
import com.paptap.Run;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import stubserver.StubServer;

/** Jobs 1-3: the market's start, its featured rows, the category filter and the redirect by address. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedTest {

    @Before
    public void setUp() {
        // JUnit runs this before every test, so each test's own edits to StubServer.data() come
        // after it.
        Run.server();
    }

    /**
     * Static and package-private so FeedTest and NavigationTest reach the featured screen by the
     * same route.
     */
    static Main start() {
        Activity launcher = Run.open(ShortCut.class, new Intent(Run.app(), ShortCut.class));
        // The shortcut activity only hands over and closes itself. The check fails if it stays
        // open.
        assertTrue(launcher.isFinishing());
        // The cast throws ClassCastException if the launcher started anything other than Main.
        Main main = (Main) Run.next(launcher);
        // Main serves several screens chosen by the "layout" extra, and the launcher must choose
        // "featured".
        assertEquals("featured", main.getIntent().getStringExtra("layout"));
        // Callers read the pager and the rows at once, so start() returns only after topAdapter
        // has been set.
        Run.until(() -> main.topAdapter != null);
        return main;
    }

    /** How many apps a row shows. */
    private static int rowSize(Activity a, int grid) {
        // Splits the grid's text on newlines. The count equals the number of apps only while each
        // app gives exactly one line.
        return Run.texts(a.findViewById(grid)).split("\n").length;
    }

    @Test
    public void startShowsCategoriesAndTheThreeRows() {
        Main main = start();
        ViewPager pager = main.findViewById(R.id.pager);
        // three categories, padded at both ends for the endless strip
        assertEquals(5, pager.getAdapter().getCount());
        // With the start's data, editors' choice shows 2 apps and the newest row shows 6.
        assertEquals(2, rowSize(main, R.id.gridviewFav));
        assertEquals(6, rowSize(main, R.id.gridviewNewst));
        assertEquals(View.VISIBLE, main.findViewById(R.id.featuredFavText).getVisibility());
        assertTrue(Run.texts(main.findViewById(R.id.gridviewFav)).contains("Sea Breeze Grill"));
        assertNull("no redirect for this address", Run.dialog());
    }

    @Test
    public void categoryFiltersTheRowsAndAllShowsThemAgain() {
        Main main = start();
        // The pager page tagged "3" is Health & Beauty.
        View healthAndBeauty = Run.tagged(main.findViewById(R.id.pager), "3");
        healthAndBeauty.performClick();
        // backLabel turns visible once the filtered rows are shown, and every check below relies
        // on that wait.
        Run.until(() -> main.findViewById(R.id.backLabel).getVisibility() == View.VISIBLE);
        // no editors' choice in this category: the back end sends "0" and the row hides with its apps
        assertEquals(View.GONE, main.findViewById(R.id.featuredFavText).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gridviewFav).getVisibility());
        // Only 2 newest apps belong to this category. The first, Lotus Spa, is the one the tap
        // below opens.
        assertEquals(2, rowSize(main, R.id.gridviewNewst));
        ((TwoWayGridView) main.findViewById(R.id.gridviewNewst)).performItemClick(null, 0, 0);
        assertEquals("Lotus Spa", ((TextView) Run.next(main).findViewById(R.id.bizinfoAppName)).getText().toString());

        // Back restores the unfiltered start: the newest row returns to 6 apps and editors' choice
        // shows again.
        main.findViewById(R.id.backLabel).performClick();
        Run.until(() -> main.findViewById(R.id.featuredFavText).getVisibility() == View.VISIBLE);
        assertEquals(6, rowSize(main, R.id.gridviewNewst));
        assertEquals(View.VISIBLE, main.findViewById(R.id.gridviewFav).getVisibility());
    }

    @Test
    public void categoryFiltersAfterAStartWithoutEditorsChoice() throws Exception {
        JSONArray all = StubServer.data().getJSONArray("businesses");
        // Sets "editors" to "0" on every business before start(), so the favourites row is already
        // empty on the first load.
        for (int i = 0; i < all.length(); i++) all.getJSONObject(i).put("editors", "0");
        Main main = start();
        assertEquals(View.GONE, main.findViewById(R.id.gridviewFav).getVisibility());
        // Filtering must still work when the editors' row has been hidden since the start.
        // Category "2" leaves one newest app.
        Run.tagged(main.findViewById(R.id.pager), "2").performClick();
        Run.until(() -> main.findViewById(R.id.backLabel).getVisibility() == View.VISIBLE);
        assertEquals(1, rowSize(main, R.id.gridviewNewst));
    }

    @Test
    public void redirectByAddressOffersTheBusiness() throws Exception {
        // Maps the local address to business "2", so the start shows a dialog whose text ends with
        // that business's name.
        StubServer.data().getJSONObject("ip_redirects").put("127.0.0.1", "2");
        Main main = start();
        AlertDialog d = (AlertDialog) Run.dialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertTrue(((TextView) d.findViewById(R.id.text)).getText().toString().endsWith("Morning Cup"));
        // a reply that holds no biz_layout opens the first layout
        main.redirectResponse.get(0).remove("biz_layout");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("com.jaltaTix.Layout1", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheStartStopsTheCategoryTimer() throws Exception {
        // Built through ActivityController rather than start(), so the test itself can drive
        // pause, stop and destroy.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class, new Intent(Run.app(), Main.class).putExtra("layout", "featured")).setup();
        Run.until(() -> c.get().topAdapter != null);
        // swipeTimer is private, so reflection reads the Timer instance that this Main created.
        Field f = Main.class.getDeclaredField("swipeTimer");
        f.setAccessible(true);
        Timer timer = (Timer) f.get(c.get());
        // The assertion below passes only if one of these lifecycle steps cancels that timer.
        c.pause().stop().destroy();
        // a cancelled timer takes no more tasks
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
    }
}
