/*
 * Tests PackList, the pack screen, against the stub server. open() starts it on the app list for a
 * pack id. menu() opens the slide menu, taps a row and waits for the menu to close, and each test
 * then reads the intent the activity started from its Robolectric shadow. Tests change
 * StubServer.data() before opening a screen so that it loads the changed values; Run.server() in
 * setUp restores the seed. Offline cases clear the active network with Run.offline and put it back
 * with Run.online.
 */
package com.pack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.market.MarketMain;
import com.paptap.R;
import com.paptap.Run;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Jobs 41 and 42: a pack's app list and its menu. */
@RunWith(RobolectricTestRunner.class)
public class PackTest {

    @Before
    public void setUp() {
        Run.server();
    }

    /** The pack's start: PackList with layout=applist and the pack id. */
    static PackList open(String packId) {
        // The "layout" extra picks the screen: "applist" here, "pack_about" for the about page.
        return Run.open(PackList.class, new Intent(Run.app(), PackList.class).putExtra("layout", "applist").putExtra("packid", packId));
    }

    private static TextView header(PackList p) {
        return p.findViewById(R.id.textAboutUsHeader);
    }

    /** Opens the pack menu, taps its row at position and waits for the menu to close. */
    static void menu(PackList p, int position) {
        p.btn_menu_click(null);
        ListView list = p.findViewById(R.id.pack_menu_list);
        // The menu has five rows, used by the tests as about, share, rate, contact and get app at
        // positions 0 to 4. Waiting for all five keeps getChildAt from returning null before
        // layout.
        Run.until(() -> list.getChildCount() == 5);
        list.performItemClick(list.getChildAt(position), position, position);
        // Both conditions are waited on so the next call starts from a fully closed menu.
        Run.until(() -> list.getChildCount() == 0 && ((View) list.getParent()).getVisibility() == View.INVISIBLE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appListInThePackColours() throws Exception {
        // The third business is renamed before opening so that its name is too long for a grid
        // cell.
        StubServer.data().getJSONArray("businesses").getJSONObject(2).put("biz_short_name", "Urban Threads Pottery Studio");
        PackList p = open("1");
        GridView grid = p.findViewById(R.id.appsList);
        Run.until(() -> grid.getChildCount() == 3);
        assertEquals("City Picks", header(p).getText().toString());
        assertEquals(Color.WHITE, header(p).getCurrentTextColor());
        // Run.texts ends each visible text with a newline, hence the trailing one.
        assertEquals("Sea Breeze Grill\nMorning Cup\nUrban Threads Pottery Studio\n", Run.texts(grid));
        // at 480 px the long name stays inside its cell and ends in "…"
        View screen = p.getWindow().getDecorView();
        // With native graphics, a measure and layout at 480 by 800 px give the name a real text
        // layout to check for ellipsis.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        TextView name = grid.getChildAt(2).findViewById(R.id.griditemtext);
        Layout line = name.getLayout();
        assertTrue(line.getEllipsisCount(0) > 0);
        // getLineLeft minus the scroll gives the line's x inside the view. The check keeps the
        // whole visible line within 0 and the view's width.
        float left = line.getLineLeft(0) - name.getScrollX();
        assertTrue(left >= 0 && left + line.getLineWidth(0) <= name.getWidth());
        assertEquals(View.GONE, p.findViewById(R.id.loadingOverLayout).getVisibility());

        // a tap opens that app
        grid.getChildAt(1).performClick();
        // The tap was on child 1, the second business, so biz_id is "2".
        Intent app = shadowOf(p).getNextStartedActivity();
        assertEquals("com.jaltaTix.Layout1", app.getComponent().getClassName());
        assertEquals("2", app.getStringExtra("biz_id"));
    }

    @Test
    public void emptyPackAndOffline() {
        PackList empty = open("2");
        Run.until(() -> Run.toast() != null);
        // trim is needed because Run.toast reads the app's toast layout through texts, which adds
        // a newline.
        assertEquals(empty.getString(R.string.menu_label_49), Run.toast().trim());
        assertEquals(0, ((GridView) empty.findViewById(R.id.appsList)).getChildCount());

        // offline: the offline screen, not hidden by the loader; reload opens the same pack
        Run.offline();
        PackList off = open("1");
        assertEquals(View.GONE, off.findViewById(R.id.loadingOverLayout).getVisibility());
        assertEquals(off.getString(R.string.no_internet), ((TextView) off.findViewById(R.id.offline_message)).getText().toString());
        // the about screen too
        PackList about = Run.open(PackList.class, new Intent(Run.app(), PackList.class).putExtra("layout", "pack_about"));
        assertEquals(off.getString(R.string.no_internet), ((TextView) about.findViewById(R.id.offline_message)).getText().toString());
        Run.online();
        // Reload restarts the activity with the same extras and finishes the offline one.
        off.findViewById(R.id.offline_reload).performClick();
        Intent again = shadowOf(off).getNextStartedActivity();
        assertEquals("applist", again.getStringExtra("layout"));
        assertEquals("1", again.getStringExtra("packid"));
        assertTrue(off.isFinishing());
    }

    @Test
    public void menuAboutShareRateContactGetApp() throws Exception {
        // new char[200] is all '\0', so replace yields 200 'x' characters, longer than the 139
        // kept for short-text targets.
        String longBody = new String(new char[200]).replace('\0', 'x');
        StubServer.data().getJSONArray("packs").getJSONObject(0).put("share_body", longBody);
        PackList p = open("1");
        Run.until(() -> header(p).getText().length() > 0);
        // The shared text is the body, a space, then this store link.
        String store = "https://play.google.com/store/apps/details?id=" + p.getPackageName();

        menu(p, 0);
        Intent about = shadowOf(p).getNextStartedActivity();
        assertEquals("pack_about", about.getStringExtra("layout"));
        PackList aboutScreen = Run.open(PackList.class, about);
        assertEquals("About", header(aboutScreen).getText().toString());
        assertEquals("<p>The best places in town.</p>", shadowOf((WebView) aboutScreen.findViewById(R.id.webViewInfo)).getLastLoadDataWithBaseURL().data);

        // share: the body and the store link; short-text targets get it cut to 139
        menu(p, 1);
        Intent chooser = shadowOf(p).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(longBody + " " + store, share.getStringExtra(Intent.EXTRA_TEXT));
        Bundle twitter = chooser.getBundleExtra(Intent.EXTRA_REPLACEMENT_EXTRAS).getBundle("com.twitter.android");
        // Only the first 139 characters of the body go to this target, followed by the same space
        // and link.
        assertEquals(longBody.substring(0, 139) + " " + store, twitter.getString(Intent.EXTRA_TEXT));

        menu(p, 2);
        assertEquals("market://details?id=" + p.getPackageName(), shadowOf(p).getNextStartedActivity().getDataString());

        menu(p, 3);
        Intent mail = shadowOf(p).getNextStartedActivity();
        assertEquals("picks@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello City Picks", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        menu(p, 4);
        Intent wizard = shadowOf(p).getNextStartedActivity();
        assertEquals(MarketMain.class.getName(), wizard.getComponent().getClassName());
        assertEquals("create_app_categories", wizard.getStringExtra("layout"));
    }

    @Test
    @Config(qualifiers = "w480dp-h200dp")
    public void menuTallerThanTheScreenClosesAndRuns() {
        PackList p = open("1");
        Run.until(() -> header(p).getText().length() > 0);
        p.btn_menu_click(null);
        ListView list = p.findViewById(R.id.pack_menu_list);
        Run.until(() -> list.getChildCount() > 0);
        // A last visible position below 4 means the fifth row is off screen.
        assertTrue(list.getLastVisiblePosition() < 4);
        list.performItemClick(list.getChildAt(2), 2, 2);
        Run.until(() -> ((View) list.getParent()).getVisibility() == View.INVISIBLE);
        assertEquals("market://details?id=" + p.getPackageName(), shadowOf(p).getNextStartedActivity().getDataString());
    }

    @Test
    public void noMailAppAndGetAppOffline() {
        PackList p = open("1");
        Run.until(() -> header(p).getText().length() > 0);
        // With checkActivities on, starting an intent that nothing resolves throws instead of
        // being recorded. That makes contact take its no-mail path and show menu_label_30.
        shadowOf(p.getApplication()).checkActivities(true);
        menu(p, 3);
        assertEquals(p.getString(R.string.menu_label_30), Run.toast().trim());

        Run.offline();
        menu(p, 4);
        assertEquals(p.getString(R.string.no_internet), Run.toast().trim());
        // Offline, get app shows the toast and starts nothing.
        assertNull(shadowOf(p).getNextStartedActivity());
    }
}
