/*
 * Loads the members of one group through customerManager and lets the adapter's switches mark
 * customers in place. It sends that same list back when Save is tapped. Both server calls return
 * through getResponse, told apart by their request codes, with 0 carrying an error text. The
 * progress indicator opened before each call is closed there, and the save button is re-enabled
 * there.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.PTCustomer;
import com.meldeto.CustomersAdapter;
import com.models.customerManager;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Connects customers to a group (arguments title, group_data): the business's customers, each
 * with a switch that is on for the group's members, saved all at once.
 */
public class CustomersGroupFragment extends extendAdminFragment implements customerManager.OnTaskComplete {

    /** customerManager's codes for the two answers. */
    static final int GET_GROUP_CUSTOMERS = 1;
    static final int SAVE_GROUP_CUSTOMERS = 2;
    /**
     * This comes from the arguments, and its id names the group in both the load and the save.
     */
    CustomerGroup group;
    /**
     * The adapter and the save call share this one list object. It is cleared and refilled in
     * place rather than replaced, so the adapter keeps showing the same rows the switches change.
     */
    ArrayList<PTCustomer> customers = new ArrayList<>();
    CustomersAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_group_customers_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        group = (CustomerGroup) getArguments().getSerializable("group_data");
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getArguments().getString("title"));
        ((MyApp) getActivity()).hideOptionMenu();

        RecyclerView list = (RecyclerView) view.findViewById(R.id.listGroupCustomers);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The switches write into customers, which the save sends.
        adapter = new CustomersAdapter(getActivity(), customers, R.layout.admin_customers_element, "customers", new CustomersAdapter.OnItemClickListener() {
            // Tapping or long-pressing a row does nothing here; only the switches change anything.
            @Override
            public void onItemClick(PTCustomer item) {
            }
        }, new CustomersAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTCustomer item) {
            }
        });
        list.setAdapter(adapter);
        view.findViewById(R.id.btnSaveGroupCustomers).setOnClickListener(this);

        ((MyApp) getActivity()).showPB("");
        // The progress indicator shown just before this call is closed by getResponse, whichever
        // code comes back.
        new customerManager(this).getGroupCustomersFromServer(((MyApp) getActivity()).appData.getAppId(), group.getId());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSaveGroupCustomers) {
            // Stays disabled until the answer, so the list cannot be sent twice.
            v.setClickable(false);
            ((MyApp) getActivity()).showPB("");
            new customerManager(this).sevGroupCustomersFromServer(((MyApp) getActivity()).appData.getAppId(), group.getId(), customers);
        }
    }

    @Override
    public void getResponse(int requestCode, Object response) {
        // An answer that arrives after the fragment has left its activity is dropped, so nothing
        // touches a missing activity.
        if (getActivity() == null)
            return;
        ((MyApp) getActivity()).closePB();
        // Code 0 carries the error text.
        if (requestCode == 0)
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) response, "error");
        if (requestCode == GET_GROUP_CUSTOMERS) {
            try {
                // The list is cleared before parsing, so a malformed answer leaves it empty and
                // shows the no-customers label rather than stale rows.
                customers.clear();
                customers.addAll(customerManager.getCustomers(new JSONArray(response.toString())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            view.findViewById(R.id.noGroupCustomers).setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (requestCode == SAVE_GROUP_CUSTOMERS) {
            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
        }
        // This runs for every code, including the load and errors, so a failed save can be sent
        // again.
        view.findViewById(R.id.btnSaveGroupCustomers).setClickable(true);
    }
}
