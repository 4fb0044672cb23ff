/*
 * Builds a tabbed personal area for one business inside the host activity: a home summary plus
 * calendar, coupon, push-message, order and benefit tabs. When the session key "showCredentials"
 * is empty, onCreateView first lays a phone-verification overlay over the activity's container,
 * and the tabs are filled only after the user verifies, skips or starts registering. Data moves
 * one way: startPersonalZone fetches a combined reply on a worker thread, mainHandler saves each
 * section into local stores, and fillData rebuilds every tab from those stores. Each fillX method
 * lists one section, and the matching addXView builds one card, including the single cards on the
 * home tab when fromHome is true.
 */
package com.jaltaTix;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBenefitObject;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTMeetingObject;
import com.biz.dataManagement.PTNotificationObject;
import com.biz.dataManagement.PTOrderObject;
import com.models.calendarManager;
import com.models.chatManager;
import com.models.customerManager;
import com.models.pushManager;
import com.models.shopManager;
import com.paptap.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * The server reply and the five section lists are fields, so a re-created view can be refilled
 * without a new fetch. Every fill assigns a fresh list to its field rather than appending to it.
 * The three module positions hold -1 when the business lacks that module, and several methods
 * branch on that value.
 */
public class PersonalZone_Fragment extends extendBaseFragment {

    TabHost host;
    /**
     * The handler holds the fragment only through a weak reference, so a queued message never
     * keeps a destroyed fragment alive; worker threads talk to the UI only through
     * sendEmptyMessage with codes 0 to 3.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Stays null until the first successful fetch. fillPersonalZone reads it to choose between a
     * new fetch and refilling from what is already stored.
     */
    JSONObject responseData = null;
    ArrayList<PTNotificationObject> responsePushMessagess = new ArrayList<>();
    ArrayList<PTOrderObject> responseOrders = new ArrayList<>();
    ArrayList<PTBenefitObject> responseBenefits = new ArrayList<>();

    ArrayList<PTCouponObject> responseCoupons = new ArrayList<>();
    ArrayList<PTMeetingObject> responseEvents = new ArrayList<>();

    /**
     * Set by fillCalendar, fillCupon and fillOrders from get_biz_modules_position. fillHome reads
     * the meetings and shop positions, so those fills must run before fillHome does.
     */
    int modulPositionMeetings, modulPositionCoupons, modulPositionShop;

    /**
     * Index of the tab the user last opened, kept by the tab-change listener and restored in
     * onResume; 0 is the home tab and is never restored explicitly.
     */
    int lastTab = 0;

    /**
     * One loader is shared by the tab icons, product pictures, employee photos and the stamp and
     * prize SVGs drawn below.
     */
    myImageLoader imageLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The activity is stored here because listeners and worker threads later use this field
        // rather than calling getActivity() again.
        activity = getActivity();
        db = new dbUtils(activity);
        // The image loader is created once per fragment instance, before any view exists, so every
        // builder below can use it.
        imageLoader = new myImageLoader(activity);

        //Fill Bundle
        fillBundele();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Container, root view and inflater are kept in inherited fields; the overlay listeners
        // and the handler reach back to mainLayout after this method has returned.
        myContainer = container;
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.frame_personal_zone, container, false);
        mainLayout = view;
        myInflater = inflater;
        // Starts from the device id; afterValidationCode falls back to the same value if this
        // field is null by the time a code is accepted.
        customerID = userData.deviceID;

        //Nested scroll view
        showNested(false);

        //show Settings
        getActivity().findViewById(R.id.imgButtonSettings).setVisibility(View.VISIBLE);

        // Check credentials
        if (appHelpers.getSession("showCredentials",getActivity()).equals("")) {

            // Close Pb
            ((extendLayouts) getActivity()).closePB();

            // The overlay is attached to the activity's container, not to this fragment's view, so
            // it covers the whole screen and must be removed by hand on each exit path.
            container_main = (RelativeLayout) getActivity().findViewById(R.id.container_main);
            if (container_main!=null) {
                // The overlay is inflated without attaching, then added to container_main once
                // every label and listener below is set up.
                credentials = inflater.inflate(R.layout.credentials, container, false);
                ((extendLayouts) getActivity()).credentialsOpen = true;
                //setText
                TextView textDetailsEvents = (TextView) credentials.findViewById(R.id.textDetailsEvents);
                textDetailsEvents.setText(getResources().getString(R.string.menu_label_407));
                TextView textSentLabel = (TextView) credentials.findViewById(R.id.textSentLabel);
                textSentLabel.setText(getResources().getString(R.string.menu_label_413));
                final TextView textSentToPhone = (TextView) credentials.findViewById(R.id.textSentToPhone);
                final TextView texTypePhoneLabel = (TextView) credentials.findViewById(R.id.texTypePhoneLabel);
                texTypePhoneLabel.setText(getResources().getString(R.string.menu_label_408));

                final EditText editPhone = (EditText) credentials.findViewById(R.id.editPhone);
                // The input line is tinted with theme color 3 using SRC_IN, so only the drawable's
                // own shape takes the colour.
                editPhone.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                // Stage one asks for a phone number; afterValidation later clears this field and
                // swaps the hint to "######" for the code.
                editPhone.setHint("+XXXXXXXXXXXX");
                editPhone.setHintTextColor(appHelpers.transColor("#000000","33"));

                ////btn
                TextView btn_not_now = (TextView) credentials.findViewById(R.id.btn_not_now);
                btn_not_now.setText(getResources().getString(R.string.menu_label_409));
                btn_not_now.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                GradientDrawable notNowBackground = (GradientDrawable)btn_not_now.getBackground();
                notNowBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

                // Skipping sets "showCredentials" to "1" so later visits go straight to the tabs,
                // then removes the overlay and clears the activity's credentialsOpen flag before
                // filling the tabs.
                btn_not_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        appHelpers.setSession("showCredentials","1",getActivity());
                        container_main.removeView(credentials);
                        ((extendLayouts) getActivity()).credentialsOpen=false;
                        fillPersonalZone();
                    }
                });

                ////btnVerify
                TextView verifyButton = (TextView) credentials.findViewById(R.id.verifyButton);
                // The verify button text uses headerColor of theme color 1, the same colour the
                // tab labels use, over a theme color 5 background.
                verifyButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                verifyButton.setText(getResources().getString(R.string.menu_label_410));
                GradientDrawable verifyBackground = (GradientDrawable)verifyButton.getBackground();
                verifyBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

                verifyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is closed first so any toast or stage change that follows
                        // is not hidden behind it.
                        appHelpers.closeKeyboard(activity.getSystemService(Context.INPUT_METHOD_SERVICE), editPhone.getWindowToken());

                        // Without a connection nothing is sent and credentialsStep stays
                        // unchanged; only the no_internet message is shown.
                        if (appHelpers.isOnline(activity)) {
                            // Stage one stores the typed number in the phone field and in session
                            // "tempPhoneNumber" and shows it in textSentToPhone before checking
                            // it, so stage two can display which number was used. A number that
                            // fails checkPhone only raises a toast and sends nothing.
                            if (credentialsStep==1) {
                                phone = editPhone.getText().toString();
                                appHelpers.setSession("tempPhoneNumber",phone,getActivity());
                                textSentToPhone.setText(phone);
                                if (!appHelpers.checkPhone(phone)) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_254), Toast.LENGTH_LONG).show();
                                } else {

                                    // The request runs off the UI thread. On success message 2
                                    // makes the handler call afterValidation, which moves the
                                    // overlay to stage two; any exception sets apiError and sends
                                    // message 0.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                appApi.validate_phone_number(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), phone,activity);
                                                handler.sendEmptyMessage(2);
                                            } catch (Exception e) {
                                                if (e.getMessage() != null) {
                                                    Log.e("error", e.getMessage());
                                                }
                                                apiError = getResources().getString(R.string.comunication_error);
                                                // Message 0 shows apiError and then calls
                                                // globalGoBack(true), so a failed request also
                                                // leaves this screen.
                                                handler.sendEmptyMessage(0);
                                            }
                                        }
                                    }).start();
                                }
                            }

                            // credentialsStep only becomes 2 inside afterValidation, which runs
                            // from a queued handler message, so the click that started stage one
                            // does not fall through into this branch.
                            if (credentialsStep==2) {

                                new Thread(new Runnable() {
                                    public void run() {

                                        // The code is read from the same EditText that held the
                                        // phone number; afterValidation emptied it and changed its
                                        // hint before this stage starts.
                                        String code = editPhone.getText().toString();
                                        try {
                                            responseValidation = appApi.validate_phone_code(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), code,activity);
                                            // Only a reply of "1" rebuilds the business info and
                                            // downloads the customer record, and the record is
                                            // saved before message 3 is sent, so the name lookup
                                            // in afterValidationCode can see it.
                                            if (responseValidation.equals("1")) {
                                                bi = new BizInfo(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),activity);
                                                // The first element returned by get_customers is
                                                // read for "customer_data", which is cast to a
                                                // JSONArray and handed to saveCustomerToDB as a
                                                // whole.
                                                JSONArray responseCustomer = (JSONArray) appApi.get_customers(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "1",activity).get(0).get("customer_data");
                                                customerManager.saveCustomerToDB(responseCustomer);

                                            }
                                            // Message 3 is sent for accepted and rejected codes
                                            // alike; afterValidationCode inspects
                                            // responseValidation and decides which one it was.
                                            handler.sendEmptyMessage(3);
                                        } catch (Exception e) {

                                            if (e.getMessage() != null) {
                                                Log.e("error", e.getMessage());
                                            }
                                            apiError = getResources().getString(R.string.comunication_error);
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                }).start();
                            }
                        } else {
                            appHelpers.mess(activity,(ViewGroup)activity.findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet), "error");
                        }
                    }
                });

                ////btnNewCustomer
                TextView texNewVisitorLabel = (TextView) credentials.findViewById(R.id.texNewVisitorLabel);
                // The new-visitor link is themed with colors 2 and 3; its click below behaves like
                // "not now" and then also opens the registration form.
                texNewVisitorLabel.setText(getResources().getString(R.string.menu_label_411));
                texNewVisitorLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                TextView texNewVisitor = (TextView) credentials.findViewById(R.id.texNewVisitor);
                texNewVisitor.setText(getResources().getString(R.string.menu_label_412));
                texNewVisitor.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                texNewVisitor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same exit as the skip button, with openRegistrationForm called after the
                        // tabs have started filling.
                        appHelpers.setSession("showCredentials","1",getActivity());
                        container_main.removeView(credentials);
                        ((extendLayouts) getActivity()).credentialsOpen=false;
                        fillPersonalZone();
                        ((extendLayouts) getActivity()).openRegistrationForm();
                  }
                });

                ////texResend
                TextView texResend = (TextView) credentials.findViewById(R.id.texResend);
                // This link has two roles: at stage two it returns to phone entry, and after a
                // successful code afterValidationCode relabels it so at stage three it closes the
                // overlay.
                texResend.setText(getResources().getString(R.string.menu_label_415));
                texResend.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                texResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (credentialsStep==2) {
                            // Going back to stage one undoes afterValidation field by field: intro
                            // text and new-customer block shown again, code block and this link
                            // hidden, phone label, empty text and phone hint restored.
                            credentialsStep = 1;
                            credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.VISIBLE);
                            credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.VISIBLE);
                            credentials.findViewById(R.id.stageTwoWrapper).setVisibility(View.GONE);
                            credentials.findViewById(R.id.texResend).setVisibility(View.GONE);
                            ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.menu_label_408));
                            ((EditText) credentials.findViewById(R.id.editPhone)).setText("");
                            ((EditText) credentials.findViewById(R.id.editPhone)).setHint("+XXXXXXXXXXXX");
                        }

                        if (credentialsStep==3) {

                            // At stage three the overlay is removed and the activity flag cleared;
                            // the session keys were already written by afterValidationCode, so the
                            // overlay will not come back.
                            container_main.removeView(credentials);
                            ((extendLayouts) getActivity()).credentialsOpen=false;

                            //Show content
                            fillPersonalZone();
                        }
                    }
                });


                //add to container
                container_main.addView(credentials);

            }

        } else {

            //Show content
            fillPersonalZone();

        }

        // The root view is returned in both branches; with the overlay open the tabs inside it
        // stay empty until one of the exits calls fillPersonalZone.
        return view;
	}

    //region fillPersonalZone
    private void fillPersonalZone () {

        // Personal zone
        host = (TabHost)mainLayout.findViewById(R.id.tabHost);
        // TabHost.setup() must be called before addTab when the host is found with findViewById
        // rather than supplied by a TabActivity.
        host.setup();

        //color background
        host.getTabWidget().setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        //Home tab
        TabHost.TabSpec spec = host.newTabSpec("home");
        // The order of the six addTab calls fixes the tab indexes used by every setCurrentTab call
        // in this class: home 0, calendar 1, coupons 2, push 3, orders 4, benefits 5. Reordering
        // them changes where each "show all" link lands.
        spec.setContent(R.id.tabHome);
        // The second argument is an SVG file name; getTabIndicator stores it as the icon's tag and
        // SetTabColors reads it back to load and tint the icon.
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_424),"mod31.svg")); // for tab title

        host.addTab(spec);

        //Calendar tab
        spec = host.newTabSpec("calendar");
        spec.setContent(R.id.tabCalendar);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_275),"mod17.svg")); // for tab title

        host.addTab(spec);

        //Coupons tab
        spec = host.newTabSpec("cupon");
        spec.setContent(R.id.tabCupons);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_114),"mod26.svg")); // for tab title

        host.addTab(spec);

        //Push tab
        spec = host.newTabSpec("push");
        spec.setContent(R.id.tabPush);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_274),"mod23.svg")); // for tab title

        host.addTab(spec);

        //Order
        spec = host.newTabSpec("orders");
        spec.setContent(R.id.tabOrders);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_277),"mod9.svg")); // for tab title

        host.addTab(spec);

        //Benefits
        spec = host.newTabSpec("benefits");
        spec.setContent(R.id.tabBenefits);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_379),"mod6.svg")); // for tab title

        host.addTab(spec);

        //Add tab change listner
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Storing the index lets onResume reopen this tab; repainting every tab here is
                // what moves the highlight to the new tab.
                lastTab = host.getCurrentTab();
                SetTabColors();
            }
        });

        //Set background color to text and image
        SetTabColors();

        //Set Main lable
        setMainLabel(biz_mod_mod_name);

        // Customer data is filled before the tab contents; the argument passed is false.
        fillCustData(false);

        //Fill the data
        if (responseData==null) {
            // First visit with this instance: fetch from the server, or fill straight from local
            // data when offline.
            startPersonalZone();
        } else {
            // A stored reply means the handler has already saved its sections, so the tabs are
            // rebuilt from local data without a second request.
            fillData();
        }

    }

    /**
     * Every tab is first reset to the inactive look, then only the current tab is raised, so no
     * record of the previously selected tab is needed.
     */
    private void SetTabColors () {

        // Inactive look: header-coloured label at 70% opacity, transparent indicator bar, and an
        // icon at the same opacity.
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {

            //Text color
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            tv.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            tv.setAlpha(0.7f);

            //Indicator color
            LinearLayout indicator = (LinearLayout) host.getTabWidget().getChildAt(i).findViewById(R.id.indicator);
            indicator.setBackgroundColor(Color.TRANSPARENT);

            //Image color
            ImageView imageView = (ImageView) host.getTabWidget().getChildAt(i).findViewById(R.id.imageView);
            // The icon tag set in getTabIndicator supplies the SVG file name; without it this
            // lookup would fail.
            String imgName = imageView.getTag().toString();
            // The icon URL joins the "themeUrl" session value, the theme name and the file name;
            // the loader caches under "theme/<theme name>", tints with the header colour and draws
            // it at 50 by 50.
            imageLoader.DisplaySVG(String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity),BizInfo.BizProperty.themeObject.getBiz_theme_name(),imgName),imgName, imageView, String.format("theme/%s",BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 50, 50);
            imageView.setAlpha(0.7f);

        }

        // The current tab gets full opacity on label and icon, and its indicator bar takes theme
        // color 5 instead of transparent.
        TextView tv =  (TextView) host.getCurrentTabView() .findViewById(R.id.textView);
        tv.setAlpha(1f);
        tv.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

        LinearLayout indicator  = (LinearLayout) host.getCurrentTabView() .findViewById(R.id.indicator);
        indicator.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

        ImageView imageView = (ImageView) host.getCurrentTabView() .findViewById(R.id.imageView);
        imageView.setAlpha(1f);

    }

    /**
     * Inflates one tab indicator without layout parameters, so the tab widget gives each tab an
     * equal share of the bar.
     */
    private View getTabIndicator(final String title, final String icon) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.imageView);

        LinearLayout baseButton = (LinearLayout) view.findViewById(R.id.baseButton);
        GradientDrawable tabBackground = (GradientDrawable) baseButton.getBackground();
        // The tab button background is theme color 3 darkened by darkerColor with a factor of 0.9.
        tabBackground.setColor(appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()),0.9f));

        // Only the file name is stored here; the icon itself is drawn later by SetTabColors, which
        // runs after all tabs exist.
        iv.setTag(icon);
        final TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);

        return view;

    }

    /**
     * Online, the personal-zone reply is fetched on a worker thread and saved into responseData,
     * and message 1 lets the handler store its sections and call fillData. Offline, fillData runs
     * at once from whatever earlier syncs left in local storage.
     */
    public void startPersonalZone() {

        if (appHelpers.isOnline(activity)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The request carries the newest locally stored chat id and push id plus
                        // the phone saved in session "validPhoneNumber", which is set only after a
                        // code is accepted.
                        String lastChatID = chatManager.getLastChatId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), cust_id);
                        String lastPushID = pushManager.getLastPushId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        String validPhone = appHelpers.getSession("validPhoneNumber",getActivity());
                        responseData = appApi.get_get_personal_zone(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "", lastChatID, lastPushID, validPhone, activity);
                        // responseData is assigned before the message is sent, so the handler
                        // always finds the reply in place when it processes message 1.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            Log.e("error", e.getMessage());
                        }

                        // On any failure apiError is set before message 0 is sent, because the
                        // handler shows that field's text.
                        apiError = getResources().getString(R.string.comunication_error);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        } else {
            // With no connection there is no error message; the tabs simply show local data or
            // their empty layouts.
            fillData();
        }

    }

    /**
     * The five section fills run before fillHome because each one reloads its list field and
     * module position, and fillHome builds its summary cards from exactly those fields.
     */
    private void fillData() {

        //Calendar
        fillCalendar();

        //Cupon
        fillCupon();
        //Push
        fillPush();
        //Benefits
        fillBenefits();
        //Order
        fillOrders();
        //Home
        fillHome();

        //close PB
        ((extendLayouts) getActivity()).closePB();

    }

    //region fillHome
    private void fillHome () {

        // Summary cards are appended to this container in a fixed order: benefit, meeting, coupon,
        // recent messages, latest order.
        LinearLayout tabHomeContent = (LinearLayout) mainLayout.findViewById(R.id.tabHomeContent);
        // Becomes true as soon as any section has data; only when all are empty is the "nothing
        // here" text shown.
        boolean haveSomthing = false;
        //Benefits
        if (responseBenefits.size()>0) {

            // Only the first benefit is summarised. addBenefitView returns null for types other
            // than "loyalty" and "personal" or when no card is stored, so the flag can be set
            // while no card appears.
            haveSomthing = true;

            //Add one benefit
            View vi = addBenefitView(null, 0,true);
            if (vi!=null) {
                tabHomeContent.addView(vi);
            }
        }

        //Meetings
        if (responseEvents.size()>0 && modulPositionMeetings!=-1) {

            // The meeting card also needs the module to be present, matching fillCalendar, which
            // lists no events when the position is -1.
            haveSomthing = true;

            //Add one meeting
            View vi = addCalendarView(null, 0,true);
            if (vi!=null) {
                tabHomeContent.addView(vi);
            }

        }

        //Coupons
        if (responseCoupons.size()>0) {

            haveSomthing = true;

            //Add one coupon
            View vi = addCouponView(null, 0,true);
            if (vi!=null) {
                tabHomeContent.addView(vi);
            }
        }

        //Push
        if (responsePushMessagess.size()>0) {

            haveSomthing = true;

            //Add Card
            View card = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_card), null);
            CardView card_view = (CardView) card.findViewById(R.id.card_view);
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            LinearLayout mainLayout = (LinearLayout) card.findViewById(R.id.mainLayout);

            //Card Label
            TextView txtEventLabel =  (TextView) card.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_425));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            //Show All
            TextView txtShowAll =  (TextView) card.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_426));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tab 3 is the push tab in the order set by fillPersonalZone.
                    host.setCurrentTab(3);
                }

            });

            //Add 3 meaages or less
            for (int i = 0; responsePushMessagess.size() >= 3 ? i < 3 : i < responsePushMessagess.size(); i++) {
                //Add push
                View vi = addPushView(null, i,true);
                // The loop condition caps the rows at three: with five stored messages it runs for
                // indexes 0 to 2, with two messages only 0 and 1.
                mainLayout.addView(vi);
            }

            //Add card do screen
            tabHomeContent.addView(card);
        }

        //Orders
        if (responseOrders.size()>0 && modulPositionShop!=-1) {

            // Like the meeting card, the order card needs the shop module present as well as at
            // least one order.
            haveSomthing = true;

            //Add product
            final View vi = addOrderView(null, 0,true);

            //View sections
            LinearLayout productsWrapper = (LinearLayout) vi.findViewById(R.id.productsWrapper);
            LinearLayout productsWrapperScroll = (LinearLayout) vi.findViewById(R.id.productsWrapperScroll);
            HorizontalScrollView horizonScroll = (HorizontalScrollView) vi.findViewById(R.id.horizonScroll);

            //Add products
            PTOrderObject order = responseOrders.get(0);
            // Only the first order in responseOrders gets its products drawn on the home card.
            ArrayList<HashMap<String, String>> products = order.getProducts();
            for (int i=0; i < products.size(); i++) {

                //Layout
                View productView;

                // More than two products switch to narrow vertical tiles in a horizontal scroller;
                // one or two use the wider horizontal layout. With three products all three go
                // into productsWrapperScroll.
                if (products.size()>2) {
                    productView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_product_vertical), null);
                    LinearLayout vertLine = (LinearLayout) productView.findViewById(R.id.vertLine);

                    if (i==0) {
                        // The first vertical tile hides its separator line, so lines appear only
                        // between neighbouring tiles.
                        vertLine.setVisibility(View.GONE);
                    }

                    vertLine.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                } else {
                    productView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_product_hirizontal), null);
                }

                //Put values
                HashMap<String, String> prod = products.get(i);

                //Name
                TextView dealTitle =  (TextView) productView.findViewById(R.id.dealTitle);
                dealTitle.setText(prod.get("tri_name"));
                dealTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                //Price
                TextView totalUnitPrice =  (TextView) productView.findViewById(R.id.dealPrice);
                // The line total is quantity times unit price as floats, fixed to two decimals
                // with an English locale so the decimal mark is a dot: "2" and "3.5" give "7.00"
                // followed by the order currency.
                totalUnitPrice.setText(String.format(Locale.ENGLISH, "%.2f %s",Float.parseFloat(prod.get("tri_quantity")) * Float.parseFloat(prod.get("tri_price")),order.getCurrency()));
                totalUnitPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                //Image
                ImageView productsImage = (ImageView) productView.findViewById(R.id.dealImage);
                // Icons starting with "http" are full URLs loaded live, with the URL kept as the
                // view tag; any other value is treated as a cached business image of 111 by 75.
                if (prod.get("md_icon").startsWith("http")) {
                    productsImage.setTag(prod.get("md_icon"));
                    imageLoader.DisplayLiveFullImage(prod.get("md_icon"), activity, productsImage);
                } else {
                    imageLoader.DisplayImage(prod.get("md_icon"), activity, productsImage,  String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 111, 75, true);
                }

                //Finish add view
                if (products.size()>2) {
                    productsWrapperScroll.addView(productView);
                } else {
                    productsWrapper.addView(productView);
                }

            }

            //Show the used section
            if (products.size()>2) {
                //Show
                horizonScroll.setVisibility(View.VISIBLE);
            } else {
                //Show
                productsWrapper.setVisibility(View.VISIBLE);
            }

            //Add to home
            tabHomeContent.addView(vi);
        }

        // The empty message shows only when every section was skipped.
        if (!haveSomthing) {

            TextView nothingHere = (TextView)mainLayout.findViewById(R.id.nothingHere);
            nothingHere.setText(getResources().getString(R.string.menu_label_267));
            nothingHere.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            nothingHere.setVisibility(View.VISIBLE);

        }
    }
    //endregion

    //region Calendar

    private void fillCalendar () {

        // Events come from calendarManager on every fill, replacing the previous list; the
        // handler's meeting sync runs before this when a reply arrived.
        LinearLayout tabCalendarContent = (LinearLayout) mainLayout.findViewById(R.id.tabCalendarContent);
        responseEvents = calendarManager.get_events(true);

        TextView tabCalendarLabel = (TextView) mainLayout.findViewById(R.id.tabCalendarLabel);
        tabCalendarLabel.setText(getResources().getString(R.string.menu_label_275));
        tabCalendarLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // A position of -1 from get_biz_modules_position means the business has no module "17";
        // both the "show all" block and the content below depend on it.
        modulPositionMeetings = BizInfo.BizProperty.get_biz_modules_position("17");
        LinearLayout showAllWrapper = (LinearLayout) mainLayout.findViewById(R.id.showAllWrapper);
        TextView btn_show_all = (TextView) mainLayout.findViewById(R.id.btn_show_all);
        btn_show_all.setText(getResources().getString(R.string.menu_label_279));
        btn_show_all.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable showAllBackground = (GradientDrawable) btn_show_all.getBackground();
        showAllBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // Without the module the "show all" block is hidden and gets no click listener.
        if (modulPositionMeetings == -1) {
            showAllWrapper.setVisibility(View.GONE);
        } else {
            showAllWrapper.setVisibility(View.VISIBLE);

            btn_show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The "show all" button opens module "17" through openModule with a second
                    // argument of true.
                    openModule("17", true);

                }
            });
        }

        // Check if this element need to be showns according to data
        if (modulPositionMeetings == -1) {

            // Absent module: a missing-module layout carries the business short name in place of
            // "#bizname#" and a button to ask the business for the module.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);

            //TextView
            final TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_296).replace("#bizname#",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            //Notify Biz
            final TextView notifyMissing = (TextView) convertView.findViewById(R.id.notifyMissing);
            notifyMissing.setText(getResources().getString(R.string.menu_label_301));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            // mutate() gives this view its own drawable copy, so recolouring it does not change
            // other views that share the same background resource.
            GradientDrawable notifyBackground = (GradientDrawable) notifyMissing.getBackground().mutate();
            notifyBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button hides itself and the message switches to menu_label_300 right
                    // away; the request then goes out in the background and errors are only
                    // logged, with no retry and no message to the user.
                    notifyMissing.setVisibility(View.GONE);

                    textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));

                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "17",custName,activity);
                             } catch (Exception e) {
                                if (e.getMessage() != null) {
                                    Log.e("error", e.getMessage());
                                }
                             }
                        }
                    }).start();

                }
            });

            //Add this view to layout
            tabCalendarContent.addView(convertView);

        } else {

            // Module present but no events: an empty-state layout is shown and the "show all"
            // button text changes to menu_label_292.
            if (responseEvents.size()==0) {

                View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
                btn_show_all.setText(getResources().getString(R.string.menu_label_292));

                //TextView
                TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
                textEmptyMessage.setText(getResources().getString(R.string.menu_label_281));
                textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                //Add this view to layout
                tabCalendarContent.addView(convertView);
            } else {

                // Each event is added in list order; addCalendarView attaches the card itself
                // because a container is passed.
                for (int position = 0; position < responseEvents.size(); position++) {

                    addCalendarView(tabCalendarContent,position,false);

                }

            }

        }
    }

    /**
     * Builds one meeting card from responseEvents at the given position and returns it; it
     * attaches the card only when a container is passed, so the home summary passes null and adds
     * the card itself.
     */
    private View addCalendarView(LinearLayout tabCalendarContent, final int position,boolean fromHome) {

        // for each event you have build a layout according XML
        View vi;
        // The home variant adds a header label, a service label and a "show all" link to the
        // calendar tab; the rest of the card is filled the same way for both layouts.
        if (fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.event_selector_home), null);

            //Card Label
            TextView txtEventLabel =  (TextView) vi.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_421));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            //Service
            TextView txtService =  (TextView) vi.findViewById(R.id.txtService);
            txtService.setText(String.format("%s:",getResources().getString(R.string.menu_label_400)));
            txtService.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            //Show All
            TextView txtShowAll =  (TextView) vi.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_422));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tab 1 is the calendar tab.
                    host.setCurrentTab(1);
                }

            });

        } else {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.event_selector), null);
        }

        TextView txtDateFrom = (TextView) vi.findViewById(R.id.txtDateFrom);
        TextView txtEventName = (TextView) vi.findViewById(R.id.txtEventName);
        TextView txtWith =  (TextView) vi.findViewById(R.id.txtWith);
        TextView txtWithContent =  (TextView) vi.findViewById(R.id.txtWithContent);

        TextView txtFrom =  (TextView) vi.findViewById(R.id.txtFrom);
        TextView txtAddress =  (TextView) vi.findViewById(R.id.txtAddress);
        TextView txtAddressContent =  (TextView) vi.findViewById(R.id.txtAddressContent);
        TextView txtDateTo =  (TextView) vi.findViewById(R.id.txtDateTo);
        ImageView employeePic = (ImageView) vi.findViewById(R.id.employeePic);
        LinearLayout employeBorder = (LinearLayout) vi.findViewById(R.id.employeBorder);

        CardView card_view = (CardView) vi.findViewById(R.id.card_view);

        //With
        String with = getResources().getString(R.string.menu_label_209);
        txtWith.setText(String.format("%s:",with));
        txtWith.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Employee name and meeting type are trimmed before display.
        String content = responseEvents.get(position).getEmployeName().trim();
        txtWithContent.setText(content);
        txtWithContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        String from = getResources().getString(R.string.menu_label_210);
        txtFrom.setText(String.format("%s:",from));
        txtFrom.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Start and end timestamps are stored as strings and parsed with Long.valueOf; a
        // non-numeric value throws NumberFormatException out of this method.
        String dDate = appHelpers.getDateFromTimestamp(Long.valueOf(responseEvents.get(position).getStartTimeStamp()));
        String dTime = appHelpers.getTimeFromTimestamp(Long.valueOf(responseEvents.get(position).getStartTimeStamp()));
        String dDateEnd = appHelpers.getDateFromTimestamp(Long.valueOf(responseEvents.get(position).getEndTimeStamp()));
        String dTimeEnd = appHelpers.getTimeFromTimestamp(Long.valueOf(responseEvents.get(position).getEndTimeStamp()));

        // Same-day meetings fit on one line and hide the second date row: "date, 10:00 - 11:00".
        // Across days the first line ends "date, 10:00 -" and txtDateTo shows "end date, end
        // time".
        if (dDate.equals(dDateEnd)) {
            dTime = String.format("%s - %s",dTime,dTimeEnd);
            txtDateTo.setVisibility(View.GONE);
        } else {
            dTime = String.format("%s -",dTime);
            txtDateTo.setVisibility(View.VISIBLE);
        }

        txtDateFrom.setText(String.format("%s, %s",dDate,dTime));
        txtDateFrom.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtDateTo.setText(String.format("%s, %s",dDateEnd,dTimeEnd));
        txtDateTo.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        String address = getResources().getString(R.string.menu_label_86);
        txtAddress.setText(String.format("%s:",address));
        txtAddress.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The address is the business's full address from BizInfo, the same on every meeting card.
        txtAddressContent.setText(BizInfo.BizProperty.get_biz_full_address());
        txtAddressContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

        String elementHeader = responseEvents.get(position).getMeetingTypeName().trim();
        // Backslash-escaped quotes in the stored name are undone: a stored \' becomes ' and \"
        // becomes ".
        elementHeader = elementHeader.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        txtEventName.setText(elementHeader);
        txtEventName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Image or border failures are logged and swallowed, so the card is still returned;
        // R.drawable.avatar is passed to DisplayImage along with the 100 by 100 size.
        try {
            imageLoader.DisplayImage(responseEvents.get(position).getEmployePic(), activity, employeePic, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, R.drawable.avatar);
            employeBorder.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);
        } catch(Exception e) {
            if (e.getMessage()!=null) {
                Log.e("error",e.getMessage());
            }
        }

        // A null container means the caller attaches the returned view.
        if (tabCalendarContent!=null) {
            tabCalendarContent.addView(vi);
        }

        return vi;
    }

    //endregion

    //region Cupons
    private void fillCupon () {

        // Coupons are read through the activity's get_coupons_db for this fragment's biz_id with
        // an empty second argument.
        LinearLayout tabCuponContent = (LinearLayout) mainLayout.findViewById(R.id.tabCuponContent);
        responseCoupons = ((extendLayouts)getActivity()).get_coupons_db(biz_id,"");

        TextView tabCuponLabel = (TextView) mainLayout.findViewById(R.id.tabCuponLabel);
        tabCuponLabel.setText(getResources().getString(R.string.menu_label_114));
        tabCuponLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Unlike the calendar, a missing coupon module hides only the "show all" block; stored
        // coupons are still listed below.
        modulPositionCoupons = BizInfo.BizProperty.get_biz_modules_position("26");
        LinearLayout showAllCuponWrapper = (LinearLayout) mainLayout.findViewById(R.id.showAllCuponWrapper);
        TextView btn_show_all_Cupon = (TextView) mainLayout.findViewById(R.id.btn_show_all_Cupon);
        btn_show_all_Cupon.setText(getResources().getString(R.string.menu_label_279));
        btn_show_all_Cupon.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable showAllBackground = (GradientDrawable) btn_show_all_Cupon.getBackground();
        showAllBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        if (modulPositionCoupons == -1) {
            showAllCuponWrapper.setVisibility(View.GONE);
        } else {
            showAllCuponWrapper.setVisibility(View.VISIBLE);

            btn_show_all_Cupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Module "26" is opened with the one-argument openModule.
                    openModule("26");

                }
            });
        }

        // Check if this element need to be showns according to data
        if (modulPositionCoupons == -1 && responseCoupons.size()==0) {

            // The missing-module layout appears only when the module is absent and no coupons are
            // stored; with stored coupons the list is shown even without the module.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);

            //TextView
            final TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_297).replace("#bizname#",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            //Notify Biz
            final TextView notifyMissing = (TextView) convertView.findViewById(R.id.notifyMissing);
            notifyMissing.setText(getResources().getString(R.string.menu_label_301));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            GradientDrawable notifyBackground = (GradientDrawable) notifyMissing.getBackground().mutate();
            notifyBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    notifyMissing.setVisibility(View.GONE);

                    textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));

                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "26",custName,activity);
                            } catch (Exception e) {
                                if (e.getMessage() != null) {
                                    Log.e("error", e.getMessage());
                                }
                            }
                        }
                    }).start();

                }
            });

            //Add this view to layout
            tabCuponContent.addView(convertView);

        } else {

            // Module present and no coupons: empty layout, and the "show all" text changes to
            // menu_label_293.
            if (responseCoupons.size()==0)  {

                View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
                btn_show_all_Cupon.setText(getResources().getString(R.string.menu_label_293));

                //TextView
                TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
                textEmptyMessage.setText(getResources().getString(R.string.menu_label_282));
                textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                //Add this view to layout
                tabCuponContent.addView(convertView);

            } else {

                ((extendLayouts)getActivity()).workingOnLocal=1;

                // Before listing, the activity's workingOnLocal is set to 1; each card is then
                // built and attached by addCouponView.
                for (int position = 0; position < responseCoupons.size(); position++) {

                    addCouponView(tabCuponContent, position,false);

                }

            }

        }
    }

    /**
     * Builds one coupon card for responseCoupons at the given position, with the same
     * null-container rule as the other card builders; the home variant adds a header and a link to
     * tab 2.
     */
    private View addCouponView(LinearLayout tabCuponContent, final int position, boolean fromHome) {

        // for each coupon you have build a layout according XML
        View vi;
        if (fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_cupon_home), null);
            CardView card_view = (CardView) vi.findViewById(R.id.card_view);
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            //Card Label
            TextView txtEventLabel =  (TextView) vi.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_423));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            //Show All
            TextView txtShowAll =  (TextView) vi.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_114));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.setCurrentTab(2);
                }

            });
        } else {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_cupon), null);
        }

        //Get coupon view
        final TextView cuponType = (TextView) vi.findViewById(R.id.cuponType);
        TextView cuponClaimed = (TextView) vi.findViewById(R.id.cuponClaimed);
        final TextView cuponHeader = (TextView) vi.findViewById(R.id.cuponHeader);
        TextView btn_ok = (TextView) vi.findViewById(R.id.btn_ok);
        final ImageView cuponImage = (ImageView) vi.findViewById(R.id.cuponImage);
        RelativeLayout mainLayout = (RelativeLayout) vi.findViewById(R.id.mainLayout);

        //Put values
        cuponType.setText(String.format("%s", responseCoupons.get(position).getType().trim()));
        cuponClaimed.setText(getResources().getString(R.string.menu_label_116));
        // The header is trimmed and its backslash escapes removed, so a stored it\'s shows as
        // it's.
        cuponHeader.setText(String.format("%s", responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));

        cuponHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        cuponType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        cuponType.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        cuponClaimed.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Check this coupon need show type. if not hide it
        if (String.format("%s", responseCoupons.get(position).getType().trim()).equals("")) {
            // The type badge is hidden when the type is blank after trimming, so no empty coloured
            // strip shows.
            cuponType.setVisibility(View.GONE);
        } else {
            cuponType.setVisibility(View.VISIBLE);
        }

        // Get card image
        final String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl",activity), responseCoupons.get(position).getCouponImageName().trim()),String.format("cup_%s",responseCoupons.get(position).getCouponImageName().trim()));

        // The theme's origin name is part of the cache file name, so each theme keeps its own
        // masked copy of a coupon image.
        final String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();
        // The cache name is "cup_", the theme origin name, and the last path segment of imgURL: a
        // URL ending in /pic.png under theme origin name T gives "cup_T_pic.png".
        final String fileName = String.format("cup_%s_%s",themeName,imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length()));

        // When that masked file exists it is read from the business image folder at 300 by 188;
        // any exception leaves the image view empty.
        if (imageLoader.fileExist(fileName,String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
            try {
                cuponImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName,String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),300,188));
            } catch (Exception e) {

            }
        } else {
            // Otherwise the source image is fetched off the UI thread, then masked with
            // coupon_mask_full on the UI thread; fileName and the folder that fileExist checks are
            // both passed to draw.
            new Thread(new Runnable() {
                public void run() {
                    // This fetch passes the bare image name as the second argument, without the
                    // "cup_" prefix used when imgURL was built.
                    final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl",activity), responseCoupons.get(position).getCouponImageName().trim()),responseCoupons.get(position).getCouponImageName().trim()),String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);

                    // The ImageView may only be touched on the UI thread; failures in draw are
                    // swallowed and leave the view empty.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                cuponImage.setImageBitmap(appHelpers.draw(original,String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),fileName, R.drawable.coupon_mask_full,getActivity()));
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }).start();
        }

        //Click listner
        mainLayout.setTag(position);

        // The price button has swapped colours, theme color 1 behind theme color 3 text, the
        // reverse of the type badge.
        btn_ok.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        btn_ok.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        //Price
        if (responseCoupons.get(position).getPrice().equals("0")) {
            // A price of exactly "0" shows the menu_label_270 text; anything else shows the price
            // followed by the business currency, so "0.00" would still appear as a price.
            btn_ok.setText(getResources().getString(R.string.menu_label_270));
        } else {
            btn_ok.setText(String.format("%s %s",responseCoupons.get(position).getPrice(), BizInfo.BizProperty.get_ess_currency()));
        }

        // The whole card opens the coupon detail screen through changeFragment, passing the coupon
        // object as "coupon_data" and the unescaped header as the screen title.
        mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();

                bundle.putString("Label", responseCoupons.get(position).getHeader().trim());
                bundle.putString("Layout", "coupon");
                bundle.putString("ms_view_type", "Coupons_Info");
                bundle.putInt("workingOnLocal",workingOnLocal);
                bundle.putString("modID",modID);
                bundle.putString("biz_id",biz_id);
                bundle.putString("biz_num_mod",biz_num_mod);

                bundle.putString("biz_mod_mod_name", responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                // The coupon object itself travels in the bundle as a Serializable.
                bundle.putSerializable("coupon_data",responseCoupons.get(position));

                ((extendLayouts)getActivity()).changeFragment(bundle);
            }
        });

        // As with the other builders, only list-tab calls pass a container.
        if (tabCuponContent!=null) {
            tabCuponContent.addView(vi);
        }

        return vi;
    }

    //endregion

    //region Push
    private void fillPush () {

        // Messages are read from pushManager for this business with the argument 5; the list
        // replaces the previous one.
        LinearLayout tabPushContent = (LinearLayout) mainLayout.findViewById(R.id.tabPushContent);
        responsePushMessagess = pushManager.get_push_messages(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),5);

        TextView tabPushLabel = (TextView) mainLayout.findViewById(R.id.tabPushLabel);
        tabPushLabel.setText(getResources().getString(R.string.menu_label_274));
        tabPushLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        LinearLayout showAllPushWrapper = (LinearLayout) mainLayout.findViewById(R.id.showAllPushWrapper);
        TextView btn_show_all_Push = (TextView) mainLayout.findViewById(R.id.btn_show_all_Push);
        btn_show_all_Push.setText(getResources().getString(R.string.menu_label_279));
        btn_show_all_Push.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable showAllBackground = (GradientDrawable) btn_show_all_Push.getBackground();
        showAllBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // The "show all" block depends only on whether messages exist, not on any module position.
        if (responsePushMessagess.size() == 0) {
            showAllPushWrapper.setVisibility(View.GONE);
        } else {
            showAllPushWrapper.setVisibility(View.VISIBLE);

            btn_show_all_Push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // "show all" opens module "29", the same id used as the fallback modID in
                    // addPushView.
                    openModule("29");

                }
            });
        }

        // With no messages the empty text names the business via "#bizname#".
        if (responsePushMessagess.size() == 0) {
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);

            //TextView
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_280).replace("#bizname#",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            //Add this view to layout
            tabPushContent.addView(convertView);

        } else {

            // Each message row is attached by addPushView because a container is passed.
            for (int position = 0; position < responsePushMessagess.size(); position++) {

                addPushView(tabPushContent, position,false);

            }

        }
    }

    /**
     * Builds one message row for responsePushMessagess at the given position; the home variant is
     * a lighter row that fillHome places inside its own card.
     */
    private View addPushView(LinearLayout tabPushContent, final int position, boolean fromHome) {

        View vi;
        if (fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_push_home), null);
        } else {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_push_layout), null);
        }

        TextView txtTime = (TextView) vi.findViewById(R.id.txtTime);
        TextView txtMess = (TextView) vi.findViewById(R.id.txtMess);
        TextView btn_details = (TextView) vi.findViewById(R.id.btn_details);
        CardView card_view = (CardView) vi.findViewById(R.id.card_view);

        // card_view and btn_details are null-checked, so a layout without them still yields a row
        // with time and text, just not clickable.
        if (card_view!=null) {
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String parent;
                    // The id sent to the server and passed on as "md_parent" is the external id
                    // when one is set, otherwise the numeric push id.
                    if (appHelpers.isNullOrEmpty(responsePushMessagess.get(position).getExternal_id())) {
                        parent = String.valueOf(responsePushMessagess.get(position).getPushId());
                    } else {
                        parent = responsePushMessagess.get(position).getExternal_id();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("Layout", "push");
                    // Missing routing fields fall back to defaults: view type "Info", module "29"
                    // and level "1".
                    bundle.putString("ms_view_type", appHelpers.isNullOrEmpty(responsePushMessagess.get(position).getOpen_view()) ? "Info" : responsePushMessagess.get(position).getOpen_view());
                    bundle.putString("modID", appHelpers.isNullOrEmpty(responsePushMessagess.get(position).getMod_id()) ? "29" : responsePushMessagess.get(position).getMod_id());
                    bundle.putString("ms_level_no", appHelpers.isNullOrEmpty(responsePushMessagess.get(position).getLevel()) ? "1" : responsePushMessagess.get(position).getLevel());

                    bundle.putString("biz_id", biz_id);
                    bundle.putString("biz_num_mod",biz_num_mod);
                    bundle.putString("md_parent", parent);
                    bundle.putString("biz_mod_mod_name", responsePushMessagess.get(position).getMessage());
                    bundle.putString("frompush", "1");

                    // This local variable hides the pushManager class name, so the next call goes
                    // to the new instance, not the static methods used elsewhere.
                    pushManager pushManager = new pushManager();
                    // The message is marked as opened before the connection check, so it happens
                    // online and offline alike.
                    pushManager.markPushAsOpenedOnServer(parent);

                    // Online, types "6" and "7" open a PopUp activity that slides in from below,
                    // type "-1" only shows the text as a message, and every other type switches
                    // fragment with changeFragment(bundle, true).
                    if (appHelpers.isOnline(activity)) {

                        if (responsePushMessagess.get(position).getType().equals("6") || responsePushMessagess.get(position).getType().equals("7")) {

                            //Open custom Pop up
                            Intent i = new Intent(activity, PopUp.class);
                            i.putExtras(bundle);
                            startActivity(i);
                            activity.overridePendingTransition(R.anim.slide_in_up,R.anim.stay);

                        } else if (responsePushMessagess.get(position).getType().equals("-1")) {

                            appHelpers.mess(getActivity(),(ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id),responsePushMessagess.get(position).getMessage(), "error",false);

                        } else {
                            ((extendLayouts)getActivity()).changeFragment(bundle,true);
                        }

                    } else {
                        // Offline, the message text is shown instead of opening anything.
                        appHelpers.mess(getActivity(),(ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id),responsePushMessagess.get(position).getMessage(), "error",false);
                    }
                }
            });
        }

        if (btn_details!=null) {
            btn_details.setText(getResources().getString(R.string.menu_label_397));
            btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }

        // Send times are stored in UTC as "yyyy-MM-dd HH:mm:ss"; parsing with a UTC formatter and
        // printing with default-zone formatters shows them in the device's local time.
        if (responsePushMessagess.get(position).getSendTime() != null) {

            String elementDescription = responsePushMessagess.get(position).getSendTime().trim();

            //Parse the UTC send time
            Date mDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The literal text "null" and an empty string are skipped, leaving the time view
            // without text.
            if (!elementDescription.equals("null") && !elementDescription.equals("")) {

                try {
                    mDate = sdf.parse(elementDescription);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                DateFormat df;
                DateFormat tf;

                // Country "1" shows month first with a 12-hour clock and AM/PM marker; all others
                // show day first with a 24-hour clock.
                if (userData.country.equals("1")) {
                    df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                    tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                }

                txtTime.setText(String.format("%s %s", df.format(mDate), tf.format(mDate)));
            }

            // The faded colour is applied even when the time text was skipped.
            txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        }
        if (responsePushMessagess.get(position).getMessage() != null) {

            String elementDescription = responsePushMessagess.get(position).getMessage().trim();

            // The same backslash-quote unescaping used for coupon and meeting titles is applied to
            // the message.
            elementDescription = elementDescription.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            txtMess.setText(elementDescription);
            txtMess.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        }

        if (tabPushContent != null) {
            tabPushContent.addView(vi);
        }

        return vi;
    }

    //endregion

    //region Benefits
    private void fillBenefits () {

        // Benefits come from BizInfo on every fill; the label variable is reused for the benefits
        // title.
        LinearLayout tabBenefitsContent = (LinearLayout) mainLayout.findViewById(R.id.tabBenefitsContent);

        TextView tabPushLabel = (TextView) mainLayout.findViewById(R.id.tabBenefitsLabel);
        tabPushLabel.setText(getResources().getString(R.string.menu_label_379));
        tabPushLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


        responseBenefits = BizInfo.BizProperty.get_benefits();

        // Every benefit is passed to addBenefitView, which attaches only the types it knows and
        // only when a card is stored.
        if (responseBenefits.size()>0) {

            //Add banners
            for (int i=0;i<responseBenefits.size();i++) {


                addBenefitView(tabBenefitsContent,i,false);

            }

        } else {

            // With no benefits the missing layout is reused, but its wrapper is hidden below, so
            // no "notify the business" button appears.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);

            //TextView
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_377));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            LinearLayout missingWrapper = (LinearLayout) convertView.findViewById(R.id.missingWrapper);
            missingWrapper.setVisibility(View.GONE);

            //Add this view to layout
            tabBenefitsContent.addView(convertView);


        }
    }

    /**
     * Builds one card for the benefit at index i; only "loyalty" and "personal" produce a view, so
     * any other type, or a benefit with no stored card, returns null.
     */
    private View addBenefitView(LinearLayout tabBenefitsContent,int i, boolean fromHome) {

        View vi = null;

        ArrayList<PTLoyaltyObject> responseCards;

        // Both cases read the first stored card for the benefit id and copy the benefit's type
        // onto it; the rest differs mostly in what the card shows.
        switch (responseBenefits.get(i).getType()) {

            case "loyalty":

                // get_loyaltys_db is queried with the benefit id as a string; later cards in the
                // result are ignored.
                responseCards = BizInfo.get_loyaltys_db(String.valueOf(responseBenefits.get(i).getBenefitID()),getActivity());
                if (responseCards.size()>0) {

                    final PTLoyaltyObject card = responseCards.get(0);
                    card.setBenefit_type(responseBenefits.get(i).getType());

                    if (fromHome) {
                        // The home variant adds labels, a tinted stamp icon, the benefit date and
                        // a thumbnail on top of the card filled below.
                        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_home), null);
                        CardView card_view = (CardView) vi.findViewById(R.id.card_view);
                        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

                        //Card Label
                        TextView txtEventLabel =  (TextView) vi.findViewById(R.id.txtEventLabel);
                        txtEventLabel.setText(getResources().getString(R.string.menu_label_433));
                        txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        //Show All
                        TextView txtShowAll =  (TextView) vi.findViewById(R.id.txtShowAll);
                        txtShowAll.setText(getResources().getString(R.string.menu_label_379));
                        txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                        //Benefit type
                        TextView benefitType =  (TextView) vi.findViewById(R.id.benefitType);
                        benefitType.setText(getResources().getString(R.string.menu_label_430));
                        benefitType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        //Sub type
                        TextView subType =  (TextView) vi.findViewById(R.id.subType);
                        subType.setText(getResources().getString(R.string.menu_label_431));
                        subType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        //Redeam
                        TextView redeam =  (TextView) vi.findViewById(R.id.redeam);
                        redeam.setText(getResources().getString(R.string.menu_label_432));
                        redeam.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

                        //stamp
                        ImageView loImageStamp = (ImageView) vi.findViewById(R.id.loImageStamp);
                        // The stamp SVG comes from the theme templates like the tab icons, tinted
                        // with raw theme color 3 instead of headerColor and drawn at 70 by 70.
                        imageLoader.DisplaySVG(String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity),BizInfo.BizProperty.themeObject.getBiz_theme_name(),"stamp.svg"),"stamp.svg", loImageStamp, String.format("theme/%s",BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 70, 70);

                        //SubDate
                        TextView subDate =  (TextView) vi.findViewById(R.id.subDate);
                        subDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        // The benefit date is stored in UTC like the send times; only the date
                        // part is shown, month first for country "1" and day first otherwise.
                        String benDate = card.getBenefit_date();

                        //Parse the UTC benefit date
                        Date mDate = null;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                        try {
                            mDate = sdf.parse(benDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        DateFormat df;

                        if (userData.country.equals("1")) {
                            df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                        } else {
                            df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        }

                        subDate.setText(String.format("%s",df.format(mDate)));

                        //Image
                        ImageView loImage = (ImageView) vi.findViewById(R.id.loImage);
                        // The home thumbnail uses the card image from the business image folder at
                        // 250 by 157.
                        imageLoader.DisplayImage(card.getImage(), activity, loImage,String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 250, 157);

                        //Click listner
                        txtShowAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tab 5 is the benefits tab.
                                host.setCurrentTab(5);
                            }
                        });

                    } else {
                        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_card), null);
                    }

                    //Get Loyalty view
                    String cardType;

                    // The badge text depends on program type: "plus" with 10 stamps and 1 reward
                    // gives "10 + 1", "discount" gives "10 + 1%" (the %% in the format prints one
                    // percent sign), "gift" gives "10 + " followed by a prize icon, and any other
                    // type leaves it blank.
                    switch (card.getProgram_type()) {

                        case "plus":
                            cardType = String.format("%s + %s",card.getStamp_number(),card.getReward_number());
                            break;

                        case "discount":
                            cardType = String.format("%s + %s%%",card.getStamp_number(),card.getReward_number());
                            break;

                        case "gift":
                            cardType = String.format("%s + ",card.getStamp_number());

                            //prize
                            vi.findViewById(R.id.presentIcon).setVisibility(View.VISIBLE);
                            // The prize SVG is shown by making presentIcon visible and drawing it
                            // 36 by 36 in the header colour.
                            imageLoader.DisplaySVG(String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity),BizInfo.BizProperty.themeObject.getBiz_theme_name(),"prize.svg"),"prize.svg", (ImageView) vi.findViewById(R.id.presentIcon), String.format("theme/%s",BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 36, 36);

                            break;

                        default:
                            cardType = "";
                    }

                    ((TextView) vi.findViewById(R.id.cardType)).setText(cardType);

                    // A redeemed card shows the "redeemed" string; otherwise progress as stamps
                    // over stamp number, so 3 of 10 reads "3/10" and the menu_label_386 text.
                    if (card.getCustomer_card_redeemed().equals("1")) {
                        ((TextView) vi.findViewById(R.id.cardClaimed)).setText(getResources().getString(R.string.redeemed));
                    } else {
                        ((TextView) vi.findViewById(R.id.cardClaimed)).setText(String.format("%s/%s %s", card.getStamps(), card.getStamp_number(),getResources().getString(R.string.menu_label_386)));
                    }

                    ((TextView) vi.findViewById(R.id.cardHeader)).setText(String.format("%s", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    ((TextView) vi.findViewById(R.id.cardHeader)).setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    ((TextView) vi.findViewById(R.id.cardType)).setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                    // The badge sits on a theme color 3 strip, matching the coupon type badge.
                    vi.findViewById(R.id.cardTypeWrapper).setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                    ((TextView) vi.findViewById(R.id.cardClaimed)).setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    // Get card image
                    final String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl",activity), card.getImage().trim()),String.format("cup_%s",card.getImage().trim()));

                    final String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();

                    final ImageView cardImage = (ImageView) vi.findViewById(R.id.cardImage);

                    // Card images are cached as "card_" plus theme origin name plus the last URL
                    // segment, separate from coupon images even for the same file.
                    final String fileName = String.format("card_%s_%s",themeName,imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length()));

                    // Cache hit reads the masked card file at 300 by 188; a miss downloads, waits,
                    // and masks with loyalty_mask_full on the UI thread.
                    if (imageLoader.fileExist(fileName,String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
                        try {
                            cardImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName,String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),300,188));
                        } catch (Exception e) {

                        }
                    } else {
                        new Thread(new Runnable() {
                            public void run() {
                                final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl",activity), card.getImage().trim()),card.getImage().trim()),String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);

                                //Wait half a second before drawing
                                try{
                                    Thread.sleep(500);
                                }catch(Exception e){

                                }

                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Unlike the coupon path, a null download is checked here
                                        // and leaves the image empty.
                                        if (original!=null) {
                                            cardImage.setImageBitmap(appHelpers.draw(original, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.loyalty_mask_full, activity));
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    //Click listner

                    vi.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Both benefit kinds open the same "Loyalty_Info" screen with the card
                            // as "card_data"; "Layout" is set to "coupon" as for coupons.
                            Bundle bundle = new Bundle();

                            bundle.putString("Label", card.getHeader().trim());
                            bundle.putString("Layout", "coupon");
                            bundle.putString("ms_view_type", "Loyalty_Info");
                            bundle.putInt("workingOnLocal",workingOnLocal);
                            bundle.putString("modID",modID);
                            bundle.putString("biz_id",biz_id);
                            bundle.putString("biz_num_mod",biz_num_mod);

                            bundle.putString("biz_mod_mod_name", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                            bundle.putSerializable("card_data", card);

                            ((extendLayouts)getActivity()).changeFragment(bundle);
                        }
                    });

                    // Home calls pass null, so fillHome attaches the returned view itself.
                    if (tabBenefitsContent != null){
                        tabBenefitsContent.addView(vi);
                    }

                }

            break;
            // "personal" cards use the same layouts and image handling as loyalty cards, but
            // without a stamp badge or progress text.
            case "personal":

                responseCards = BizInfo.get_loyaltys_db(String.valueOf(responseBenefits.get(i).getBenefitID()),getActivity());
                if (responseCards.size()>0) {

                    final PTLoyaltyObject card = responseCards.get(0);
                    card.setBenefit_type(responseBenefits.get(i).getType());

                    if (fromHome) {
                        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_home), null);
                        CardView card_view = (CardView) vi.findViewById(R.id.card_view);
                        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

                        //Card Label
                        TextView txtEventLabel =  (TextView) vi.findViewById(R.id.txtEventLabel);
                        txtEventLabel.setText(getResources().getString(R.string.menu_label_433));
                        txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        //Show All
                        TextView txtShowAll =  (TextView) vi.findViewById(R.id.txtShowAll);
                        txtShowAll.setText(getResources().getString(R.string.menu_label_379));
                        txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                        //Benefit type
                        TextView benefitType =  (TextView) vi.findViewById(R.id.benefitType);
                        // The benefit type label reads personal_benefit instead of the loyalty
                        // text; the other home fields match the loyalty branch.
                        benefitType.setText(getResources().getString(R.string.personal_benefit));
                        benefitType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        //Sub type
                        TextView subType =  (TextView) vi.findViewById(R.id.subType);
                        subType.setText(getResources().getString(R.string.menu_label_431));
                        subType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        //Redeam
                        TextView redeam =  (TextView) vi.findViewById(R.id.redeam);
                        redeam.setText(getResources().getString(R.string.menu_label_432));
                        redeam.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

                        //stamp
                        ImageView loImageStamp = (ImageView) vi.findViewById(R.id.loImageStamp);
                        imageLoader.DisplaySVG(String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity),BizInfo.BizProperty.themeObject.getBiz_theme_name(),"stamp.svg"),"stamp.svg", loImageStamp, String.format("theme/%s",BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 70, 70);

                        //SubDate
                        TextView subDate =  (TextView) vi.findViewById(R.id.subDate);
                        subDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        String benDate = card.getBenefit_date();

                        //Parse the UTC benefit date
                        Date mDate = null;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                        try {
                            mDate = sdf.parse(benDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        DateFormat df;

                        if (userData.country.equals("1")) {
                            df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                        } else {
                            df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        }

                        subDate.setText(String.format("%s",df.format(mDate)));

                        //Image
                        ImageView loImage = (ImageView) vi.findViewById(R.id.loImage);
                        imageLoader.DisplayImage(card.getImage(), activity, loImage,String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 250, 157);

                        //Click listner
                        txtShowAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                host.setCurrentTab(5);
                            }
                        });

                    } else {
                        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_card), null);
                    }

                    //Get Loyalty view
                    ((TextView) vi.findViewById(R.id.cardHeader)).setText(String.format("%s", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    ((TextView) vi.findViewById(R.id.cardHeader)).setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    // The stamp badge strip is hidden because personal benefits have no program
                    // type to show.
                    vi.findViewById(R.id.cardTypeWrapper).setVisibility(View.GONE);

                    // Only a redeemed card gets claim text; an unredeemed one keeps whatever the
                    // layout defines.
                    if (card.getCustomer_card_redeemed().equals("1")) {
                        ((TextView) vi.findViewById(R.id.cardClaimed)).setText(getResources().getString(R.string.redeemed));
                    }

                    ((TextView) vi.findViewById(R.id.cardClaimed)).setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                    // Get card image
                    final String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl",activity), card.getImage().trim()),String.format("cup_%s",card.getImage().trim()));

                    final String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();

                    final ImageView cardImage = (ImageView) vi.findViewById(R.id.cardImage);

                    final String fileName = String.format("card_%s_%s",themeName,imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length()));

                    if (imageLoader.fileExist(fileName,String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
                        try {
                            cardImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName,String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),300,188));
                        } catch (Exception e) {

                        }
                    } else {
                        new Thread(new Runnable() {
                            public void run() {
                                final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl",activity), card.getImage().trim()),card.getImage().trim()),String.format("bizImages/%s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);

                                //Wait half a second before drawing
                                try{
                                    Thread.sleep(500);
                                }catch(Exception e){

                                }

                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (original!=null) {
                                            cardImage.setImageBitmap(appHelpers.draw(original, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.loyalty_mask_full, activity));
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    //Click listner
                    vi.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            Bundle bundle = new Bundle();

                            bundle.putString("Label", card.getHeader().trim());
                            bundle.putString("Layout", "coupon");
                            bundle.putString("ms_view_type", "Loyalty_Info");
                            bundle.putInt("workingOnLocal",workingOnLocal);
                            bundle.putString("modID",modID);
                            bundle.putString("biz_id",biz_id);
                            bundle.putString("biz_num_mod",biz_num_mod);

                            bundle.putString("biz_mod_mod_name", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                            bundle.putSerializable("card_data", card);

                            ((extendLayouts)getActivity()).changeFragment(bundle);
                        }
                    });

                    if (tabBenefitsContent != null){
                        tabBenefitsContent.addView(vi);
                    }
                }
             break;
        }

        // vi stays null when no case matched or no card was stored.
        return vi;
    }
    //endregion

    //region Orders
    private void fillOrders () {

        LinearLayout tabOrdersContent = (LinearLayout) mainLayout.findViewById(R.id.tabOrdersContent);
        // Orders are read from BizInfo with an empty argument and replace the previous list.
        responseOrders = BizInfo.BizProperty.get_orders("");

        TextView tabOrderLabel = (TextView) mainLayout.findViewById(R.id.tabOrdersLabel);
        tabOrderLabel.setText(getResources().getString(R.string.menu_label_277));
        tabOrderLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Module "9" gates the order listing; fillHome also checks this position before adding its
        // order card.
        modulPositionShop = BizInfo.BizProperty.get_biz_modules_position("9");
        LinearLayout showAllShopWrapper = (LinearLayout) mainLayout.findViewById(R.id.showAllShopWrapper);
        TextView btn_show_all_Shop = (TextView) mainLayout.findViewById(R.id.btn_show_all_Shop);
        btn_show_all_Shop.setText(getResources().getString(R.string.menu_label_383));
        btn_show_all_Shop.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable showAllBackground = (GradientDrawable) btn_show_all_Shop.getBackground();
        showAllBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        if (modulPositionShop == -1) {
            showAllShopWrapper.setVisibility(View.GONE);
        } else {
            showAllShopWrapper.setVisibility(View.VISIBLE);

            btn_show_all_Shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // "show all" opens module "9".
                    openModule("9");

                }
            });
        }

        // Unlike coupons, an absent module shows the missing layout even when orders are stored.
        if (modulPositionShop == -1) {

            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);

            //TextView
            final TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_298).replace("#bizname#",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            //Notify Biz
            final TextView notifyMissing = (TextView) convertView.findViewById(R.id.notifyMissing);
            notifyMissing.setText(getResources().getString(R.string.menu_label_301));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            GradientDrawable notifyBackground = (GradientDrawable) notifyMissing.getBackground().mutate();
            notifyBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    notifyMissing.setVisibility(View.GONE);

                    textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));

                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "9",custName,activity);
                            } catch (Exception e) {
                                if (e.getMessage() != null) {
                                    Log.e("error", e.getMessage());
                                }
                            }
                        }
                    }).start();

                }
            });

            //Add this view to layout
            tabOrdersContent.addView(convertView);

        } else {

            // Module present but no orders: empty layout, and the "show all" text changes to
            // menu_label_294.
            if (responseOrders.size()==0)  {

                View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
                btn_show_all_Shop.setText(getResources().getString(R.string.menu_label_294));
                //TextView
                TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
                textEmptyMessage.setText(getResources().getString(R.string.menu_label_376));
                textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                //Add this view to layout
                tabOrdersContent.addView(convertView);
            } else {

                // Orders are listed in the order get_orders returned them.
                for (int position=0;position<responseOrders.size();position++) {

                    addOrderView(tabOrdersContent,position,false);

                }

            }

        }
    }

    /**
     * Builds one order card for responseOrders at the given position, with the same null-container
     * rule; the home variant adds labels, dashed dividers and a link to tab 4.
     */
    private View addOrderView(LinearLayout tabOrdersContent,final int position,boolean fromHome) {

        View vi;
        TextView txtStatusLabel;
        if (fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_order_home), null);

            //Card Label
            TextView txtEventLabel =  (TextView) vi.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_427));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            //Show All
            TextView txtShowAll =  (TextView) vi.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_429));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            txtStatusLabel = (TextView) vi.findViewById(R.id.txtStatusLabel);
            // The status label text differs by variant: menu_label_428 on home, menu_label_360 in
            // the list, each followed by ": ".
            txtStatusLabel.setText(String.format("%s: ",getResources().getString(R.string.menu_label_428)));

            ImageView dash1 = (ImageView) vi.findViewById(R.id.dash1);
            GradientDrawable dash_back = (GradientDrawable)dash1.getBackground();
            // Each divider gets a 3-pixel faded stroke drawn as 25-pixel dashes with 25-pixel
            // gaps.
            dash_back.setStroke(3, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()),25,25);

            ImageView dash2 = (ImageView) vi.findViewById(R.id.dash2);
            GradientDrawable dash_back1 = (GradientDrawable)dash2.getBackground();
            dash_back1.setStroke(3, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()),25,25);

            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tab 4 is the orders tab.
                    host.setCurrentTab(4);
                }

            });

        } else {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_order_layout), null);
            txtStatusLabel = (TextView) vi.findViewById(R.id.txtStatusLabel);
            txtStatusLabel.setText(String.format("%s: ",getResources().getString(R.string.menu_label_360)));
        }

        TextView txtTime = (TextView) vi.findViewById(R.id.txtDate);
        TextView txtDateLabel = (TextView) vi.findViewById(R.id.txtDateLabel);
        TextView txtID = (TextView) vi.findViewById(R.id.txtID);
        TextView txtIDLabel = (TextView) vi.findViewById(R.id.txtIDLabel);
        TextView txtTotal = (TextView) vi.findViewById(R.id.txtTotal);
        TextView txtTotalLabel = (TextView) vi.findViewById(R.id.txtTotalLabel);
        TextView txtStatus = (TextView) vi.findViewById(R.id.txtStatus);

        TextView btn_details = (TextView) vi.findViewById(R.id.btn_details);
        CardView card_view = (CardView) vi.findViewById(R.id.card_view);
        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        // Tapping opens "Order_info" with the order as "order_data"; the title is menu_label_375
        // followed by the order's long id.
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("Label", "");
                bundle.putString("Layout", "order");
                bundle.putString("ms_view_type", "Order_info");
                bundle.putString("modID", modID);
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);

                bundle.putString("biz_mod_mod_name", String.format("%s %s", getResources().getString(R.string.menu_label_375), responseOrders.get(position).getOrderLongID()));
                bundle.putSerializable("order_data", responseOrders.get(position));
                ((extendLayouts) getActivity()).changeFragment(bundle, true);

            }
        });

        btn_details.setText(getResources().getString(R.string.menu_label_397));
        btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // Order dates use the same UTC parsing and country "1" formats as push send times; a null
        // date leaves the field as the layout defines it.
        if (responseOrders.get(position).getOrderDate() != null) {

            String elementDescription = responseOrders.get(position).getOrderDate().trim();

            //Parse the UTC order date
            Date mDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                mDate = sdf.parse(elementDescription);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateFormat df;
            DateFormat tf;

            if (userData.country.equals("1")) {
                df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            } else {
                df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            }

            txtTime.setText(String.format("%s %s",df.format(mDate),tf.format(mDate)));
            txtTime.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        }

        txtDateLabel.setText(getResources().getString(R.string.menu_label_358));
        txtDateLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtID.setText(responseOrders.get(position).getOrderLongID());
        txtID.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtIDLabel.setText(getResources().getString(R.string.menu_label_359));
        txtIDLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The total is shown as stored, followed by the order's own currency, with no rounding.
        txtTotal.setText(String.format("%s %s",responseOrders.get(position).getTotal(),responseOrders.get(position).getCurrency()));
        txtTotal.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtTotalLabel.setText(String.format("%s: ",getResources().getString(R.string.menu_label_243)));
        txtTotalLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtStatus.setText(responseOrders.get(position).getOrderStatusName());
        txtStatus.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtStatusLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        if (tabOrdersContent!=null) {
            tabOrdersContent.addView(vi);
        }

        return vi;
    }
    //endregion

    //endregion

	//region AfterValidation
    public void afterValidation() {
        // Moves the overlay to stage two after the server accepted the number: hides the intro and
        // new-customer blocks, shows the code block and the resend link, and turns the phone field
        // into an empty code field.
        credentialsStep = 2;
        credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.GONE);
        credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
        credentials.findViewById(R.id.stageTwoWrapper).setVisibility(View.VISIBLE);
        credentials.findViewById(R.id.texResend).setVisibility(View.VISIBLE);
        ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.menu_label_414));
        ((EditText) credentials.findViewById(R.id.editPhone)).setText("");
        ((EditText) credentials.findViewById(R.id.editPhone)).setHint("######");

    }

    /**
     * Only "1" is taken as accepted, as for the customer download above; any other reply is a
     * rejected code.
     */
    public void afterValidationCode() {

        // A rejected code keeps the overlay at stage two so the user can type again or go back
        // with the resend link.
        if (!responseValidation.equals("1")) {

            Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_420), Toast.LENGTH_LONG).show();
        } else {

            // "showCredentials" stops the overlay on later visits, and "validPhoneNumber" is what
            // startPersonalZone sends with every later fetch.
            appHelpers.setSession("showCredentials","1",getActivity());
            appHelpers.setSession("validPhoneNumber",phone,getActivity());

            //Get customer id
            if (customerID == null) {
               // The stored customer row is then updated with a SQL fragment setting cust_phone1,
               // with single quotes in the phone doubled.
               customerID = userData.deviceID;
            }

            //Change cust details
            customerManager.updateCustomerFromString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID, String.format("cust_phone1='%s'", phone.replace("'", "''")));

            // The greeting name is looked up by userData.deviceID, not by customerID.
            String cust_name = customerManager.getCustFirstName(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),userData.deviceID);

            // Stage three turns the resend link into the continue control; its click handler
            // closes the overlay and fills the tabs.
            credentialsStep = 3;

            ((TextView) credentials.findViewById(R.id.texResend)).setText(getResources().getString(R.string.menu_label_175));

            // The main stage is replaced by the done block, which greets the user by first name
            // with menu_label_416 and shows menu_label_417.
            credentials.findViewById(R.id.mainWrapper).setVisibility(View.GONE);
            credentials.findViewById(R.id.doneWrapper).setVisibility(View.VISIBLE);
            ((TextView) credentials.findViewById(R.id.textDoneName)).setText(String.format("%s %s!",getResources().getString(R.string.menu_label_416), cust_name));
            ((TextView) credentials.findViewById(R.id.textDoneDetails)).setText(getResources().getString(R.string.menu_label_417));

        }

    }
    /**
     * Results from started activities are ignored here.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
    }

	//endregion

    @Override
    public void onResume() {
        super.onResume();

        //Set proper last tab
        if (lastTab!=0 && host!=null) {
            // Reselecting the stored tab also fires the tab-change listener, which repaints the
            // highlight.
            host.setCurrentTab(lastTab);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Turns a value into SQL text for an unquoted spot. "null" in any letter case passes through
     * as SQL NULL, which is also what a null value becomes via String.valueOf. Text BigDecimal
     * accepts passes through trimmed, so " 42 " gives 42 and "1e3" stays 1e3. Anything else goes
     * through sqlEscapeString and comes back quoted, so abc becomes 'abc'.
     */
    private static String sqlNumber(Object value) {
        String text = String.valueOf(value).trim();
        if (text.equalsIgnoreCase("null")) {
            return text;
        }
        try {
            // BigDecimal is used only as a parse check; its result is discarded.
            new BigDecimal(text);
            return text;
        } catch (NumberFormatException e) {
            // sqlEscapeString wraps the text in single quotes and doubles any quote inside it.
            return DatabaseUtils.sqlEscapeString(text);
        }
    }

    /**
     * Static nested class with a weak reference, so pending messages do not pin the fragment;
     * every message is ignored once the fragment has been collected.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<PersonalZone_Fragment> myClassWeakReference;

        public mainHandler(PersonalZone_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {

            // A cleared reference means the fragment is gone and the message, including
            // super.handleMessage, is dropped.
            PersonalZone_Fragment myClass = myClassWeakReference.get();

            if (myClass != null) {

                if (msg.what == 0) {

                    // Message 0 shows apiError as an error, then closes the progress bar and goes
                    // back; exceptions from those activity calls are swallowed.
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.mainLayout.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");

                    try {
                        ((extendLayouts)myClass.getActivity()).closePB();
                        ((extendLayouts)myClass.getActivity()).globalGoBack(true);
                    } catch (Exception e) {

                    }

                }

                //Response
                if (msg.what == 1) {

                    // Each section of the reply is parsed in its own try block, so a missing or
                    // malformed section only skips that section and the others are still saved.
                    try {
                        // getString throws JSONException when the key is missing, and that lands
                        // in the catch below, just like a bad JSON body.
                        if (!myClass.responseData.getString("push").equals("")) {

                            JSONObject jsMain = new JSONObject(myClass.responseData.getString("push"));
                            JSONArray jsPushList=jsMain.getJSONArray("featured");
                            // Only the "featured" array of the push section is passed on to
                            // fillDataPush.
                            pushManager.fillDataPush(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), jsPushList);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        // The benefits array is handed to fillDataBenefits on the activity's field
                        // along with the context.
                        if (!myClass.responseData.getString("benefits").equals("")) {
                            JSONArray jsMain = new JSONArray(myClass.responseData.getString("benefits"));
                            ((extendLayouts) myClass.getActivity()).bi.fillDataBenefits(jsMain,myClass.getContext());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        // Chat messages sit in "rows", each row holding a "chat_data" array; every
                        // message is saved separately.
                        if (!myClass.responseData.getString("messages").equals("")) {
                            JSONObject jsMain = new JSONObject(myClass.responseData.getString("messages"));
                            JSONArray jsChatList = jsMain.getJSONArray("rows");
                            for (int i = 0; i < jsChatList.length(); i++) {

                                JSONObject jsOneChat = jsChatList.getJSONObject(i);

                                JSONArray chatList = jsOneChat.getJSONArray("chat_data");
                                if (chatList != null) {
                                    for (int j = 0; j < chatList.length(); j++) {
                                        // A failure in one message is printed and skipped so the
                                        // remaining messages of that row are still saved.
                                        try {

                                            chatManager.saveChatMessage(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), chatList.getJSONObject(j));

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                    try {

                        // The string "0" means no meetings; the else branch then deletes all
                        // events stored for this business.
                        if (!myClass.responseData.getString("meetings").equals("0")) {
                            JSONObject jsMain = new JSONObject(myClass.responseData.getString("meetings"));
                            JSONArray jsMeetingsList=jsMain.getJSONArray("featured");
                            List<String> list = new ArrayList<>();
                            for(int i=0;i<jsMeetingsList.length();i++){
                                JSONObject oneBizObject=jsMeetingsList.getJSONObject(i);
                                Iterator<String> keys=oneBizObject.keys();
                                // The keys of each meeting are copied into a map first, and the
                                // insert below reads its values from that map.
                                HashMap<String,Object> oneBiz=new HashMap<>();
                                while(keys.hasNext()){
                                    String key = keys.next();
                                    oneBiz.put(key,oneBizObject.get(key));
                                }
                                // Add to the list
                                list.add(sqlNumber(oneBiz.get("meet_id")));
                                // Insert data
                                String SQLupdateString = String.format("insert or replace into tbl_events (meet_id,meet_secondary_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name,meet_emp_pic) " +
                                                "values (%s,%s,%s,%s,'%s',%s,'%s','%s','%s','%s','%s')"
                                        ,sqlNumber(oneBiz.get("meet_id"))
                                        ,sqlNumber(oneBiz.get("meet_secondary_id"))
                                        ,sqlNumber(myClass.biz_id)
                                        ,sqlNumber(oneBiz.get("meet_emp_id"))
                                        ,oneBiz.get("meet_emp_name").toString().replace("'","''")
                                        ,sqlNumber(oneBiz.get("meet_type_id"))
                                        ,oneBiz.get("meet_type_name").toString().replace("'","''")
                                        ,String.valueOf(oneBiz.get("meet_start_timestamp")).replace("'","''")
                                        ,String.valueOf(oneBiz.get("meet_end_timestamp")).replace("'","''")
                                        ,oneBiz.get("meet_cust_name").toString().replace("'","''")
                                        ,oneBiz.get("meet_emp_pic").toString().replace("'","''"));
                                // Each meeting is written with "insert or replace" keyed by
                                // meet_id, so repeated syncs overwrite rather than duplicate.
                                myClass.db.dbExecuteSQL(SQLupdateString);
                            }
                            // After the inserts, events for this business whose ids were not in
                            // the reply are deleted; with ids 5 and 7 the clause is "meet_id not
                            // in (5,7)". The size check keeps "not in ()" out of the SQL.
                            if (list.size()>0) {
                                // Delete data
                                String existingIDs = appHelpers.join(list, ",");
                                myClass.db.dbExecuteSQL(String.format("delete from tbl_events where meet_id not in (%s) and meet_biz_id=%s", existingIDs, sqlNumber(myClass.biz_id)));
                            }
                        } else {
                            // No meetings left: the business's stored ones all go
                            myClass.db.dbExecuteSQL("delete from tbl_events where meet_biz_id=?", myClass.biz_id);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        // The coupons section is always parsed; when the first entry's recordID is
                        // "0", nothing is stored.
                        JSONArray jsCouponsList = new JSONArray(myClass.responseData.getString("coupons"));
                        if (!jsCouponsList.getJSONObject(0).getString("recordID").equals("0")) {

                            for (int i = 0; i < jsCouponsList.length(); i++) {

                                JSONObject oneBizObject = jsCouponsList.getJSONObject(i);

                                // Entries whose "data" is "0" are skipped; the others carry their
                                // coupon as JSON text in "data".
                                if (!oneBizObject.getString("data").equals("0")) {

                                    // Parse JSON array from data object
                                    JSONArray couponsList = (JSONArray) new JSONObject(oneBizObject.getString("data")).get("rows");

                                    // Only the first row of each entry is read.
                                    JSONObject jsOneCoupon = (JSONObject) couponsList.get(0);

                                    PTCouponObject oneCoupone = new PTCouponObject();

                                    oneCoupone.setRecordId(jsOneCoupon.getString("recordID"));
                                    oneCoupone.setBizId(jsOneCoupon.getString("bizID"));
                                    oneCoupone.setType(jsOneCoupon.getString("cuponType"));
                                    oneCoupone.setNumberOfClaims(jsOneCoupon.getString("cuponClaimed"));
                                    oneCoupone.setHeader(jsOneCoupon.getString("cuponHeader"));
                                    oneCoupone.setCouponImageName(jsOneCoupon.getString("cuponImage"));
                                    oneCoupone.setShortDescription(jsOneCoupon.getString("shortDescription"));
                                    oneCoupone.setTimeLeft(jsOneCoupon.getString("timeLeft"));
                                    oneCoupone.setHours(jsOneCoupon.getString("hours"));
                                    oneCoupone.setDisclaimer(jsOneCoupon.getString("disclaimer"));
                                    oneCoupone.setFulldescription(jsOneCoupon.getString("full_description"));
                                    oneCoupone.setTermsLink(jsOneCoupon.getString("terms"));
                                    oneCoupone.setDate(jsOneCoupon.getString("enddate"));
                                    oneCoupone.setIconImageName(jsOneCoupon.getString("bizIcon"));
                                    oneCoupone.setCategoryName(jsOneCoupon.getString("cat_name"));
                                    oneCoupone.setPrice(jsOneCoupon.getString("price"));
                                    oneCoupone.setVat(jsOneCoupon.getString("vat"));
                                    oneCoupone.setItem_id(jsOneCoupon.getString("item_id"));
                                    // item_type is converted with Integer.parseInt; a non-numeric
                                    // value throws NumberFormatException, which this block does
                                    // not catch.
                                    oneCoupone.setItem_type(Integer.parseInt(jsOneCoupon.getString("item_type")));
                                    oneCoupone.setLongi(jsOneCoupon.getString("long"));
                                    oneCoupone.setLati(jsOneCoupon.getString("lati"));
                                    oneCoupone.setSms(jsOneCoupon.getString("sms"));
                                    oneCoupone.setPhone(jsOneCoupon.getString("call"));
                                    oneCoupone.setEmail(jsOneCoupon.getString("email"));

                                    // Most text fields go through the same chain: trim, turn \'
                                    // into ' and \" into ", then double single quotes for the SQL
                                    // literal. A header stored as it\'s ends up in the statement
                                    // as it''s. Price, vat and item_id go through sqlNumber
                                    // instead.
                                    String SQL;
                                    SQL = String.format("INSERT or replace INTO tbl_coupons " +
                                                    "(cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,cou_long,cou_lati,cou_call,cou_sms,cou_email,cou_bizShortName,price,vat,item_id,redeem_code ) " +
                                                    "VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,'%s')",
                                            oneCoupone.getRecordId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getBizId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            String.valueOf(oneCoupone.getType()).replace("'", "''"),
                                            String.valueOf(oneCoupone.getNumberOfClaims()).replace("'", "''"),
                                            oneCoupone.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getCouponImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getTimeLeft().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getDate().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getIconImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getLongi().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getLati().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getPhone().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getSms().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getEmail().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            sqlNumber(oneCoupone.getPrice()),
                                            sqlNumber(oneCoupone.getVat()),
                                            sqlNumber(oneCoupone.getItem_id()),
                                            oneBizObject.getString("redeem_code").replace("'", "''"));
                                    // "INSERT or replace" keyed on the coupon columns lets a later
                                    // sync overwrite an earlier copy.
                                    myClass.db.dbExecuteSQL(SQL);

                                    // redeem_date
                                    String SQLupdateString = String.format("update tbl_coupons set redeem_date='%s' where redeem_code = '%s'", oneBizObject.getString("redeem_date").replace("'", "''"), oneBizObject.getString("redeem_code").replace("'", "''"));
                                    // redeem_date is written by a second statement that matches on
                                    // redeem_code, since the insert does not set that column.
                                    myClass.db.dbExecuteSQL(SQLupdateString);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        // An empty orders value skips saving; fillDataOrderss gets the whole array
                        // otherwise, and fillData runs after this block whether or not any section
                        // failed.
                        if (!myClass.responseData.getString("orders").equals("")) {

                            JSONArray jsMain=new JSONArray(myClass.responseData.getString("orders"));
                            //Save the orders
                            shopManager.fillDataOrderss(jsMain);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Fill data
                    myClass.fillData();

                }

                //After validation
                if (msg.what == 2) {
                    // Message 2 comes only from the phone-number request and moves the overlay to
                    // stage two.
                    myClass.afterValidation();
                }

                //After validation code
                if (msg.what == 3) {
                    // Message 3 comes from the code request for accepted and rejected codes alike.
                    myClass.afterValidationCode();
                }

                // The base handler is called only when the fragment still exists, after the codes
                // above are handled.
                super.handleMessage(msg);
            }
        }
    }

}
