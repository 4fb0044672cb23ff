/*
 * Tests the groups screen reached from the admin's home: listing, adding and editing through
 * EditGroupFragment, and connecting customers in CustomersGroupFragment. They also cover deleting
 * or cancelling through a confirm dialog, a business without groups, and leaving before the list
 * arrives. The groups and save helpers wait on fragment state instead of fixed delays, because the
 * back end answers asynchronously. The members helper reads a group's stored member list by cg_id,
 * and it is null once no row has that id.
 */
package com.lormeDex;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.paptap.R;
import com.paptap.Run;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 31: the business's customer groups: list, add, edit, connect customers, delete. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() {
        Run.server();
    }

    /** The groups screen from the admin's home, once its list came. */
    static View groups(MyApp app) {
        app.findViewById(R.id.btnGroups).performClick();
        Run.settle();
        GroupsFragment f = (GroupsFragment) app.getSupportFragmentManager().findFragmentByTag("GroupsFragment");
        // The test treats the fragment's adapter being set as the sign that the list has arrived.
        Run.until(() -> f.adapter != null);
        Run.settle();
        return f.list;
    }

    /** Types a group's name and description on the edit screen and saves; back on the list. */
    static View save(MyApp app, String name, String description) {
        EditGroupFragment edit = (EditGroupFragment) app.getSupportFragmentManager().findFragmentByTag("EditGroupFragment");
        edit.groupNameTB.setText(name);
        edit.groupDescriptionTB.setText(description);
        edit.view.findViewById(R.id.btnSaveGroup).performClick();
        // The edit fragment's tag disappears once its screen is popped; the next wait then lasts
        // until the saved name shows in the list.
        Run.until(() -> app.getSupportFragmentManager().findFragmentByTag("EditGroupFragment") == null);
        GroupsFragment f = (GroupsFragment) app.getSupportFragmentManager().findFragmentByTag("GroupsFragment");
        Run.until(() -> Run.texts(f.list).contains(name));
        return f.list;
    }

    private static String members(String groupId) {
        return CustomerCardTest.stored("groups", "cg_id", groupId, "members");
    }

    @Test
    public void groupsAreAddedEditedConnectedAndDeleted() {
        MyApp app = Admin.start();
        View list = groups(app);
        assertEquals(app.getString(R.string.groups), app.toolbarLabelInner.getText().toString());
        // This checks the order of the groups and that each name is directly followed by its
        // description.
        assertTrue(Run.texts(list).contains("VIP\nOur best guests\nNewsletter\nMonthly news\n"));

        // The toolbar's add item opens the edit screen, titled add_group.
        AdminTest.tap(app, app.mAdd);
        assertEquals(app.getString(R.string.add_group), app.toolbarLabelInner.getText().toString());
        list = save(app, "Brunch", "Weekend guests");
        // A new group is looked up by its name, since its id is not known to the test.
        assertEquals("Weekend guests", CustomerCardTest.stored("groups", "cg_name", "Brunch", "cg_description"));

        Admin.menu(Admin.row(list, "VIP"), R.string.edit_group);
        EditGroupFragment edit = (EditGroupFragment) app.getSupportFragmentManager().findFragmentByTag("EditGroupFragment");
        assertEquals("VIP", edit.groupNameTB.getText().toString());
        list = save(app, "VIP guests", "Our best guests");
        // Editing keeps cg_id 1 and only changes the stored name.
        assertEquals("VIP guests", CustomerCardTest.stored("groups", "cg_id", "1", "cg_name"));

        // Omer joins the VIP guests
        Admin.menu(Admin.row(list, "VIP guests"), R.string.connect_customers);
        CustomersGroupFragment connect = (CustomersGroupFragment) app.getSupportFragmentManager().findFragmentByTag("CustomersGroupFragment");
        // Both customers must be loaded before their rows are looked up.
        Run.until(() -> connect.customers.size() == 2);
        Run.settle();
        SwitchCompat omer = Admin.row(connect.view.findViewById(R.id.listGroupCustomers), "Omer Cohen").findViewById(R.id.isActive);
        assertFalse(omer.isChecked());
        assertTrue(((SwitchCompat) Admin.row(connect.view.findViewById(R.id.listGroupCustomers), "Dana Levi").findViewById(R.id.isActive)).isChecked());
        omer.performClick();
        connect.view.findViewById(R.id.btnSaveGroupCustomers).performClick();
        // The members list must become exactly the existing member followed by the new one, as
        // quoted strings.
        Run.until(() -> members("1").equals("[\"1\",\"2\"]"));
        app.globalGoBack();
        Run.settle();

        // delete, confirmed: the row goes and one message says so
        GroupsFragment groups = (GroupsFragment) app.getSupportFragmentManager().findFragmentByTag("GroupsFragment");
        Run.until(() -> Run.texts(groups.list).contains("Newsletter"));
        Admin.menu(Admin.row(groups.list, "Newsletter"), R.string.delete_group);
        // The toast count is taken before confirming, so the check after the row goes proves
        // exactly one new toast.
        int toasts = ShadowToast.shownToastCount();
        ((AlertDialog) Run.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.until(() -> !Run.texts(groups.list).contains("Newsletter"));
        // stored finds no row with cg_id 2 after the delete, so members gives null.
        assertNull(members("2"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.group_deleted), Run.toast().trim());
    }

    @Test
    public void cancelledDeleteKeepsTheGroupAndNoGroupsGoesBack() {
        MyApp app = Admin.start();
        View list = groups(app);
        Admin.menu(Admin.row(list, "VIP"), R.string.delete_group);
        ((AlertDialog) Run.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button, the group is still both listed and stored.
        Run.settle();
        assertTrue(Run.texts(list).contains("VIP"));
        assertNotNull(members("1"));

        // Urban Threads has no groups: back home with a message
        MyApp threads = Run.open(MyApp.class, Run.admin("3"));
        threads.findViewById(R.id.btnGroups).performClick();
        // Home visible with an empty back stack means the groups screen was not left on the stack.
        Run.until(() -> threads.home.getVisibility() == View.VISIBLE && threads.getSupportFragmentManager().getBackStackEntryCount() == 0);
        Run.settle();
        assertEquals(threads.getString(R.string.no_groups), Run.toast().trim());
    }

    @Test
    public void leavingBeforeTheGroupsComeDoesNoHarm() {
        // A bare ActivityController is used so the test can drive pause, stop and destroy itself.
        ActivityController<MyApp> admin = Robolectric.buildActivity(MyApp.class, Run.admin("1")).setup();
        Run.until(() -> admin.get().customersList.size() == 2);
        admin.get().findViewById(R.id.btnGroups).performClick();
        // The groups fragment is committed at once, so its request is already under way when the
        // activity is destroyed.
        admin.get().getSupportFragmentManager().executePendingTransactions();
        // the screen is gone before its list comes
        admin.pause().stop().destroy();
        // The late answer runs after the destroy; the test passes as long as nothing throws.
        Run.settle();
    }
}
