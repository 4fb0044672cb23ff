/*
 * Checks moving between Main's screens from the featured start: the bottom tab buttons, the
 * sliding menu and back. menu() opens the menu through btn_menu_click and taps one of its rows.
 * The tests read the next started activity from Robolectric's shadow without running it.
 */
package com.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.paptap.R;
import com.paptap.Run;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: bottom tabs, the sliding menu and back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        Run.server();
    }

    /** Opens the sliding menu and taps its row at position. */
    static void menu(Main main, int position) {
        main.btn_menu_click(null);
        ListView list = main.findViewById(R.id.pack_menu_list);
        // The menu has 6 rows, and tapping before they exist would reach a null child.
        Run.until(() -> list.getChildCount() == 6);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void tabsMenuAndBack() {
        Main main = FeaturedTest.start();
        // the screen already shown does nothing
        main.btn_featured_Click(null);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.btn_feed_Click(null);
        Intent feed = shadowOf(main).getNextStartedActivity();
        assertEquals("feed", feed.getStringExtra("layout"));
        // the tab starts a fresh task: none of the three flags replaces another
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, feed.getFlags());
        // Changing tab also finishes the current Main.
        assertTrue(main.isFinishing());

        Main other = FeaturedTest.start();
        menu(other, 1);
        // The menu starts its screen some time after the tap, so the test waits for it.
        Run.until(() -> shadowOf(other).peekNextStartedActivity() != null);
        assertEquals("favorites", shadowOf(other).getNextStartedActivity().getStringExtra("layout"));

        other.btn_back_click(null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void createAppOfflineSaysNoInternet() {
        Main main = FeaturedTest.start();
        // Going offline after the start makes menu row 4 show only the no-internet toast and open
        // nothing.
        Run.offline();
        menu(main, 4);
        Run.until(() -> Run.toast() != null);
        assertEquals(main.getString(R.string.no_internet), Run.toast().trim());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
