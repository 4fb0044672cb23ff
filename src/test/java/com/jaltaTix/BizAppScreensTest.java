/*
 * Robolectric tests of a business app's screens, run against the server stub that Run.server
 * prepares before each test. The action-menu and module tests open the first business's app
 * through OpenAppTest.open, tap menu rows or home modules, and check the fragment, adapter, dialog
 * or database row that results. The news test hosts a RecyclerView with a NewsAdapter in a bare
 * Activity, without any business app, and checks touch, paging and sharing.
 */
package com.jaltaTix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.dataManagement.PTNotificationObject;
import com.meldeto.EventsAdapter;
import com.meldeto.NewsAdapter;
import com.meldeto.PushAdapter;
import com.meldeto.formSpinnerAdapter;
import com.meldeto.spinnerAdapter;
import com.paptap.R;
import com.paptap.Run;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import devTools.dbUtils;
import stubserver.StubServer;
import user.userData;

/** Jobs 39 and 40: the business app's action menu, its module lists, its registration form and the news list. */
@RunWith(RobolectricTestRunner.class)
public class BizAppScreensTest {

    @Before
    public void setUp() {
        // Runs before every test, ahead of any change a test makes to StubServer.data.
        Run.server();
    }

    @Test
    public void actionMenuRunsTheNamedAction() throws Exception {
        // Adds a menu entry whose selector names no action in the app, so the menu has an entry it
        // cannot run.
        StubServer.data().getJSONArray("businesses").getJSONObject(0).getJSONArray("tabbar")
                .put(new JSONObject().put("fu_label", "Old action").put("fuselector", "noSuchAction").put("fu_type", "1"));
        Layout1 app = OpenAppTest.open(0);
        assertTrue(OpenAppTest.module(app, "30") instanceof Actions_Fragment);
        ListView menu = app.findViewById(R.id.pack_menu_list);
        // The menu fills after the app loads; its two rows are the details entry and the added
        // one.
        Run.until(() -> menu.getChildCount() == 2);
        // the bar's own entry (kind "3", Back) is not in this menu
        assertEquals("My details\nOld action\n", Run.texts(menu));

        // an action the app does not have does nothing
        Dialog before = Run.dialog();
        // Row 1 is the added entry: the dialog shown must be the same object before and after, and
        // the app must stay open.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Run.settle();
        assertSame(before, Run.dialog());
        assertFalse(app.isFinishing());

        // Row 0 opens the registration dialog, recognised by its name field.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertNotNull(Run.dialog().findViewById(R.id.regName));
    }

    @Test
    public void modulesOpenTheirListsAndTheFormItsSpinners() {
        Layout1 app = OpenAppTest.open(0);
        // Coupons has no screen in the app: nothing opens
        assertNull(OpenAppTest.module(app, "26"));
        // The home stays visible because no module screen replaced it.
        assertEquals(View.VISIBLE, app.findViewById(R.id.homeLayout).getVisibility());

        // Reaches the personal zone through the phone check, then opens all messages from the
        // zone's show-all button.
        View zone = PersonalZoneTest.danasZone(app).getView();
        zone.findViewById(R.id.btn_show_all_Push).performClick();
        Run.settle();
        RecyclerView list = app.findViewById(R.id.moduleList);
        assertTrue(list.getAdapter() instanceof PushAdapter);
        assertEquals(3, list.getAdapter().getItemCount());
        // a row bound again, to a message without a send time, shows no time
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // A message whose send time is the text "null" is the case checked here.
        PTNotificationObject noTime = new PTNotificationObject();
        noTime.setSendTime("null");
        ((RecyclerView.Adapter) new PushAdapter(app, new ArrayList<>(Collections.singletonList(noTime)), R.layout.personal_zone_push_layout, null, null)).bindViewHolder(row, 0);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.txtTime)).getText().toString());

        // Back returns to the home, whose own show-all button opens the meetings list with its two
        // entries.
        app.onBackPressed();
        Run.settle();
        app.findViewById(R.id.btn_show_all).performClick();
        Run.settle();
        RecyclerView meetings = app.findViewById(R.id.moduleList);
        assertTrue(meetings.getAdapter() instanceof EventsAdapter);
        assertEquals(2, meetings.getAdapter().getItemCount());

        // the settings button opens the customer's details with the stored country, and saves a state
        app.onBackPressed();
        Run.settle();
        app.findViewById(R.id.imgButtonSettings).performClick();
        Dialog form = Run.dialog();
        Spinner country = form.findViewById(R.id.regCountry);
        Spinner state = form.findViewById(R.id.regState);
        // The country spinner holds maps keyed by _id; the stored country is the one with _id "2".
        assertTrue(country.getAdapter() instanceof spinnerAdapter);
        assertTrue(state.getAdapter() instanceof formSpinnerAdapter);
        assertEquals("2", ((HashMap<?, ?>) country.getSelectedItem()).get("_id"));
        // Choosing state index 3 and confirming must store "3" in the customer's row.
        state.setSelection(3);
        ((AlertDialog) form).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.settle();
        // The customer row is keyed by business 1 and this device's id from userData, so this
        // reads the state just saved.
        String stored = new dbUtils(app).dbGetString(String.format("select cust_state from tbl_Customers where cust_biz_id = 1 and cust_id = '%s'", userData.deviceID));
        assertEquals("3", stored);
    }

    @Test
    public void newsListLoadsMoreNearItsEndAndShares() {
        // A bare Activity hosts the list, so the adapter is tested without a business app.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        a.setContentView(list);
        LinkedList<HashMap<String, String>> news = new LinkedList<>();
        for (int i = 0; i < 30; i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put("headLine", "News " + i);
            // The escaped apostrophe in the data must show unescaped, as checked after the first
            // layout.
            item.put("news", "It\\'s story " + i);
            item.put("postTime_date", "2024-01-01 09:00:00");
            // Row 0 names transparent.png as its picture; the share check at the end treats that
            // row as having none.
            item.put("bodyImage", i == 0 ? "transparent.png" : "post_" + i + ".jpg");
            news.add(item);
        }
        // loads counts next-page requests; taps counts short taps at index 0 and long presses at
        // index 1.
        int[] loads = {0}, taps = {0, 0};
        NewsAdapter adapter = new NewsAdapter(a, news, list, item -> taps[0]++, item -> taps[1]++, () -> loads[0]++);
        list.setAdapter(adapter);
        Run.settle();
        assertTrue(Run.texts(list.getChildAt(0)).contains("It's story 0"));

        // a long press runs the long action only, not the tap's as well
        View row = list.getChildAt(0);
        // Down, then a second of idle looper time so the long-press timeout passes, then up at the
        // same point.
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        Run.settle();
        assertArrayEquals(new int[]{0, 1}, taps);

        // the first scroll only finds the list's layout; far from the end nothing more is asked
        list.scrollBy(0, 10);
        list.scrollBy(0, 10);
        assertEquals(0, loads[0]);
        // near the end one more page is asked, once until the owner clears isLoading
        list.scrollToPosition(29);
        Run.settle();
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        assertEquals(1, loads[0]);

        // a row without a picture shares its headline only
        list.scrollToPosition(0);
        Run.settle();
        list.getChildAt(0).findViewById(R.id.shareImage).performClick();
        // The share goes out wrapped in a chooser; the shared intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("News 0", share.getStringExtra(Intent.EXTRA_TEXT).trim());
    }
}
