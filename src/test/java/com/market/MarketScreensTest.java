/*
 * Tests the market's other screens. Each is a Main picked by its "layout" extra: category
 * drill-down, search, favourites, the about and blog web pages, and settings. screen() opens Main
 * straight on one layout. rows() and tapRow() read and tap list rows once enough of them are laid
 * out. Several tests switch the connection with Run.offline() and Run.online() between screens to
 * see what is shown from local storage. They also read the database through dbUtils to check what
 * a screen wrote.
 */
package com.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.paptap.R;
import com.paptap.Run;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import devTools.dbUtils;
import stubserver.StubServer;

/** Jobs 14-19: categories, search, favourites, about, blog and settings. */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {

    @Before
    public void setUp() {
        Run.server();
    }

    /** Main on one screen, as the menu and the screens open it. */
    static Main screen(String layout, String key, String value) {
        // Opens Main on a screen without passing through the featured start. NearMeTest opens the
        // near-me screen the same way.
        Intent i = new Intent(Run.app(), Main.class).putExtra("layout", layout);
        // A null key adds no extra. Categories, favourites, about, blog and settings need none.
        if (key != null) i.putExtra(key, value);
        return Run.open(Main.class, i);
    }

    /** Taps the row at position of a list whose rows carry their index as a tag. */
    private static void tapRow(Main a, int list, int position) {
        ListView l = a.findViewById(list);
        // Waits for at least position + 1 rows, so that getChildAt(position) below exists. For
        // position 1, two rows must be laid out.
        Run.until(() -> l.getChildCount() > position);
        // The click goes to the view inside the row that carries the boxed index as its tag, not
        // to the row view itself.
        Run.tagged(l.getChildAt(position), Integer.valueOf(position)).performClick();
    }

    private static String rows(Main a, int list) {
        ListView l = a.findViewById(list);
        // Waits until each adapter item has a child view, so the returned text covers every row.
        Run.until(() -> l.getAdapter() != null && l.getChildCount() == l.getAdapter().getCount());
        return Run.texts(l);
    }

    @Test
    public void categoriesSubCategoriesAndBusinesses() {
        Main categories = screen("category", null, null);
        assertTrue(rows(categories, R.id.category_list).contains("SHOPPING"));
        // Row 1 is Shopping, and its id "2" reaches the next screen in the Cat_id extra.
        tapRow(categories, R.id.category_list, 1);
        Main shopping = (Main) Run.next(categories);
        assertEquals("2", shopping.getIntent().getStringExtra("Cat_id"));
        String subs = rows(shopping, R.id.category_list);
        assertTrue(subs.contains("Fashion") && subs.contains("Electronics"));

        // Electronics has no businesses: its message, and nothing opens
        tapRow(shopping, R.id.category_list, 1);
        // trim() makes the comparison ignore any whitespace around the toast's text.
        assertEquals(shopping.getString(R.string.menu_label_31), Run.toast().trim());
        assertNull(shadowOf(shopping).getNextStartedActivity());

        // Row 0, Fashion, does have businesses, and tapping it opens their list.
        tapRow(shopping, R.id.category_list, 0);
        Main fashion = (Main) Run.next(shopping);
        assertTrue(rows(fashion, R.id.category_list).contains("Urban Threads"));
    }

    @Test
    public void searchShowsMatchesOrNoRecords() {
        // A term with matches lists them in the same category_list used by the category screens.
        Main found = screen("searchlist", "search_string", "spa");
        assertTrue(rows(found, R.id.category_list).contains("Lotus Spa"));

        Main none = screen("searchlist", "search_string", "zzzz");
        // A term with no matches shows the noRecords view, holding the menu_label_49 text,
        // instead.
        Run.until(() -> none.findViewById(R.id.noRecords).getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.menu_label_49), Run.texts(none.findViewById(R.id.noRecords)).trim());
    }

    @Test
    public void favouritesListAddIconAndRemove() throws Exception {
        Main info = AppInfoTest.openInfo();
        // The install tap is what puts the business into the favourites read below. The wait ends
        // when the install button is hidden.
        info.findViewById(R.id.bizinfoInstall).performClick();
        Run.until(() -> info.findViewById(R.id.bizinfoInstall).getVisibility() == View.GONE);

        // With the connection off, this screen can only show what the install stored on the
        // device, icon included.
        Run.offline();
        Main offline = screen("favorites", null, null);
        assertTrue(rows(offline, R.id.favorites_list).contains("Sea Breeze Grill\nFood & Drink"));
        ImageView icon = ((ListView) offline.findViewById(R.id.favorites_list)).getChildAt(0).findViewById(R.id.imgGridInflater);
        Run.until(() -> icon.getDrawable() != null);

        // Back online for the icon and remove buttons.
        Run.online();
        Main favourites = screen("favorites", null, null);
        ListView list = favourites.findViewById(R.id.favorites_list);
        rows(favourites, R.id.favorites_list);
        list.getChildAt(0).findViewById(R.id.btnAddIcon).performClick();
        List<Intent> sent = shadowOf(favourites.getApplication()).getBroadcastIntents();
        // The latest broadcast must be the launcher's install-shortcut action.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());

        list.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        AlertDialog confirm = (AlertDialog) Run.dialog();
        // Nothing is removed until the confirm dialog's positive button is pressed.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.until(() -> favourites.findViewById(R.id.favorites_list) != null && list.getAdapter().getCount() == 0);
        // Removal is checked in three places: the back end's favorites array, an
        // uninstall-shortcut broadcast and the local tbl_favorites table.
        assertEquals(0, StubServer.data().getJSONArray("favorites").length());
        sent = shadowOf(favourites.getApplication()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());
        assertEquals(0, new dbUtils(favourites).dbGetRows("select * from tbl_favorites").getCount());
    }

    @Test
    public void aFavouriteWithoutItsLayoutOpensTheDefaultOne() {
        // Inserts a favourite straight into tbl_favorites without setting any layout column, so
        // opening it has no layout to follow.
        new dbUtils(Run.app()).dbExecuteSQL("insert into tbl_favorites (biz_id, biz_short_name, biz_icon, biz_first_id, biz_num_mod, biz_category_id)"
                + " values (1, 'Sea Breeze Grill', 'grill.png', 11, 2, 1)");
        Main favourites = screen("favorites", null, null);
        rows(favourites, R.id.favorites_list);
        ((ListView) favourites.findViewById(R.id.favorites_list)).getChildAt(0).findViewById(R.id.btnOpen).performClick();
        Intent open = shadowOf(favourites).getNextStartedActivity();
        // With no layout stored, the open button starts Layout1 with "Menu" as its view type.
        assertEquals("com.jaltaTix.Layout1", open.getComponent().getClassName());
        assertEquals("Menu", open.getStringExtra("ms_view_type"));
    }

    @Test
    public void aboutIsCachedForOffline() throws Exception {
        // The expected text comes from the back end's own about record, so the check follows
        // whatever that record holds.
        String text = StubServer.data().getJSONObject("about").getString("eng");
        Main about = screen("aboutpappap", null, null);
        // The page is loaded through loadDataWithBaseURL rather than by URL, so the shadow's last
        // such call holds its HTML.
        Run.until(() -> shadowOf((WebView) about.findViewById(R.id.aboutPapTapWV)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) about.findViewById(R.id.aboutPapTapWV)).getLastLoadDataWithBaseURL().data.contains(text));
        // Besides the back end's text, the page shows the app's version line.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.aboutPapTapWV)).getLastLoadDataWithBaseURL().data.contains("Version: 1.0"));

        // With the connection off, a second about screen still shows the same text. It can only
        // get it from what the first visit kept.
        Run.offline();
        Main cached = screen("aboutpappap", null, null);
        ShadowWebView web = shadowOf((WebView) cached.findViewById(R.id.aboutPapTapWV));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains(text));
    }

    @Test
    public void blogLoadsTheDomainsBlogAndSendsOtherHostsOut() {
        Main blog = screen("blogpappap", null, null);
        WebView web = blog.findViewById(R.id.aboutPapTapWV);
        // The blog address is the back end's host followed by /blog/ and the market=1 query.
        assertEquals("http://localhost/blog/?market=1", shadowOf(web).getLastLoadedUrl());
        // A link on the blog's own host loads inside the WebView and starts no activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/blog/post");
        assertEquals("http://localhost/blog/post", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(blog).getNextStartedActivity());
        // A link to any other host goes to an ACTION_VIEW intent carrying that address.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/x");
        Intent out = shadowOf(blog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("http://example.org/x"), out.getData());
        // a mail link has no host: it goes out to the mail app
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@example.org");
        assertEquals(Uri.parse("mailto:info@example.org"), shadowOf(blog).getNextStartedActivity().getData());
    }

    @Test
    public void settingsAreCheckedAndSaved() {
        Main settings = screen("settings", null, null);
        // the seed's country 1 has states, and none is chosen yet
        settings.findViewById(R.id.btn_endStep).performClick();
        // Saving with no state chosen is refused with the menu_label_18 toast.
        assertEquals(settings.getString(R.string.menu_label_18), Run.toast().trim());

        Spinner state = settings.findViewById(R.id.tbState);
        // Index 3 chooses a state, so the saved USR_STATE_ID must be something other than "0".
        // Run.settle() lets the selection take effect before saving.
        state.setSelection(3);
        Run.settle();
        // The miles button is why USR_DISTANCE_TYPE is read back as "1".
        settings.findViewById(R.id.btnMiles).performClick();
        settings.findViewById(R.id.btn_endStep).performClick();
        // A valid save finishes the screen with result code 6.
        Run.until(settings::isFinishing);
        assertEquals(6, shadowOf(settings).getResultCode());
        android.database.Cursor row = new dbUtils(settings).dbGetRows("select USR_STATE_ID, USR_DISTANCE_TYPE from tbl_settings");
        assertNotEquals("0", row.getString(0));
        assertEquals("1", row.getString(1));

        // With the country cleared to 0, a new settings screen refuses to save and shows
        // menu_label_101.
        new dbUtils(settings).dbExecuteSQL("update tbl_settings set USR_COUNTRY_ID=0");
        Main noCountry = screen("settings", null, null);
        noCountry.findViewById(R.id.btn_endStep).performClick();
        assertEquals(noCountry.getString(R.string.menu_label_101), Run.toast().trim());

        // Country 2 with USR_DEFAULT_LNG 0 is refused with menu_label_176.
        new dbUtils(settings).dbExecuteSQL("update tbl_settings set USR_COUNTRY_ID=2, USR_DEFAULT_LNG=0");
        Main noLanguage = screen("settings", null, null);
        noLanguage.findViewById(R.id.btn_endStep).performClick();
        assertEquals(noLanguage.getString(R.string.menu_label_176), Run.toast().trim());
    }
}
