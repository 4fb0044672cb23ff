/*
 * Robolectric tests of the personal zone, module 31 of a business app: the two-step phone check
 * (number, then code), the six tabs filled online and again offline, cards for modules a business
 * lacks with a request sent to the server stub, and items that open info screens, toasts or a
 * pop-up. Helpers verify a phone, tap views through real touch events, and read the fragment in
 * fragment_container after settling; each test opens its app through OpenAppTest and starts from
 * Run.server.
 */
package com.jaltaTix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.lormeDex.Order_info_Fragment;
import com.models.customerManager;
import com.paptap.R;
import com.paptap.Run;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devTools.appHelpers;
import user.userData;
import stubserver.StubServer;

/** Jobs 35-38: the personal zone of a business's app: the phone check, its tabs, a missing module, opening an item. */
@RunWith(RobolectricTestRunner.class)
public class PersonalZoneTest {

    @Before
    public void setUp() {
        Run.server();
    }

    /**
     * Reads the text of the TextView with that id under root; a missing id or a view of another
     * type makes the test fail with an exception.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view, so any view in the activity's window is found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Types into the phone check's field and taps Verify. */
    private static void verify(Layout1 app, String typed) {
        ((EditText) app.findViewById(R.id.editPhone)).setText(typed);
        app.findViewById(R.id.verifyButton).performClick();
    }

    /** Opens Sea Breeze Grill's personal zone, verifies Dana's phone and closes the greeting. */
    static PersonalZone_Fragment danasZone(Layout1 app) {
        OpenAppTest.module(app, "31");
        verify(app, "+972501234567");
        // Waits for the code stage before typing the code into the same field.
        Run.until(() -> app.findViewById(R.id.stageTwoWrapper).getVisibility() == View.VISIBLE);
        // the stand-in's SMS code is the number's last four digits
        verify(app, "4567");
        Run.until(() -> app.findViewById(R.id.doneWrapper).getVisibility() == View.VISIBLE);
        // Taps texResend on the done screen, then settles so the zone is the fragment shown.
        app.findViewById(R.id.texResend).performClick();
        Run.settle();
        return (PersonalZone_Fragment) app.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Touches the screen at the middle of v, as a finger does. */
    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates of the view's centre: a 100 by 40 view at (20, 300) is touched at
        // (70, 320).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // Dispatching from the root view sends the touch down the hierarchy as a finger would, so
        // it reaches whichever view lies at that point, unlike performClick on the view itself.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Run.settle();
    }

    @Test
    public void phoneAndCodeVerifyTheCustomer() throws Exception {
        Layout1 app = OpenAppTest.open(0);
        assertTrue(OpenAppTest.module(app, "31") instanceof PersonalZone_Fragment);
        // credentialsOpen stays true while the phone check is in front.
        assertTrue(app.credentialsOpen);

        // an invalid number: its message, and nothing is sent
        verify(app, "0501234567");
        // The toast comes before any request; settling then lets an empty phone_codes show that no
        // code was sent.
        assertEquals(app.getString(R.string.menu_label_254), Run.toast().trim());
        Run.settle();
        assertEquals(0, StubServer.data().getJSONObject("phone_codes").length());

        verify(app, "+972501234567");
        Run.until(() -> app.findViewById(R.id.stageTwoWrapper).getVisibility() == View.VISIBLE);
        // The code stage shows the number as it was typed.
        assertEquals("+972501234567", text(app, R.id.textSentToPhone));

        verify(app, "0000");
        // 0000 is not the code, so the refusal message menu_label_420 is awaited.
        Run.until(() -> app.getString(R.string.menu_label_420).equals(Run.toast().trim()));
        // any other reply (an expired code) is no acceptance either
        PersonalZone_Fragment zone = (PersonalZone_Fragment) app.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Any reply other than acceptance must leave the done stage hidden and store no valid
        // phone in the session.
        zone.responseValidation = "2";
        zone.afterValidationCode();
        assertEquals(View.GONE, app.findViewById(R.id.doneWrapper).getVisibility());
        assertEquals("", appHelpers.getSession("validPhoneNumber", app));

        verify(app, "4567");
        Run.until(() -> app.findViewById(R.id.doneWrapper).getVisibility() == View.VISIBLE);
        assertEquals("Welcome Dana Levi!", text(app, R.id.textDoneName));
        // The verified customer is stored under business "1" and this device's id.
        assertEquals("Dana Levi", customerManager.getCustFirstName("1", userData.deviceID));
    }

    @Test
    public void tabsComeFromTheAnswerAndOfflineFromLocalData() throws Exception {
        // A price on the first coupon, which the coupons tab must show as "25 ILS".
        StubServer.data().getJSONArray("coupons").getJSONObject(0).put("price", "25");
        Layout1 app = OpenAppTest.open(0);
        View zone = danasZone(app).getView();
        // Tab order is home, calendar, coupons, messages, orders, benefits; each tab's text is
        // kept to compare with the offline run.
        int[] tabs = {R.id.tabHomeContent, R.id.tabCalendarContent, R.id.tabCuponContent, R.id.tabPushContent, R.id.tabOrdersContent, R.id.tabBenefitsContent};
        String[] online = new String[tabs.length];
        for (int t = 0; t < tabs.length; t++) online[t] = Run.texts(zone.findViewById(tabs[t]));
        assertTrue(online[1].contains("Table for two") && online[1].contains("Cooking class"));
        assertTrue(online[1].contains("Address:\n1 Beach Road, Tel Aviv\n"));
        assertTrue(online[2].contains("Free dessert") && online[2].contains("Free drink") && online[2].contains("25 ILS"));
        assertTrue(online[3].contains("Live jazz tonight at 21:00") && online[3].contains("Kitchen closes early today"));
        assertTrue(online[4].contains("SB-1001") && online[4].contains("SB-0990"));
        assertTrue(online[5].contains("Lunch card") && online[5].contains("Birthday dessert"));
        // the home: one of each and the latest messages
        assertTrue(online[0].contains("Table for two") && online[0].contains("SB-1001") && online[0].contains("Kitchen closes early today"));

        // Offline, a new screen with the same intent rebuilds the zone from what the online run
        // stored, and every tab must read the same.
        Run.offline();
        Layout1 again = Run.open(Layout1.class, app.getIntent());
        View offline = OpenAppTest.module(again, "31").getView();
        for (int t = 0; t < tabs.length; t++) assertEquals(online[t], Run.texts(offline.findViewById(tabs[t])));

        // the business cancels the meetings: its "0" for none clears them here too
        Run.online();
        // After the server's meetings list is emptied, a new screen must drop the earlier meeting
        // rather than keep the stored one.
        StubServer.data().put("meetings", new JSONArray());
        View after = OpenAppTest.module(Run.open(Layout1.class, app.getIntent()), "31").getView();
        assertFalse(Run.texts(after.findViewById(R.id.tabCalendarContent)).contains("Table for two"));
    }

    /**
     * A fixed 480 by 800 mdpi screen gives the tabs real widths for the width check and the
     * touches.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void missingModuleShowsItsCardAndTheBusinessIsAsked() throws Exception {
        // Morning Cup has coupons but no meetings and no shop
        Layout1 app = OpenAppTest.open(1);
        View zone = OpenAppTest.module(app, "31").getView();
        // Skipping the phone check closes the credentials, so the tabs can be reached without
        // verifying.
        app.findViewById(R.id.btn_not_now).performClick();
        Run.settle();
        assertFalse(app.credentialsOpen);
        View calendar = zone.findViewById(R.id.tabCalendarContent);
        assertEquals("Morning Cup does not offer meetings yet", text(calendar, R.id.textEmptyMessage));
        assertEquals("Morning Cup does not have a shop yet", text(zone.findViewById(R.id.tabOrdersContent), R.id.textEmptyMessage));
        // This business has coupons, so its coupons tab has no missing-module card.
        assertNull(zone.findViewById(R.id.tabCuponContent).findViewById(R.id.notifyMissing));

        // 480 px wide: the six tabs share the bar and a tap on each shows it
        TabHost host = zone.findViewById(R.id.tabHost);
        // Each tap moves from another tab to the one checked, ending on the calendar.
        for (int t : new int[]{5, 4, 3, 2, 0, 1}) {
            View tab = host.getTabWidget().getChildTabViewAt(t);
            assertTrue(tab.getWidth() > 0);
            tap(tab);
            assertEquals(t, host.getCurrentTab());
        }
        // Tapping the calendar card's notify button hides it, shows menu_label_300, and asks the
        // server for module 17 of business 2.
        tap(calendar.findViewById(R.id.notifyMissing));
        assertEquals(View.GONE, calendar.findViewById(R.id.notifyMissing).getVisibility());
        assertEquals(app.getString(R.string.menu_label_300), text(calendar, R.id.textEmptyMessage));
        // The request goes out in the background, so the test waits for it.
        Run.until(() -> StubServer.data().optJSONArray("module_requests").length() == 1);
        JSONObject asked = StubServer.data().getJSONArray("module_requests").getJSONObject(0);
        assertEquals("2", asked.getString("biz_id"));
        assertEquals("17", asked.getString("mod_id"));
    }

    /** The screen the app shows now. */
    private static Fragment shown(Layout1 app) {
        // Settles first so a fragment change started by a click has been committed.
        Run.settle();
        return app.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The row at index of a tab's list, back in the personal zone first. */
    private static View row(Layout1 app, int tab, int index) {
        // Back first, since the last click left an item screen in front of the zone.
        app.onBackPressed();
        View zone = shown(app).getView();
        return ((ViewGroup) zone.findViewById(tab)).getChildAt(index);
    }

    @Test
    public void itemsOpenTheirScreens() {
        Layout1 app = OpenAppTest.open(0);
        View zone = danasZone(app).getView();
        ((ViewGroup) zone.findViewById(R.id.tabCuponContent)).getChildAt(0).findViewById(R.id.mainLayout).performClick();
        assertTrue(shown(app) instanceof Coupons_Info_Fragment);
        assertEquals("Free dessert", text(app, R.id.infoHeader));

        row(app, R.id.tabBenefitsContent, 0).performClick();
        assertTrue(shown(app) instanceof Loyalty_Info_Fragment);
        assertEquals("Birthday dessert", text(app, R.id.infoHeader));

        row(app, R.id.tabOrdersContent, 0).findViewById(R.id.card_view).performClick();
        assertTrue(shown(app) instanceof Order_info_Fragment);

        // the messages, latest first: a text-only one, a pop-up one, a plain one
        row(app, R.id.tabPushContent, 0).findViewById(R.id.card_view).performClick();
        // The first message has text only: it shows as a toast and the zone stays.
        assertEquals("Kitchen closes early today", Run.toast().trim());
        assertTrue(shown(app) instanceof PersonalZone_Fragment);

        ((ViewGroup) shown(app).getView().findViewById(R.id.tabPushContent)).getChildAt(1).findViewById(R.id.card_view).performClick();
        // The pop-up message starts a PopUp activity; Run.next opens it so its title can be read.
        Intent popUp = shadowOf(app).peekNextStartedActivity();
        assertEquals(PopUp.class.getName(), popUp.getComponent().getClassName());
        assertEquals("Tonight", text(Run.next(app), R.id.popUpTitle));

        ((ViewGroup) shown(app).getView().findViewById(R.id.tabPushContent)).getChildAt(2).findViewById(R.id.card_view).performClick();
        // The third message opens an Info_Fragment with its header.
        assertTrue(shown(app) instanceof Info_Fragment);
        assertEquals("Welcome", text(app, R.id.infoHeader));

        // offline a message shows its text and stays
        Run.offline();
        // Offline, the message that opened a screen online only shows its text as a toast.
        row(app, R.id.tabPushContent, 2).findViewById(R.id.card_view).performClick();
        assertEquals("Thanks for joining Sea Breeze Grill", Run.toast().trim());
        assertTrue(shown(app) instanceof PersonalZone_Fragment);
    }
}
