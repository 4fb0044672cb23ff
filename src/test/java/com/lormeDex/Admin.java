package com.lormeDex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.paptap.R;
import com.paptap.Run;

import org.robolectric.RuntimeEnvironment;

/** Test helpers for the admin area: its start, rows, the customer card, popups and row menus. */
final class Admin {

    private Admin() {
    }

    /** MyApp for the seed's Sea Breeze Grill, once its customers came from the back end. */
    static MyApp start() {
        MyApp app = Run.open(MyApp.class, Run.admin("1"));
        Run.until(() -> app.customersList.size() == 2);
        return app;
    }

    /** The row of a list that shows the text. */
    static View row(View list, String text) {
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (Run.texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + Run.texts(list));
    }

    /** Taps a customer on the home screen and waits for the card's data. */
    static CustomerFragment card(MyApp app, String name) {
        row(app.findViewById(R.id.listCustomers), name).performClick();
        Run.settle();
        CustomerFragment card = (CustomerFragment) app.getSupportFragmentManager().findFragmentByTag("CustomerFragment");
        Run.until(() -> card.custData != null);
        Run.settle();
        return card;
    }

    /** Shows a tab of the card (0 details ... 7 reward cards) and returns what the card shows. */
    static String tab(CustomerFragment card, int index) {
        card.host.getTabWidget().getChildTabViewAt(index).performClick();
        Run.settle();
        return Run.texts(card.view);
    }

    /** Taps the popup's OK and lets the answer arrive. */
    static void ok(MyApp app) {
        app.findViewById(R.id.btnOkPopUp).performClick();
        Run.settle();
    }

    /** Opens a row's "more" menu and taps the item with that title. */
    static void menu(View row, int title) {
        row.findViewById(R.id.textViewOptions).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView());
        String wanted = row.getContext().getString(title);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(wanted)) {
                items.performItemClick(null, i, 0);
                Run.settle();
                return;
            }
        }
        fail("no menu item " + wanted);
    }

    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = find(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
