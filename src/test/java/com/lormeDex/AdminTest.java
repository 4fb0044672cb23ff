/*
 * Robolectric tests of the admin screen MyApp working against the StubServer back end. Each test
 * starts a seeded business through Admin.start, drives either the toolbar menu or a customer row's
 * menu, and then checks started intents, toasts, session values and the records the server keeps.
 * The setUp method writes the admin's email and id into the session before any activity opens, so
 * every test starts signed in. The back end answers asynchronously, so waits go through Run.until
 * and Run.settle rather than fixed delays.
 */
package com.lormeDex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;

import com.paptap.R;
import com.paptap.Run;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import devTools.appHelpers;
import stubserver.StubServer;

/** Jobs 24, 25 and 32: the admin's start, log out, opening the business app, a customer row's call and chat. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    @Before
    public void setUp() {
        // The server starts before the session is written and before any test opens the activity.
        Run.server();
        // signed in as the seed's owner
        appHelpers.setSession("AdminEmail", "owner@example.com", Run.app());
        // The logout tests later expect both of these keys back as empty strings.
        appHelpers.setSession("AdminID", "7", Run.app());
    }

    /** Taps an item of the toolbar's menu. */
    static void tap(MyApp app, MenuItem item) {
        ((MenuBuilder) app.toolbar.getMenu()).performItemAction(item, 0);
        // Settling runs the work the menu action posted, so callers can assert as soon as tap
        // returns.
        Run.settle();
    }

    /**
     * Gives the owner row's logout_date: empty while none was stored, because optString returns ""
     * for a missing field, and null only if no owner row has that email.
     */
    private static String loggedOut() {
        return CustomerCardTest.stored("owners", "email", "owner@example.com", "logout_date");
    }

    @Test
    public void logoutTellsTheBackEndAndClearsTheSession() {
        MyApp app = Admin.start();
        assertTrue(Run.texts(app.findViewById(R.id.listCustomers)).contains("Omer Cohen"));
        tap(app, app.mLogoutItem);
        // This waits on the server first, so the session asserts below run only after the logout
        // request has finished.
        Run.until(() -> !loggedOut().isEmpty());
        assertEquals("", appHelpers.getSession("AdminEmail", app));
        assertEquals("", appHelpers.getSession("AdminID", app));
        assertTrue(app.isFinishing());
        assertEquals(extendAdminActivity.LOGOUT, shadowOf(app).getResultCode());
    }

    @Test
    public void previewOpensTheBusinessApp() {
        MyApp app = Admin.start();
        tap(app, app.mPreviewItem);
        // Peeking leaves the intent in the queue, so Run.next below still has it to work with.
        Intent open = shadowOf(app).peekNextStartedActivityForResult().intent;
        assertEquals("com.jaltaTix.Layout1", open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("biz_id"));
        assertEquals("6", open.getStringExtra("biz_num_mod"));
        assertEquals("Menu", open.getStringExtra("ms_view_type"));
        Activity business = Run.next(app);
        assertFalse(business.isFinishing());
    }

    @Test
    public void rowCallsTheCustomerAndOpensTheChat() {
        MyApp app = Admin.start();
        // Granting the permission first lets the call item reach ACTION_CALL; the last test covers
        // the case without it.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Admin.menu(Admin.row(app.findViewById(R.id.listCustomers), "Dana Levi"), R.string.menu_label_184);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+972501234567", call.getDataString());

        // the back end's conversation, oldest first, at local times (UTC+2 in February)
        TimeZone zone = TimeZone.getDefault();
        // Chat times are formatted in the default zone, so it is fixed here to make the expected
        // times certain; the original zone is restored in the finally block.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jerusalem"));
        try {
            // Each time line is followed by its message and each line ends in a newline, which is
            // the shape Run.texts returns.
            String said = "02/01/2024 12:05 PM\nHi, can I book for Friday?\n02/01/2024 12:07 PM\nSure, at what time?\n"
                    + "02/01/2024 12:09 PM\nEight o'clock, two people.\n";
            Admin.menu(Admin.row(app.findViewById(R.id.listCustomers), "Dana Levi"), R.string.chat);
            View chat = app.getSupportFragmentManager().findFragmentByTag("ChatFragment").getView();
            // Comparing with equals waits for the whole conversation in order, not just its first
            // message.
            Run.until(() -> Run.texts(chat).equals(said));
            assertEquals("Dana Levi", app.toolbarLabelInner.getText().toString());

            // offline, the stored conversation
            app.globalGoBack();
            Run.settle();
            // Going offline only after the first load means the second opening can show only what
            // the first one kept.
            Run.offline();
            Admin.menu(Admin.row(app.findViewById(R.id.listCustomers), "Dana Levi"), R.string.chat);
            // There is no wait here: the kept conversation must already be shown once menu has
            // settled.
            assertEquals(said, Run.texts(app.getSupportFragmentManager().findFragmentByTag("ChatFragment").getView()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void offlineLogoutAndCallsWithoutPermissionOrPhone() throws Exception {
        // The second customer record loses its phone before the app loads its customers; the later
        // call on that row relies on this.
        StubServer.data().getJSONArray("customers").getJSONObject(1).put("cust_phone1", "");
        MyApp app = Admin.start();
        // No permission has been granted yet, so the call shows no_permission and no activity
        // starts.
        Admin.menu(Admin.row(app.findViewById(R.id.listCustomers), "Dana Levi"), R.string.menu_label_184);
        assertEquals(app.getString(R.string.no_permission), Run.toast().trim());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission now granted, only the empty phone number stops this call.
        Admin.menu(Admin.row(app.findViewById(R.id.listCustomers), "Omer Cohen"), R.string.menu_label_184);
        assertEquals(app.getString(R.string.missing_phone_number), Run.toast().trim());
        assertNull(shadowOf(app).getNextStartedActivity());

        // offline, the back end is not told but the session is still cleared
        Run.offline();
        tap(app, app.mLogoutItem);
        assertTrue(app.isFinishing());
        assertEquals("", appHelpers.getSession("AdminEmail", app));
        Run.online();
        Run.settle();
        // Even after going back online and settling, logout_date stays empty, so the offline
        // logout was never sent later.
        assertEquals("", loggedOut());
    }
}
