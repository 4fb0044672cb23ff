/*
 * Tests the customer card opened from the admin's customer list. They cover the content of every
 * tab, saving the details form, punching reward cards, changing an order's status and saving group
 * membership. They also cover edge cases: a business with no groups, an order with no date, being
 * offline and a reused list row. When a test needs other data, it edits StubServer.data() before
 * opening the app. It then checks what a save sent by reading the server's records back through
 * stored, a helper that AdminTest and GroupsTest use as well.
 */
package com.lormeDex;

import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.paptap.R;
import com.paptap.Run;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 26, 28-30: a customer's card, its details form, punches, orders and groups. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCardTest {

    @Before
    public void setUp() {
        // Each test gets its own server, so data edited in one test does not reach the next.
        Run.server();
    }

    @Test
    public void cardShowsEveryTabFromTheBackEnd() {
        MyApp app = Admin.start();
        CustomerFragment dana = Admin.card(app, "Dana Levi");
        assertEquals("Dana Levi", app.toolbarLabel.getText().toString());
        // the details form: a label and a box per field, the id hidden
        assertTrue(Admin.tab(dana, 0).contains("first name\nDana Levi\nemail\ndana@example.com\n"));
        String benefits = Admin.tab(dana, 1);
        assertTrue(benefits.contains("Birthday dessert") && benefits.contains("Coffee card"));
        assertTrue(Admin.tab(dana, 2).contains("SB-1001"));
        String coupons = Admin.tab(dana, 3);
        assertTrue(coupons.contains("Free dessert") && coupons.contains("Free drink"));
        assertTrue(Admin.tab(dana, 4).contains("Claimed Free dessert"));
        String groups = Admin.tab(dana, 5);
        assertTrue(groups.contains("VIP") && groups.contains("Newsletter"));
        assertTrue(Admin.tab(dana, 6).contains("Table for two"));
        assertTrue(Admin.tab(dana, 7).contains("Lunch card"));

        // Omer has no benefits, orders, coupons or meetings: their placeholders show
        app.globalGoBack();
        Run.settle();
        CustomerFragment omer = Admin.card(app, "Omer Cohen");
        // The second customer has no benefits, orders, coupons or meetings, so all four
        // placeholders must be visible.
        for (int id : new int[]{R.id.noRewards, R.id.noOrders, R.id.noCoupons, R.id.noMeetings}) {
            assertEquals(View.VISIBLE, omer.view.findViewById(id).getVisibility());
        }
        // This customer does have a reward card (the punch test finds it at 4 of 5), so its
        // placeholder stays GONE.
        assertEquals(View.GONE, omer.view.findViewById(R.id.noRewardCards).getVisibility());
    }

    @Test
    public void savingGroupsOfABusinessWithoutGroupsDoesNoHarm() {
        // Morning Cup loses its only group
        StubServer.data().optJSONArray("groups").remove(2);
        // The groups entry at index 2 was removed just above, before the app opens, so business 2
        // loads without it.
        MyApp app = Run.open(MyApp.class, Run.admin("2"));
        // Business 2 has a single customer, so a list of size one means its load has finished.
        Run.until(() -> app.customersList.size() == 1);
        CustomerFragment noa = Admin.card(app, "Noa Bar");
        assertTrue(Admin.tab(noa, 5).contains(app.getString(R.string.no_groups)));
        noa.view.findViewById(R.id.btn_save_form).performClick();
        Run.settle();
        assertEquals(app.getString(R.string.forms_saved), Run.toast().trim());
        // The save must still report forms_saved and leave the button clickable, even though there
        // were no groups to send.
        assertTrue(noa.view.findViewById(R.id.btn_save_form).isClickable());
    }

    @Test
    public void offlineCardShowsNoInternet() {
        MyApp app = Admin.start();
        // The list loaded while online; tapping a row after going offline must only show
        // no_internet.
        Run.offline();
        Admin.row(app.findViewById(R.id.listCustomers), "Dana Levi").performClick();
        Run.settle();
        assertEquals(app.getString(R.string.no_internet), Run.toast().trim());
    }

    /** A value the stand-in keeps: the first row of a table whose key has the value. */
    static String stored(String table, String key, String value, String field) {
        // Scans the table in order and returns the first row whose key string equals value, or
        // null if no row matches. Reading StubServer.data() on every access lets Run.until polls
        // see changes the server makes.
        for (int i = 0; i < StubServer.data().optJSONArray(table).length(); i++) {
            if (StubServer.data().optJSONArray(table).optJSONObject(i).optString(key).equals(value)) {
                return StubServer.data().optJSONArray(table).optJSONObject(i).optString(field);
            }
        }
        return null;
    }

    @Test
    public void detailsFormSavesTheEditedFields() {
        MyApp app = Admin.start();
        CustomerFragment dana = Admin.card(app, "Dana Levi");
        ViewGroup form = dana.view.findViewById(R.id.tabHomeContent);
        // the box after the "city" label
        for (int i = 0; i < form.getChildCount(); i++) {
            // Finds the child whose whole text is the "city" label and types into the child right
            // after it, the box that belongs to that label.
            if (Run.texts(form.getChildAt(i)).equals("city\n")) ((EditText) form.getChildAt(i + 1)).setText("Haifa");
        }
        dana.view.findViewById(R.id.btn_save_form).performClick();
        // The card's customer is stored under cust_id dev-dana, and the wait lasts until the
        // server holds the new city.
        Run.until(() -> "Haifa".equals(stored("customers", "cust_id", "dev-dana", "cust_city")));
        // An untouched field keeps its value, so the save sends the other fields as they were.
        assertEquals("female", stored("customers", "cust_id", "dev-dana", "cust_gender"));
        Run.settle();
        assertEquals(app.getString(R.string.forms_saved), Run.toast().trim());
    }

    @Test
    public void punchAddsAStampAndTheLastPunchFillsTheCard() {
        MyApp app = Admin.start();
        CustomerFragment dana = Admin.card(app, "Dana Levi");
        Admin.tab(dana, 7);
        View lunch = Admin.row(dana.view.findViewById(R.id.listRewardCards), "Lunch card");
        // The card shows stamps over total: 3/10 here, and the popup asks about one more punch,
        // 4/10.
        assertTrue(Run.texts(lunch).contains("3/10"));
        lunch.findViewById(R.id.redeemWrapper).performClick();
        assertTrue(Run.texts(app.findViewById(R.id.popupData)).contains(app.getString(R.string.sure_to_punch) + " 4/10?"));
        Admin.ok(app);
        // Card 101 must go from 3 to 4 stamps on the server before the row is read again.
        Run.until(() -> "4".equals(stored("cards", "customer_card_id", "101", "stamps")));
        assertTrue(Run.texts(Admin.row(dana.view.findViewById(R.id.listRewardCards), "Lunch card")).contains("4/10"));

        // Omer's card has 4 of 5: the punch fills it and it leaves the list
        app.globalGoBack();
        Run.settle();
        CustomerFragment omer = Admin.card(app, "Omer Cohen");
        Admin.tab(omer, 7);
        Admin.row(omer.view.findViewById(R.id.listRewardCards), "Lunch card").findViewById(R.id.redeemWrapper).performClick();
        Admin.ok(app);
        // Card 104 goes from 4 to 5 of 5, which fills it, so the list empties and fully_punched is
        // shown.
        Run.until(() -> ((RecyclerView) omer.view.findViewById(R.id.listRewardCards)).getAdapter().getItemCount() == 0);
        assertEquals(app.getString(R.string.fully_punched), Run.toast().trim());
        assertEquals("5", stored("cards", "customer_card_id", "104", "stamps"));
    }

    @Test
    public void orderStatusIsKeptAndTheOrderOpens() {
        MyApp app = Admin.start();
        CustomerFragment dana = Admin.card(app, "Dana Levi");
        Admin.tab(dana, 2);
        View order = Admin.row(dana.view.findViewById(R.id.listOrders), "SB-1001");
        order.findViewById(R.id.editOrder).performClick();
        RadioGroup statuses = app.findViewById(R.id.radioGroupBox);
        // The dialog opens on the order's current status 1; choosing 2 and OK must store status_id
        // 2 for record 1.
        assertEquals(R.id.radioStatus1, statuses.getCheckedRadioButtonId());
        statuses.check(R.id.radioStatus2);
        Admin.ok(app);
        Run.until(() -> "2".equals(stored("orders", "recordID", "1", "status_id")));
        Run.settle();
        // The row's text changes to the status-2 label without reopening the card.
        assertTrue(Run.texts(Admin.row(dana.view.findViewById(R.id.listOrders), "SB-1001")).contains(app.getString(R.string.order_status_2)));

        Admin.row(dana.view.findViewById(R.id.listOrders), "SB-1001").findViewById(R.id.orderDetails).performClick();
        Run.settle();
        String details = Run.texts(app.getSupportFragmentManager().findFragmentByTag("Order_info_Fragment").getView());
        // The message argument prints the details on failure.
        assertTrue(details, details.contains("SB-1001") && details.contains("Gift box") && details.contains("117"));
    }

    @Test
    public void orderWithoutADateIsListed() throws Exception {
        // The first order loses its time before the app loads, and both orders must still be
        // listed.
        StubServer.data().optJSONArray("orders").optJSONObject(0).put("cto_order_tyme", "");
        CustomerFragment dana = Admin.card(Admin.start(), "Dana Levi");
        String orders = Admin.tab(dana, 2);
        assertTrue(orders, orders.contains("SB-1001") && orders.contains("SB-0990"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedRowKeepsItsOwnPicture() {
        CustomerFragment dana = Admin.card(Admin.start(), "Dana Levi");
        // two rewards and two coupons, their pictures not kept yet
        for (int id : new int[]{R.id.listRewards, R.id.listCoupons}) {
            RecyclerView list = dana.view.findViewById(id);
            // A holder is made and bound by hand, so one row can be rebound to other positions.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            ImageView picture = row.itemView.findViewById(R.id.cardImage);
            list.getAdapter().bindViewHolder(row, 1);
            Run.until(() -> picture.getDrawable() != null);
            // the row shows the first item, whose picture loads, then at once the second again
            list.getAdapter().bindViewHolder(row, 0);
            list.getAdapter().bindViewHolder(row, 1);
            Drawable second = picture.getDrawable();
            Run.sleep(1500);
            Run.settle();
            // After 1500 ms and a settle, the drawable must be the very same object, so item 0's
            // late load did not land on this row.
            assertSame(second, picture.getDrawable());
        }
    }

    @Test
    public void customerGroupsAreSavedAndTheNextCardShowsThem() {
        MyApp app = Admin.start();
        CustomerFragment omer = Admin.card(app, "Omer Cohen");
        Admin.tab(omer, 5);
        View vip = Admin.row(omer.view.findViewById(R.id.listGroups), "VIP");
        SwitchCompat in = vip.findViewById(R.id.isActive);
        assertFalse(in.isChecked());
        // The VIP switch starts off, and clicking it turns it on before the save.
        in.performClick();
        omer.view.findViewById(R.id.btn_save_form).performClick();
        // Group index 0's members must come to include the quoted id "2".
        Run.until(() -> StubServer.data().optJSONArray("groups").optJSONObject(0).optJSONArray("members").toString().contains("\"2\""));
        Run.settle();
        assertEquals(app.getString(R.string.forms_saved), Run.toast().trim());
        // white on blue
        assertEquals(ContextCompat.getColor(app, R.color.white), ((TextView) ShadowToast.getLatestToast().getView()).getCurrentTextColor());

        app.globalGoBack();
        Run.settle();
        // Opening the card again reads membership back from the server, so the switch must now be
        // on.
        CustomerFragment again = Admin.card(app, "Omer Cohen");
        Admin.tab(again, 5);
        assertTrue(((SwitchCompat) Admin.row(again.view.findViewById(R.id.listGroups), "VIP").findViewById(R.id.isActive)).isChecked());
    }
}
