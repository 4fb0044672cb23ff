/*
 * Tests customerManager's requests against the stub server, which setUp restarts with its seed
 * data before each test. Requests go out through the manager's own calls, and its callback stores
 * each response in answers under its request code. Each test polls with Run.until until the
 * expected code appears, then casts or parses the stored object. A punch followed by a second
 * card() call shows the stamp count change on the server's side. The last test skips the network
 * and works on the device database through static calls.
 */
package com.models;

import static org.junit.Assert.*;

import com.biz.dataManagement.MessagesData;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.biz.dataManagement.PTLoyaltyObject;
import com.paptap.Run;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The network layer and the stand-in back end, through customerManager's own calls. */
@RunWith(RobolectricTestRunner.class)
public class CustomerManagerTest {

    // customerManager's request codes
    private static final int GET_CUSTOMER_DATA = 20, REDEEM_BENEFIT = 22, PUNCH_CARD = 23;

    /**
     * Keyed by request code, so a later response with the same code replaces the earlier one;
     * tests clear the map before a request whose answer they wait for.
     */
    private final Map<Integer, Object> answers = new HashMap<>();
    /**
     * The callback is the only path by which responses reach the tests.
     */
    private final customerManager manager = new customerManager((code, response) -> answers.put(code, response));

    @Before
    public void setUp() {
        // Resetting the seed data keeps the counts fixed, so the punch in one test can't raise the
        // stamps another test reads.
        Run.server();
    }

    private PTCustomerData card() {
        // Without this clear, a GET_CUSTOMER_DATA answer from an earlier call would satisfy the
        // wait at once. The second card() in the first test would then return the old card with 3
        // stamps instead of 4.
        answers.clear();
        manager.getCustomerFromServer("1", "dev-dana");
        // Run.until polls up to 400 times, 25 ms apart, and fails the test if the answer never
        // comes.
        Run.until(() -> answers.containsKey(GET_CUSTOMER_DATA));
        return (PTCustomerData) answers.get(GET_CUSTOMER_DATA);
    }

    private static int stamps(PTCustomerData card, String cardId) {
        for (PTLoyaltyObject c : card.getLoyaltyCards()) {
            if (c.getCustomer_card_id().equals(cardId)) return Integer.parseInt(c.getStamps());
        }
        // -1 when no card has that id, so a missing card fails the count assertion instead of
        // throwing.
        return -1;
    }

    @Test
    public void customerCardMatchesTheSeedAndAPunchCounts() {
        PTCustomerData card = card();
        // the details form: the hidden cust_id, then the name
        assertEquals("Dana Levi", card.getDetails().optJSONArray("fields").optJSONObject(1).optString("value"));
        // the seed's Dana: 2 history rows, 2 groups, 2 rewards (a personal card, a full coffee
        // card), 2 claimed coupons, 2 meetings, 2 orders and 1 loyalty card with 3 stamps
        assertEquals(2, card.getHistory().size());
        assertEquals(2, card.getGroups().size());
        assertEquals(2, card.getRewards().size());
        assertEquals(2, card.getCoupons().size());
        assertEquals(2, card.getMeetings().size());
        assertEquals(2, card.getOrders().size());
        assertEquals(1, card.getLoyaltyCards().size());
        assertEquals(3, stamps(card, "101"));

        // The punch's own answer is only waited on, not inspected; the new count is read by
        // fetching the whole card again.
        answers.clear();
        manager.punchLoyalty("1", "101");
        Run.until(() -> answers.containsKey(PUNCH_CARD));
        assertEquals(4, stamps(card(), "101"));
    }

    @Test
    public void wrongRedeemCodeIsRefusedWithAMessageTheAppHas() throws Exception {
        manager.redeamCoupon("1", "1", "0000");
        Run.until(() -> answers.containsKey(REDEEM_BENEFIT));
        // Unlike GET_CUSTOMER_DATA's PTCustomerData, this answer arrives as a raw JSON string.
        JSONObject reply = new JSONObject((String) answers.get(REDEEM_BENEFIT));
        assertEquals("0", reply.getString("result"));
        // getIdentifier returns 0 when the app has no string resource of that name, so the
        // server's message must name one.
        assertNotEquals(0, Run.app().getResources().getIdentifier(reply.getString("message"), "string", Run.app().getPackageName()));
    }

    @Test
    public void customersListCountsTheUnreadMessagesKeptOnTheDevice() throws Exception {
        // Two customers of business 1 go straight into the local table, with no request to the
        // server.
        customerManager.saveCustomerToDB(new JSONArray("[{\"cust_id\": \"dev-dana\", \"cust_biz_id\": \"1\", \"cust_first_name\": \"Dana\", \"cust_email\": \"\", \"cust_need_photo_update\": \"0\"},"
                + "{\"cust_id\": \"dev-omer\", \"cust_biz_id\": \"1\", \"cust_first_name\": \"Omer\", \"cust_email\": \"\", \"cust_need_photo_update\": \"0\"}]"));
        MessagesData m = new MessagesData();
        m.setMessageID(1);
        m.setMessageCustID("dev-dana");
        m.setMessageTimeStamp("2024-02-01 10:05:00");
        m.setMessageText("Hi");
        m.setMessageDir("1");
        // The single message is saved for the first customer before the list is read, so his count
        // is 1.
        chatManager.saveChatMessages("1", m);
        ArrayList<PTCustomer> customers = customerManager.getCustomersList("1", "device", "customers");
        assertEquals("1", customers.get(0).getNew_messages());
        // none for Omer, who has no messages
        assertEquals("0", customers.get(1).getNew_messages());
    }
}
