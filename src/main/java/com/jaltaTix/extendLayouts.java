package com.jaltaTix;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTCouponObject;
import com.lormeDex.Order_info_Fragment;
import com.meldeto.CoverFlowAdapter;
import com.meldeto.formSpinnerAdapter;
import com.meldeto.spinnerAdapter;
import com.models.customerManager;
import com.paptap.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;

import user.userData;

/**
 * The business's own app; each com.jaltaTix.Layout<N> is this screen for the business layout N.
 * It is opened with the business and its first screen in the extras (biz_id, biz_num_mod, modID,
 * biz_mod_mod_name, ms_level_no, md_parent, ms_view_type, fromMenu; from a push also frompush,
 * pushID, push_type, external_id, mod_id, level, fragment_to_open, mesage). The home shows the
 * business's modules; a module, or an item of the personal zone, opens as the fragment named by
 * its ms_view_type: "<ms_view_type>_Fragment" of this package ("PersonalZone", "Actions",
 * "Coupons_Info", "Loyalty_Info", "Info", "ModuleList"), and "Order_info" the admin's
 * Order_info_Fragment. A view type without a fragment ("Menu", the main menu) stays on the home.
 */
public class extendLayouts extends AppCompatActivity {

    public BizInfo bi;
    // True while the personal zone's phone check lies over the screen.
    public boolean credentialsOpen = false;
    // 1 while the coupons shown come from the local database.
    public int workingOnLocal = 0;

    private Bundle extras;
    private String biz_id, biz_num_mod;

    private RelativeLayout container_main;
    // Children of container_main that the layout has; the ones above them are overlays.
    private int baseChildren;
    private TextView textHeader, textModuleName;
    private View imgButtonSettings, mainProgressBar, homeLayout;
    private FrameLayout contentFrame, fragment_container;
    private NestedScrollView nestedScroll;
    private Gallery modulesGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_layout_main);

        container_main = (RelativeLayout) findViewById(R.id.container_main);
        baseChildren = container_main.getChildCount();
        textHeader = (TextView) findViewById(R.id.textHeader);
        textModuleName = (TextView) findViewById(R.id.textModuleName);
        imgButtonSettings = findViewById(R.id.imgButtonSettings);
        mainProgressBar = findViewById(R.id.mainProgressBar);
        homeLayout = findViewById(R.id.homeLayout);
        contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
        nestedScroll = (NestedScrollView) findViewById(R.id.nestedScroll);
        modulesGallery = (Gallery) findViewById(R.id.modulesGallery);

        findViewById(R.id.imgButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalGoBack(false);
            }
        });
        // The settings of the personal zone are the customer's own details.
        imgButtonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegistrationForm();
            }
        });

        extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        biz_id = extras.getString("biz_id");
        biz_num_mod = extras.getString("biz_num_mod");

        // The business as stored here; one that is not a favourite (a preview) has an empty name
        // and no modules until the back end's copy fills them, when online.
        bi = new BizInfo(biz_id, this);
        if (BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name() == null) {
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_short_name("");
        }
        if (BizInfo.BizProperty.get_in_favorites().equals("0") && appHelpers.isOnline(this)) {
            new Thread(new Runnable() {
                public void run() {
                    bi.fillDataServer(extendLayouts.this);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            fillHome();
                            if (homeLayout.getVisibility() == View.VISIBLE) {
                                showHome();
                            }
                        }
                    });
                }
            }).start();
        }
        findViewById(R.id.bizHeader).setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        textHeader.setTextColor(Color.parseColor(appHelpers.textOnColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

        fillHome();
        showHome();

        // The first screen: the pushed message, or the screen of the first module.
        if ("1".equals(extras.getString("frompush"))) {
            String parent = appHelpers.isNullOrEmpty(extras.getString("external_id")) ? extras.getString("pushID") : extras.getString("external_id");
            openPush(parent, extras.getString("mesage"), extras.getString("push_type"), extras.getString("fragment_to_open"),
                    extras.getString("mod_id"), extras.getString("level"));
        } else {
            changeFragment(extras, false);
        }
    }

    /**
     * The business's modules as a cover flow; a tap opens the module, the one in front shows its
     * name. The module pictures load on a worker thread.
     */
    private void fillHome() {
        final HashMap<String, Object> modules = BizInfo.BizProperty.get_filtered_biz_modules();
        final CoverFlowAdapter coverFlowAdapter = new CoverFlowAdapter(this, modules);
        modulesGallery.setAdapter(coverFlowAdapter);
        modulesGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openModule(((PTBizModData) modules.get(String.valueOf(position))).getBiz_mod_id(), true);
            }
        });
        modulesGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                textModuleName.setText(((PTBizModData) modules.get(String.valueOf(position))).getBiz_mod_name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        textModuleName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        new Thread(new Runnable() {
            public void run() {
                coverFlowAdapter.setImg();
                runOnUiThread(new Runnable() {
                    public void run() {
                        coverFlowAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void showHome() {
        showNested(false);
        homeLayout.setVisibility(View.VISIBLE);
        imgButtonSettings.setVisibility(View.GONE);
        String name = BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name();
        setMainLabel(name.equals("") ? extras.getString("biz_mod_mod_name") : name);
        closePB();
    }

    public void setMainLabel(String label) {
        textHeader.setText(label == null ? "" : label);
    }

    public void showPB() {
        mainProgressBar.setVisibility(View.VISIBLE);
    }

    public void closePB() {
        mainProgressBar.setVisibility(View.GONE);
    }

    /**
     * With show, the screen's content scrolls inside the host's scroll view (the default of
     * each screen); screens that scroll themselves (tabs, lists) turn it off. The fragment
     * container moves between the scroll view and the plain frame.
     */
    public void showNested(boolean show) {
        ViewGroup target = show ? nestedScroll : contentFrame;
        if (fragment_container.getParent() != target) {
            ((ViewGroup) fragment_container.getParent()).removeView(fragment_container);
            target.addView(fragment_container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    show ? FrameLayout.LayoutParams.WRAP_CONTENT : FrameLayout.LayoutParams.MATCH_PARENT));
        }
        nestedScroll.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens module modId of the business at its first level: "29" the list of messages, "17" the
     * meetings, any other the screen its stored (for a preview, fetched) view type names. Nothing
     * opens for a module the app has no screen for.
     */
    public void openModule(String modId, boolean addToBackStack) {
        String viewType;
        if (modId.equals("29") || modId.equals("17")) {
            viewType = "ModuleList";
        } else {
            viewType = new dbUtils(this).dbGetString("select ms_view_type from tbl_mod_struct where ms_biz_id = ? and ms_mod_id = ? and ms_level_no = 1",
                    String.valueOf(biz_id), modId);
        }
        String modName = "", modViewType = "";
        for (Object mod : BizInfo.BizProperty.get_filtered_biz_modules().values()) {
            if (modId.equals(((PTBizModData) mod).getBiz_mod_id())) {
                modName = ((PTBizModData) mod).getBiz_mod_name();
                modViewType = ((PTBizModData) mod).getMs_view_type();
            }
        }
        if (viewType.equals("")) {
            viewType = modViewType;
        }

        Bundle b = new Bundle();
        b.putString("biz_id", biz_id);
        b.putString("biz_num_mod", biz_num_mod);
        b.putString("modID", modId);
        b.putString("biz_mod_mod_name", modName);
        b.putString("ms_level_no", "1");
        b.putString("md_parent", "0");
        b.putString("ms_view_type", viewType);
        changeFragment(b, addToBackStack);
    }

    /**
     * Opens a push message, as the personal zone does: types "6" and "7" in the pop-up, "-1" as
     * its text only, any other as the screen view (default "Info") of module mod (default "29").
     */
    public void openPush(String parent, String message, String type, String view, String mod, String level) {
        Bundle b = new Bundle();
        b.putString("Layout", "push");
        b.putString("ms_view_type", appHelpers.isNullOrEmpty(view) ? "Info" : view);
        b.putString("modID", appHelpers.isNullOrEmpty(mod) ? "29" : mod);
        b.putString("ms_level_no", appHelpers.isNullOrEmpty(level) ? "1" : level);
        b.putString("biz_id", biz_id);
        b.putString("biz_num_mod", biz_num_mod);
        b.putString("md_parent", parent);
        b.putString("biz_mod_mod_name", message);
        b.putString("frompush", "1");

        if ("6".equals(type) || "7".equals(type)) {
            Intent i = new Intent(this, PopUp.class);
            i.putExtras(b);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        } else if ("-1".equals(type)) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), message, "error", false);
        } else {
            changeFragment(b, true);
        }
    }

    public void changeFragment(Bundle b) {
        changeFragment(b, true);
    }

    /**
     * Shows the fragment that the bundle's ms_view_type names, with the bundle as its arguments,
     * in place of the current screen. With addToBackStack, back returns to the current screen;
     * without it, to the home. A view type without a fragment changes nothing.
     */
    public void changeFragment(Bundle b, boolean addToBackStack) {
        Fragment fragment = newFragment(b.getString("ms_view_type"));
        if (fragment == null) {
            return;
        }
        fragment.setArguments(b);

        showNested(true);
        homeLayout.setVisibility(View.GONE);
        // The app's own screens close the progress bar when their data is shown.
        if (fragment instanceof extendBaseFragment) {
            showPB();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    // The fragment of a view type, or null when the app has none.
    private Fragment newFragment(String viewType) {
        if (appHelpers.isNullOrEmpty(viewType)) {
            return null;
        }
        if (viewType.equals("Order_info")) {
            return new Order_info_Fragment();
        }
        try {
            Class<?> c = Class.forName(String.format("com.jaltaTix.%s_Fragment", viewType));
            if (Fragment.class.isAssignableFrom(c)) {
                return (Fragment) c.newInstance();
            }
        } catch (Exception e) {
            // no screen for this view type
        }
        return null;
    }

    /**
     * One screen back, or with toHome back to the home. An overlay on the screen (the phone
     * check) is removed with it. Back on the home closes the app.
     */
    public void globalGoBack(boolean toHome) {
        while (container_main.getChildCount() > baseChildren) {
            container_main.removeViewAt(container_main.getChildCount() - 1);
        }
        credentialsOpen = false;

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            if (!toHome) {
                finish();
            }
            return;
        }
        showNested(true);
        if (toHome || fm.getBackStackEntryCount() == 0) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The first screen, opened without a back stack entry.
            Fragment first = fm.findFragmentById(R.id.fragment_container);
            if (first != null) {
                fm.beginTransaction().remove(first).commitNowAllowingStateLoss();
            }
        } else {
            fm.popBackStackImmediate();
        }
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            showHome();
        }
    }

    @Override
    public void onBackPressed() {
        globalGoBack(false);
    }

    /**
     * The stored coupons of business bizId (from the personal zone), or only the coupon with id
     * couponId when it is not empty. Empty when there are none.
     */
    public ArrayList<PTCouponObject> get_coupons_db(String bizId, String couponId) {
        ArrayList<PTCouponObject> couponsList = new ArrayList<PTCouponObject>();
        Cursor dt = appHelpers.isNullOrEmpty(couponId)
                ? new dbUtils(this).dbGetRows("select * from tbl_coupons where cou_biz_id = ?", String.valueOf(bizId))
                : new dbUtils(this).dbGetRows("select * from tbl_coupons where cou_biz_id = ? and cou_id = ?", String.valueOf(bizId), couponId);

        if (dt.getCount() > 0) {
            do {
                PTCouponObject oneCoupon = new PTCouponObject();
                oneCoupon.setRecordId(dt.getString(dt.getColumnIndex("cou_id")));
                oneCoupon.setBizId(dt.getString(dt.getColumnIndex("cou_biz_id")));
                oneCoupon.setType(dt.getString(dt.getColumnIndex("cou_type")));
                oneCoupon.setNumberOfClaims(dt.getString(dt.getColumnIndex("cou_laimed")));
                oneCoupon.setHeader(dt.getString(dt.getColumnIndex("cou_header")));
                oneCoupon.setCouponImageName(dt.getString(dt.getColumnIndex("cou_image")));
                oneCoupon.setShortDescription(dt.getString(dt.getColumnIndex("cou_description")));
                oneCoupon.setTimeLeft(dt.getString(dt.getColumnIndex("cou_timeLeft")));
                oneCoupon.setHours(dt.getString(dt.getColumnIndex("cou_hours")));
                oneCoupon.setDisclaimer(dt.getString(dt.getColumnIndex("cou_disclaimer")));
                oneCoupon.setFulldescription(dt.getString(dt.getColumnIndex("cou_fulldescription")));
                oneCoupon.setTermsLink(dt.getString(dt.getColumnIndex("cou_terms")));
                oneCoupon.setDate(dt.getString(dt.getColumnIndex("cou_enddate")));
                oneCoupon.setIconImageName(dt.getString(dt.getColumnIndex("cou_bizIcon")));
                oneCoupon.setCategoryName(dt.getString(dt.getColumnIndex("cou_cat_name")));
                oneCoupon.setLongi(dt.getString(dt.getColumnIndex("cou_long")));
                oneCoupon.setLati(dt.getString(dt.getColumnIndex("cou_lati")));
                oneCoupon.setPhone(dt.getString(dt.getColumnIndex("cou_call")));
                oneCoupon.setSms(dt.getString(dt.getColumnIndex("cou_sms")));
                oneCoupon.setEmail(dt.getString(dt.getColumnIndex("cou_email")));
                oneCoupon.setPrice(dt.getString(dt.getColumnIndex("price")));
                oneCoupon.setVat(dt.getString(dt.getColumnIndex("vat")));
                oneCoupon.setItem_id(dt.getString(dt.getColumnIndex("item_id")));
                oneCoupon.setRedeem_code(dt.getString(dt.getColumnIndex("redeem_code")));
                String redeemDate = dt.getString(dt.getColumnIndex("redeem_date"));
                oneCoupon.setRedeemDate(redeemDate == null ? "" : redeemDate);
                couponsList.add(oneCoupon);
            } while (dt.moveToNext());
        }
        dt.close();

        return couponsList;
    }

    /**
     * The customer's own details for this business (name, email, phone, country and state), in
     * a dialog filled from tbl_Customers; Save stores them there for this device.
     */
    public void openRegistrationForm() {
        final String bizId = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();
        final View form = getLayoutInflater().inflate(R.layout.app_registration_form, null);
        final EditText regName = (EditText) form.findViewById(R.id.regName);
        final EditText regEmail = (EditText) form.findViewById(R.id.regEmail);
        final EditText regPhone = (EditText) form.findViewById(R.id.regPhone);
        final Spinner regCountry = (Spinner) form.findViewById(R.id.regCountry);
        final Spinner regState = (Spinner) form.findViewById(R.id.regState);
        ((TextView) form.findViewById(R.id.regNameLabel)).setText(getResources().getString(R.string.menu_label_247));
        ((TextView) form.findViewById(R.id.regEmailLabel)).setText(getResources().getString(R.string.menu_label_20));
        ((TextView) form.findViewById(R.id.regPhoneLabel)).setText(getResources().getString(R.string.menu_label_408));
        ((TextView) form.findViewById(R.id.regCountryLabel)).setText(getResources().getString(R.string.menu_label_12));
        ((TextView) form.findViewById(R.id.regStateLabel)).setText(getResources().getString(R.string.menu_label_13));

        String custCountry = "", custState = "";
        Cursor cust = customerManager.getCustRow(bizId, userData.deviceID);
        if (cust.getCount() > 0) {
            regName.setText(cust.getString(cust.getColumnIndex("cust_first_name")));
            regEmail.setText(cust.getString(cust.getColumnIndex("cust_email")));
            regPhone.setText(cust.getString(cust.getColumnIndex("cust_phone1")));
            custCountry = String.valueOf(cust.getString(cust.getColumnIndex("cust_country")));
            custState = String.valueOf(cust.getString(cust.getColumnIndex("cust_state")));
        }
        cust.close();

        dbUtils db = new dbUtils(this);

        // Countries: maps of _id and _value, as spinnerAdapter reads them.
        ArrayList<HashMap<String, Object>> countries = new ArrayList<HashMap<String, Object>>();
        int countryPosition = 0;
        Cursor dt = db.dbGetRows("select country_id, country_name from Country order by country_name");
        if (dt.getCount() > 0) {
            do {
                HashMap<String, Object> country = new HashMap<String, Object>();
                country.put("_id", dt.getString(0));
                country.put("_value", dt.getString(1));
                if (dt.getString(0).equals(custCountry)) {
                    countryPosition = countries.size();
                }
                countries.add(country);
            } while (dt.moveToNext());
        }
        dt.close();
        regCountry.setAdapter(new spinnerAdapter(this, countries, R.layout.custom_spinner_item_text, new String[]{"_value"}, new int[]{R.id.text1}, false));
        regCountry.setSelection(countryPosition);

        // States, after a first "Select…" entry that stands for none.
        ArrayList<PTComboElement> states = new ArrayList<PTComboElement>();
        PTComboElement none = new PTComboElement();
        none.setKey("0");
        none.setValue(getResources().getString(R.string.menu_label_107));
        states.add(none);
        int statePosition = 0;
        dt = db.dbGetRows("select state_id, state_name from state order by state_name");
        if (dt.getCount() > 0) {
            do {
                PTComboElement state = new PTComboElement();
                state.setKey(dt.getString(0));
                state.setValue(dt.getString(1));
                if (dt.getString(0).equals(custState)) {
                    statePosition = states.size();
                }
                states.add(state);
            } while (dt.moveToNext());
        }
        dt.close();
        final formSpinnerAdapter stateAdapter = new formSpinnerAdapter(this, states, statePosition);
        regState.setAdapter(stateAdapter);
        regState.setSelection(statePosition);
        regState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The drop down marks the chosen state.
                stateAdapter.selID = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        new AlertDialog.Builder(this)
                .setView(form)
                .setNegativeButton(getResources().getString(R.string.menu_label_41), null)
                .setPositiveButton(getResources().getString(R.string.menu_label_177), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = regName.getText().toString().trim();
                        String email = regEmail.getText().toString().trim();
                        String phone = regPhone.getText().toString().trim();
                        String country = String.valueOf(((HashMap<?, ?>) regCountry.getSelectedItem()).get("_id"));
                        String state = ((PTComboElement) regState.getSelectedItem()).getKey();
                        if (customerManager.checkRegisteredCustomer(bizId)) {
                            new dbUtils(extendLayouts.this).dbExecuteSQL("update tbl_Customers set cust_first_name=?, cust_email=?, cust_phone1=?, cust_country=?, cust_state=?"
                                    + " where cust_id=? and cust_biz_id=?", name, email, phone, country, state, userData.deviceID, bizId);
                        } else {
                            new dbUtils(extendLayouts.this).dbExecuteSQL("insert into tbl_Customers (cust_id, cust_biz_id, cust_first_name, cust_email, cust_phone1, cust_country, cust_state)"
                                    + " values (?, ?, ?, ?, ?, ?, ?)", userData.deviceID, bizId, name, email, phone, country, state);
                        }
                        appHelpers.mess(extendLayouts.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.forms_saved), "ok");
                    }
                })
                .show();
    }
}
