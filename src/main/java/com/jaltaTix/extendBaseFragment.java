package com.jaltaTix;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.biz.dataManagement.BizInfo;
import com.models.customerManager;

import devTools.dbUtils;

import user.userData;

/**
 * Base of the business app's screens, hosted by an extendLayouts activity. It keeps the module
 * the screen shows (from its arguments), the customer of this device and the state of the
 * personal zone's phone check, and passes header, scrolling and navigation on to the host.
 */
public class extendBaseFragment extends Fragment {

    public Activity activity;
    public dbUtils db;
    public View mainLayout;
    public LayoutInflater myInflater;
    public ViewGroup myContainer;
    public BizInfo bi;

    // The module this screen shows, as put in its arguments by the opener.
    public String biz_id, biz_num_mod, modID, biz_mod_mod_name, ms_level_no, md_parent, ms_view_type;
    public int workingOnLocal = 0;

    // The customer of this device in the current business.
    public String cust_id, customerID, custName, phone;

    // The phone check overlay: step 1 the phone, 2 the code, 3 done.
    public View credentials;
    public RelativeLayout container_main;
    public int credentialsStep = 1;
    public String responseValidation;
    public String apiError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Reads the module keys of the arguments; a screen opened without arguments keeps its
     * defaults.
     */
    public void fillBundele() {
        Bundle b = getArguments();
        if (b == null) {
            return;
        }
        biz_id = b.getString("biz_id");
        biz_num_mod = b.getString("biz_num_mod");
        modID = b.getString("modID");
        biz_mod_mod_name = b.getString("biz_mod_mod_name");
        ms_level_no = b.getString("ms_level_no");
        md_parent = b.getString("md_parent");
        ms_view_type = b.getString("ms_view_type");
        workingOnLocal = b.getInt("workingOnLocal", 0);
    }

    public void setMainLabel(String label) {
        ((extendLayouts) getActivity()).setMainLabel(label);
    }

    public void showNested(boolean show) {
        ((extendLayouts) getActivity()).showNested(show);
    }

    /**
     * Loads this device's customer of the current business from tbl_Customers: its id is the
     * device id, the name and phone come from the stored row (empty name when there is none).
     * With showName the name also goes into the header.
     */
    public void fillCustData(boolean showName) {
        cust_id = userData.deviceID;
        custName = "";
        Cursor dt = customerManager.getCustRow(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), cust_id);
        if (dt.getCount() > 0) {
            custName = dt.getString(dt.getColumnIndex("cust_first_name"));
            String storedPhone = dt.getString(dt.getColumnIndex("cust_phone1"));
            if (storedPhone != null && !storedPhone.equals("")) {
                phone = storedPhone;
            }
        }
        dt.close();
        if (custName == null) {
            custName = "";
        }
        if (showName) {
            setMainLabel(custName);
        }
    }

    public void openModule(String modId) {
        openModule(modId, true);
    }

    /**
     * Opens another module of the business in the host ("17" the calendar, "29" the messages);
     * a module the app has no screen for opens nothing.
     */
    public void openModule(String modId, boolean addToBackStack) {
        ((extendLayouts) getActivity()).openModule(modId, addToBackStack);
    }
}
