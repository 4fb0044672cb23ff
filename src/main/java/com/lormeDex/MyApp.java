package com.lormeDex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTCustomer;
import com.meldeto.CustomersAdapter;
import com.models.customerManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import user.userData;

/**
 * The business owner's admin area for one app. Its home lists the business's customers (a row
 * opens CustomerFragment) with a way to the groups; the other screens are fragments opened by
 * name with openFragment. Opened with the extras biz_id, biz_first_id, ms_view_type, biz_layout,
 * biz_num_mod and biz_name.
 */
public class MyApp extends extendAdminActivity {

    /** Request code of the customers list download. */
    static final int GET_CUSTOMERS = 7;

    ArrayList<PTCustomer> customersList = new ArrayList<>();
    CustomersAdapter adapter;
    View home;
    public MenuItem mLogoutItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be in place before extendAdminActivity.onCreate looks up main_content,
        // or the popup panel is never built.
        setContentView(R.layout.admin_main);
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();

        appData = new PTAppData();
        fillAppData(getIntent());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarLabel = (TextView) findViewById(R.id.toolbarLabel);
        toolbarLabelInner = (TextView) findViewById(R.id.toolbarLabelInner);
        arrowBack = (ImageView) findViewById(R.id.arrowBack);
        appIcon = (ImageView) findViewById(R.id.appIcon);
        smallIcon = (ImageView) findViewById(R.id.smallIcon);
        arrowBack.setOnClickListener(this);
        appIcon.setImageResource(R.drawable.icon);

        // The menu lives on the toolbar itself, so its items exist as soon as the screen does.
        Menu menu = toolbar.getMenu();
        mPreviewItem = menu.add(R.string.menu_label_134).setIcon(android.R.drawable.ic_menu_view);
        mPreviewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mAdd = menu.add(R.string.add_group).setIcon(android.R.drawable.ic_menu_add);
        mAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mFilter = menu.add(R.string.admin_filter);
        mSettingsItem = menu.add(R.string.menu_label_5);
        mBillingItem = menu.add(R.string.admin_billing);
        mPlansItem = menu.add(R.string.admin_plans);
        mLogoutItem = menu.add(R.string.admin_logout);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item == mPreviewItem)
                    openSingleApp();
                if (item == mLogoutItem)
                    logout();
                return false;
            }
        });

        // The home screen sits in the fragment container, under the fragments opened over it.
        ViewGroup container = (ViewGroup) findViewById(R.id.admin_container);
        home = getLayoutInflater().inflate(R.layout.admin_home, container, false);
        container.addView(home);
        home.findViewById(R.id.btnGroups).setOnClickListener(this);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.listCustomers);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CustomersAdapter(this, customersList, R.layout.admin_home_customer_element, "customers", new CustomersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTCustomer item) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_data", item);
                openFragment("CustomerFragment", true, bundle);
            }
        }, new CustomersAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTCustomer item) {
            }
        });
        list.setAdapter(adapter);

        // Back to an empty stack is back home.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0)
                    showHome();
            }
        });
        showHome();

        // The local table is shown at once, then refreshed from the server's customers.
        if (appHelpers.isOnline(this)) {
            apiClass api = new apiClass(GET_CUSTOMERS, this, this);
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("paptapUrl", this), "getCustomersList", appData.getAppId());
            api.execute(apiURL, null);
        }
    }

    /** The app the admin works on, from the extras create_app's answer filled. */
    protected void fillAppData(Intent intent) {
        appData.setAppId(intent.getStringExtra("biz_id"));
        appData.setFirstModuleId(intent.getStringExtra("biz_first_id"));
        appData.setViewType(intent.getStringExtra("ms_view_type"));
        appData.setAppLayout(intent.getStringExtra("biz_layout"));
        appData.setNumberOfModules(intent.getStringExtra("biz_num_mod"));
        appData.setName(intent.getStringExtra("biz_name"));
    }

    /** Shows the customers list with its toolbar and menu, as left by any fragment. */
    void showHome() {
        home.setVisibility(View.VISIBLE);
        setInnerFragmetUI(true, true);
        showFinalLabel(getResources().getString(R.string.members));
        setIconAndLabel();
        showOptionMenu();
        mAdd.setVisible(false);
        mFilter.setVisible(false);
        fillCustomers();
    }

    /** Reads the business's customers from the local table. */
    void fillCustomers() {
        customersList.clear();
        customersList.addAll(customerManager.getCustomersList(appData.getAppId(), userData.deviceID, "customers"));
        adapter.notifyDataSetChanged();
        home.findViewById(R.id.noCustomers).setVisibility(customersList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The app's icon and name in the toolbar, as the customers list shows them. */
    public void setIconAndLabel() {
        toolbarLabel.setText(appData.getName());
        toolbarLabel.setTextColor(ContextCompat.getColor(this, R.color.adminFormBorder));
        // A customer's picture still loading for the tag set by CustomerFragment is dropped.
        smallIcon.setTag(null);
        smallIcon.setImageResource(R.drawable.icon);
    }

    public void openFragment(String name, boolean addToBackStack) {
        openFragment(name, addToBackStack, null);
    }

    /**
     * Opens the com.lormeDex fragment of that name over the home screen. An unknown name is only
     * logged.
     */
    public void openFragment(String name, boolean addToBackStack, Bundle args) {
        try {
            Fragment fragment = (Fragment) Class.forName("com.lormeDex." + name).getDeclaredConstructor().newInstance();
            fragment.setArguments(args);
            home.setVisibility(View.GONE);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.admin_container, fragment, name);
            if (addToBackStack)
                fragmentTransaction.addToBackStack(name);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.w("error", String.format("openFragment %s: %s", name, e));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnGroups)
            openFragment("GroupsFragment", true);
    }

    @Override
    public void getJSON(int requestCode, String json) {
        super.getJSON(requestCode, json);
        if (requestCode == GET_CUSTOMERS) {
            try {
                customerManager.saveCustomerToDB(new JSONArray(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fillCustomers();
        }
    }
}
