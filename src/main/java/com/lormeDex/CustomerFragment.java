/*
 * Shows one customer's record on an admin screen as eight tabs: a details form, benefits, orders,
 * coupons, recent activity, groups, meetings and reward cards. From those tabs the admin can
 * redeem benefits and coupons, punch loyalty cards, change an order's status and save group
 * membership. onCreateView reads the customer from the fragment arguments and builds the tabs. If
 * custData is still empty it asks customerManager for the full record, and the reply reaches
 * getResponse, which stores custData and runs fillData; otherwise it fills the tabs at once. Each
 * action click first records the clicked item, layout, position or status in fields and then sends
 * a request, and getResponse reads those fields to update the matching list.
 */
package com.lormeDex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldeto.CustomersCouponAdapter;
import com.meldeto.CustomersGroupAdapter;
import com.meldeto.CustomersHistoryAdapter;
import com.meldeto.CustomersMeetingAdapter;
import com.meldeto.CustomersOrderAdapter;
import com.meldeto.CustomersRewardAdapter;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.CustomerHistory;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTMeetingObject;
import com.biz.dataManagement.PTOrderObject;
import com.global.ScrollViewListener;
import com.models.customerManager;
import com.models.shopManager;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

/**
 * Implements both the customerManager and shopManager callback interfaces, so replies from either
 * manager arrive at the single getResponse method and are told apart only by their request code.
 */
public class CustomerFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener  ,customerManager.OnTaskComplete, shopManager.OnTaskComplete {
    /**
     * Tab indexes follow the order of addTab in onCreateView: 0 details, 1 benefits, 2 orders, 3
     * coupons, 4 history, 5 groups, 6 meetings, 7 reward cards. saveButtonStatus and onClick
     * compare lastTab against these numbers.
     */
    TabHost host;
    private float lastX;
    private ViewFlipper viewFlipper;
    private ImageView dot0;
    private ImageView dot1;
    /**
     * Stays null until the GET_CUSTOMER_DATA reply arrives. If the fragment instance is kept while
     * its view is rebuilt, the non-null value lets onCreateView fill the tabs without a new server
     * request.
     */
    PTCustomerData custData;
    /**
     * Taken from the "customer_data" argument. It supplies the business id, customer id, first
     * name and picture name used for the request, the toolbar and saving groups.
     */
    PTCustomer customer;
    /**
     * Each adapter stays null when its list is empty, because the fill methods create one only for
     * a non-empty list. Code that reads an adapter later has to allow for that.
     */
    CustomersHistoryAdapter adapter = null;
    CustomersGroupAdapter adapterGroups = null;
    CustomersRewardAdapter adapterRewards = null;
    CustomersCouponAdapter adapterCoupons = null;
    CustomersRewardAdapter adapterRewardCards = null;
    CustomersOrderAdapter adapterOrders = null;
    CustomersMeetingAdapter adapterMeetings = null;

    private boolean statsLoaded;
    private ImageView appIcon;
    private String mainLabel;
    /**
     * Compared with the result code in onActivityResult, not with the request code. A scanner
     * result carrying this value is expected to include a "code" extra.
     */
    public static int RETURN_FROM_SCANNER = 1;
    /**
     * A second scanner result code. It shows the camera-permission message instead of filling in a
     * code.
     */
    public static final int ZXING_CAMERA_NO_PERMISSION = 3;
    /**
     * Points at the text box of the redeem popup opened most recently, because each reward or
     * coupon click assigns it again. A scanned code is written here.
     */
    private EditText redeemCodeTB;
    /**
     * For rewards and coupons it is set only once a redeem request is about to be sent. For
     * loyalty cards it is set as soon as the card is clicked.
     */
    private LinearLayout lastRedeemLayout;
    /**
     * Shared by the loyalty card popup and the order edit popup, so it holds the position from
     * whichever of the two was opened last.
     */
    private int lastPosition=0;
    private PTLoyaltyObject lastItem;
    /**
     * Kept as a field so that the PUNCH_CARD reply can change or remove entries in the same list
     * the reward-card adapter shows, then notify it.
     */
    private ArrayList<PTLoyaltyObject> loyaltyCardsData;
    private ArrayList<PTOrderObject> orderCardsData;
    /**
     * A 1-based status number stored as text, worked out from the checked radio button when the
     * order edit popup is confirmed. The EDIT_ORDER reply copies it into the order.
     */
    private String selectedStatus;
    private String selectedStatusText;
    private PTOrderObject lastOrder;
    private PTMeetingObject lastMeeting;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)   {

        // view and myViewGroup are set before super.onCreateView runs. getTabIndicator later
        // inflates its tab views against myViewGroup.
        view = inflater.inflate(R.layout.admin_preview_customer_fragment, container, false);

        myViewGroup = container;
        super.onCreateView(inflater, container, savedInstanceState);

        // The arguments must exist and must carry a PTCustomer under "customer_data"; otherwise
        // the casts and calls below fail.
        Bundle bundle   =  this.getArguments();
        bundle.getString("mType");
        customer    = (PTCustomer) bundle.getSerializable("customer_data");
        ((MyApp) getActivity()).setInnerFragmetUI(true, false);
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).hideOptionMenu();
        // Needs customer to be set already, because it reads the customer's name, business id and
        // picture.
        setIconAndLabel();

        host = (TabHost)view.findViewById(R.id.tabHost);
        // A TabHost found in an inflated layout must be set up before tabs can be added to it.
        host.setup();
        // Each tab takes its content from a view already in the layout and its header from
        // getTabIndicator. The order of the addTab calls fixes the indexes that lastTab is
        // compared against.
        TabHost.TabSpec spec = host.newTabSpec("details");
        spec.setContent(R.id.tabDetails);

       spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_397)));
        host.addTab(spec);

        spec = host.newTabSpec("benefits");
        spec.setContent(R.id.tabRewards);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_379)));
        host.addTab(spec);

        spec = host.newTabSpec("orders");
        spec.setContent(R.id.tabOrders);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_277)));
        host.addTab(spec);

        spec = host.newTabSpec("coupons");
        spec.setContent(R.id.tabCoupons);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.coupons)));
        host.addTab(spec);

        spec = host.newTabSpec("history");
        spec.setContent(R.id.tabHistory);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.ricent_activit)));
        host.addTab(spec);

        spec = host.newTabSpec("groups");
        spec.setContent(R.id.tabGroups);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.groups)));
        host.addTab(spec);

        spec = host.newTabSpec("meetings");
        spec.setContent(R.id.tabMeetings);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.meetings)));
        host.addTab(spec);

        spec = host.newTabSpec("reward_cards");
        spec.setContent(R.id.tabRewardCards);
        // The reward-cards label may contain a line break, which is replaced by a space so the tab
        // header shows one line.
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.reward_cards).replace("\n"," ")));
        host.addTab(spec);


        // On every tab switch the new index is stored, savedLocal is cleared, and the save button
        // and tab colours are brought up to date.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                lastTab = host.getCurrentTab();
                savedLocal = false;
                saveButtonStatus();
            }
        });
        // Restores the tab held in lastTab, which starts at 0 and keeps its value while the
        // fragment instance lives.
        host.setCurrentTab(lastTab);
        // Called directly because TabHost does not notify the change listener when the chosen tab
        // is already current. That is the case for tab 0 right after the first addTab.
        saveButtonStatus();
        // The details tab scrolls inside a ScrollViewExt, whose scroll changes reach
        // onScrollChanged to show or hide the top shade.
        ScrollViewExt statsScroll = (ScrollViewExt)view.findViewById(R.id.statsScroll);
        statsScroll.setScrollViewListener(this);
        // With no data yet, the tabs stay unfilled until getResponse receives GET_CUSTOMER_DATA
        // and calls fillData.
        if(custData==null)
        {
            setSpaceHeight();
            customerManager cm = new customerManager(this);
            cm.getCustomerFromServer(customer.getBiz_id(),customer.getCust_id());
        }
        else
        {
            fillData();
        }

        return view;
    }

    /**
     * Index of the current tab, kept outside the view so it survives a rebuilt view. Its default
     * of 0 opens the details tab.
     */
    int lastTab = 0;
    /**
     * Tabs 1, 2, 3, 4, 6 and 7 hide the save button, so it shows only on tab 0 (details) and tab 5
     * (groups). For example, switching to groups gives lastTab 5, which is not in the list, so
     * showSaveButton runs. Tab colours are refreshed afterwards in either case.
     */
    private void saveButtonStatus() {

        if(lastTab==4||lastTab==1||lastTab==3||lastTab==7||lastTab==2||lastTab==6)
        {
            hideSaveButton();
        }
        else
        {
            showSaveButton();
        }
        SetTabColors();
    }

    /**
     * Puts the customer's first name and picture into the hosting activity's toolbar and tints the
     * back arrow with the admin label colour. onDetach puts the activity's own label and icon
     * back.
     */
    public void setIconAndLabel()
    {

        myImageLoader imageLoader = new myImageLoader(getActivity());
        ((MyApp)getActivity()).toolbarLabel.setText(customer.getCust_first_name());
        ((MyApp)getActivity()).toolbarLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.adminFormLabel));
        appHelpers.changePngColor(((MyApp)getActivity()).arrowBack,ContextCompat.getColor(getContext(),R.color.adminFormLabel));
        // The picture path is built as <session "paptapUrl">/cust_pic/<business id>/<picture>. The
        // picture name is trimmed in both places it is used, so surrounding spaces never reach the
        // URL.
        String iconURL= appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s",appHelpers.getSession("paptapUrl",getContext()),customer.getBiz_id(),customer.getCust_pic().trim()),customer.getCust_pic().trim());
        ((MyApp)getActivity()).smallIcon.setVisibility(View.VISIBLE);
        ((MyApp)getActivity()).smallIcon.setTag(iconURL);
        // An exception while loading the image is only printed, so the name and icon settings made
        // above still hold.
        try
        {
            imageLoader.DisplayImage(iconURL,getActivity(),((MyApp)getActivity()).smallIcon, String.format("customers/%s",customer.getBiz_id()),30,30, R.drawable.avatar);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Two passes: every tab is first reset to 70% text alpha with a transparent indicator bar.
     * Then the current tab gets full alpha and a coloured bar. The text colour is the same in both
     * passes, so only alpha and the bar mark the selected tab.
     */
    private void SetTabColors() {
        for(int i=0;i<host.getTabWidget().getChildCount();i++)
        {
            TextView tv = ((TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.textView)); //Unselected Tabs
            tv.setTextColor(ContextCompat.getColor(getContext(),R.color.adminBlueDark));
            tv.setAlpha(0.7f);
            LinearLayout lay = ((LinearLayout) host.getTabWidget().getChildAt(i).findViewById(R.id.indicator)); //Unselected Tabs
            lay.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView tv = ((TextView) host.getCurrentTabView().findViewById(R.id.textView));
        tv.setAlpha(1f);
        tv.setTextColor(ContextCompat.getColor(getContext(),R.color.adminBlueDark));
        LinearLayout lay = ((LinearLayout) host.getCurrentTabView().findViewById(R.id.indicator));
        lay.setBackgroundColor(   ContextCompat.getColor(getContext(),R.color.adminBlueDark));

    }

    /**
     * Builds one tab header from tab_layout_no_img with the semibold font. The parent is passed
     * with attachToRoot false, so the view is only measured against it and is added to the tab
     * widget by addTab.
     */
    private View getTabIndicator(String title)
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout_no_img, myViewGroup, false);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setTypeface(fontOpenSansSemiBold);
        tv.setText(title);
        return view;
    }

    /**
     * Needs custData to be loaded, because every fill method below reads one of its lists without
     * a null check.
     */
    private void fillData()
    {
        LinearLayout btn_save_form = (LinearLayout) view.findViewById(R.id.btn_save_form);
        btn_save_form.setOnClickListener(this);
        // On a finger lift over a save button that does not have focus, performClick is called
        // directly. Returning false leaves the event unconsumed, so the button's normal touch
        // handling still runs.
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction()==MotionEvent.ACTION_UP)
                {
                    if(!view.hasFocus())
                    {
                        view.performClick();
                    }
                }
                return false;
            }
        });
        // Details are filled first. The other tabs each read their own list and can go in any
        // order.
        fillDetails();
        fillGroups();
        fillHistory();
        fillRewards();
        fillCoupons();
        fillLoyalty();
        fillOrders();
        fillMeetings();
    }

    /**
     * An empty history hides the list and shows the noHistory view in its place. Item clicks and
     * long clicks do nothing here.
     */
    private void fillHistory()
    {
        ArrayList<CustomerHistory> data= custData.getHistory();
        if(data.size()>0)
        {
            adapter = new CustomersHistoryAdapter(getActivity(), data,R.layout.admin_preview_history_element, new CustomersHistoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CustomerHistory item) {
                }
            }, new CustomersHistoryAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(CustomerHistory item) {
                }
            });

            RecyclerView list   = (RecyclerView)view.findViewById(R.id.listHistory);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapter);
            // Scroll offset 0 means the list is at its top. The shade is hidden there and shown
            // once content has scrolled under it. Unlike the other lists, history passes its own
            // history_shade view.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade((ImageView)CustomerFragment.this.view.findViewById(R.id.history_shade));
                    } else {
                        displayShade((ImageView)CustomerFragment.this.view.findViewById(R.id.history_shade));
                    }
                }
            });
        }
        else
        {
            view.findViewById(R.id.listHistory).setVisibility(View.GONE);
            view.findViewById(R.id.noHistory).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The details tab uses the inherited form code. workingOnForm and saveAction are assigned
     * before fillFormUi lays out custData.getDetails() inside tabHomeContent. Its save click is
     * not handled in this class's onClick but is still passed on to super.onClick.
     */
    private void fillDetails()
    {
        workingOnForm  = "customerDetails";
        saveAction     = "setCustomerDetails";
        LinearLayout tabHomeContent     = (LinearLayout)view.findViewById(R.id.tabHomeContent);
        fillFormUi(custData.getDetails(),tabHomeContent);

    }

    /**
     * Fills the groups tab. The adapter's groupsList is what saveGroups later sends, so changes
     * made through this adapter are what get saved.
     */
    private void fillGroups()
    {
        ArrayList<CustomerGroup> data= custData.getGroups();
        if(data.size()>0)
        {
            adapterGroups = new CustomersGroupAdapter(getActivity(), data,R.layout.admin_preview_group_element, new CustomersGroupAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CustomerGroup item) {

                }
            }, new CustomersGroupAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(CustomerGroup item) {
                }
            });

            RecyclerView list   = (RecyclerView)view.findViewById(R.id.listGroups);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterGroups);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                    } else {
                        displayShade();
                    }
                }
            });
        }
        else
        {
            view.findViewById(R.id.listGroups).setVisibility(View.GONE);
            view.findViewById(R.id.noGroups).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each benefit click opens a popup asking for a redeem code, which can be typed or scanned.
     * Confirming sends a redeem request.
     */
    private void fillRewards()
    {
        ArrayList<PTLoyaltyObject> data= custData.getRewards();
        if(data.size()>0)
        {
            adapterRewards = new CustomersRewardAdapter(getActivity(), data,R.layout.admin_preview_reward_element, new CustomersRewardAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PTLoyaltyObject item, LinearLayout redeemLayout, int position) {

                    ((MyApp)CustomerFragment.this.getActivity()).openBlackPopup("", true);
                    // popupData belongs to the activity's popup opened just above. inflate with
                    // attachToRoot true returns popupData itself, so admin_popup_text is that
                    // container and the lookups below search the whole popup.
                    LinearLayout popupData = (LinearLayout)CustomerFragment.this.getActivity().findViewById(R.id.popupData);
                    LinearLayout admin_popup_text = (LinearLayout)LayoutInflater.from(CustomerFragment.this.getContext()).inflate(R.layout.admin_popup_redeem, popupData, true);
                    LinearLayout cuponCut = (LinearLayout) admin_popup_text.findViewById(R.id.cuponCut);
                    TextView codeLabel = (TextView) admin_popup_text.findViewById(R.id.codeLabel);
                    codeLabel.setText(item.getHeader());
                    GradientDrawable okButton_back = (GradientDrawable) cuponCut.getBackground();
                    // Gives the code area a white dashed border: width 3, dash length 25, gap 25.
                    okButton_back.setStroke(3,ContextCompat.getColor(getContext(),R.color.white),25,25);

                    TextView qr = (TextView) admin_popup_text.findViewById(R.id.qr);
                    // Tapping the underlined qr text reaches onClick, which opens the scanner. Its
                    // result is written into redeemCodeTB.
                    qr.setOnClickListener(CustomerFragment.this);
                    qr.setPaintFlags(qr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    // Replaces any earlier text box, so a scanned code lands in the popup that is
                    // open now.
                    redeemCodeTB = (EditText) admin_popup_text.findViewById(R.id.textBox);
                    // The OK button belongs to the activity and is reused. Setting a new listener
                    // on each click makes it act on the item just clicked.
                    ImageView btnOkPopUp = (ImageView)CustomerFragment.this.getActivity().findViewById(R.id.btnOkPopUp);
                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A code that is blank after trimming shows the wrong_code message and
                            // sends nothing.
                            if (redeemCodeTB.getText().toString().trim().isEmpty()) {
                                appHelpers.mess(CustomerFragment.this.getActivity(), (ViewGroup) CustomerFragment.this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_code), "error");
                            }
                            else
                            {
                                if (appHelpers.isOnline(CustomerFragment.this.getContext())) {
                                    // Recorded only when a request actually goes out. A successful
                                    // REDEEM_BENEFIT reply makes this row's redeem layout visible.
                                    lastRedeemLayout = redeemLayout;
                                    ((MyApp)CustomerFragment.this.getActivity()).showPB("");
                                    customerManager cm = new customerManager(CustomerFragment.this);
                                    // The code is sent as typed. Trimming is used only for the
                                    // emptiness check.
                                    cm.redeamReward(((MyApp)CustomerFragment.this.getActivity()).appData.getAppId(), item.getBenefit_id(),redeemCodeTB.getText().toString());
                                } else {
                                    appHelpers.mess(CustomerFragment.this.getActivity(), (ViewGroup) CustomerFragment.this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                }

                            }
                        }
                    });

                }
            }, new CustomersRewardAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTLoyaltyObject item) {
                }
            });

            RecyclerView list   = (RecyclerView)view.findViewById(R.id.listRewards);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterRewards);

            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                    } else {
                        displayShade();
                    }
                }
            });
        }
        else
        {
            view.findViewById(R.id.listRewards).setVisibility(View.GONE);
            view.findViewById(R.id.noRewards).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like the benefits tab, but it uses the coupon redeem header and sends the coupon's
     * record id to redeamCoupon.
     */
    private void fillCoupons()
    {
        ArrayList<PTCouponObject> data= custData.getCoupons();
        if(data.size()>0)
        {
            // Coupons reuse the reward element layout for their rows.
            adapterCoupons = new CustomersCouponAdapter(getActivity(), data,R.layout.admin_preview_reward_element, new CustomersCouponAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PTCouponObject item, LinearLayout redeemLayout) {

                    ((MyApp)CustomerFragment.this.getActivity()).openBlackPopup("", true);
                    LinearLayout popupData = (LinearLayout)CustomerFragment.this.getActivity().findViewById(R.id.popupData);
                    LinearLayout admin_popup_text = (LinearLayout)LayoutInflater.from(CustomerFragment.this.getContext()).inflate(R.layout.admin_popup_redeem, popupData, true);
                    LinearLayout cuponCut = (LinearLayout) admin_popup_text.findViewById(R.id.cuponCut);
                    TextView codeLabel = (TextView) admin_popup_text.findViewById(R.id.codeLabel);
                    TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                    TextView qr = (TextView) admin_popup_text.findViewById(R.id.qr);
                    qr.setOnClickListener(CustomerFragment.this);
                    qr.setPaintFlags(qr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    redeemCodeTB = (EditText) admin_popup_text.findViewById(R.id.textBox);
                    codeLabel.setText(item.getHeader());
                    header.setText(getResources().getString(R.string.redeem_coupon_header));


                    // Same dashed white border as the benefit popup: width 3, dash 25, gap 25.
                    GradientDrawable okButton_back = (GradientDrawable) cuponCut.getBackground();
                    okButton_back.setStroke(3,ContextCompat.getColor(getContext(),R.color.white),25,25);

                    ImageView btnOkPopUp = (ImageView)CustomerFragment.this.getActivity().findViewById(R.id.btnOkPopUp);
                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (redeemCodeTB.getText().toString().trim().isEmpty()) {
                                appHelpers.mess(CustomerFragment.this.getActivity(), (ViewGroup) CustomerFragment.this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_code), "error");
                            }
                            else
                            {
                                if (appHelpers.isOnline(CustomerFragment.this.getContext())) {
                                    // Stored only when the request is sent, so getResponse can
                                    // reveal this row's redeem layout after a successful reply.
                                    lastRedeemLayout = redeemLayout;
                                    ((MyApp)CustomerFragment.this.getActivity()).showPB("");
                                    customerManager cm = new customerManager(CustomerFragment.this);
                                    cm.redeamCoupon(((MyApp)CustomerFragment.this.getActivity()).appData.getAppId(), item.getRecordId(),redeemCodeTB.getText().toString());
                                } else {
                                    appHelpers.mess(CustomerFragment.this.getActivity(), (ViewGroup) CustomerFragment.this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                }

                            }
                        }
                    });
                }
            }, new CustomersCouponAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTCouponObject item) {
                }
            });

            RecyclerView list   = (RecyclerView)view.findViewById(R.id.listCoupons);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterCoupons);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                    } else {
                        displayShade();
                    }
                }
            });
        }
        else
        {
            view.findViewById(R.id.listCoupons).setVisibility(View.GONE);
            view.findViewById(R.id.noCoupons).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The card list is kept in loyaltyCardsData so the PUNCH_CARD reply can change or remove the
     * punched card in place.
     */
    private void fillLoyalty()
    {
         loyaltyCardsData= custData.getLoyaltyCards();
        if(loyaltyCardsData.size()>0)
        {
            adapterRewardCards = new CustomersRewardAdapter(getActivity(), loyaltyCardsData,R.layout.admin_preview_reward_element, new CustomersRewardAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PTLoyaltyObject item, LinearLayout redeemLayout, int position) {

                    // Unlike benefits and coupons, these are recorded as soon as a card is
                    // clicked, before the popup is confirmed. They keep these values even if the
                    // popup is closed without punching.
                    lastRedeemLayout = redeemLayout;
                    lastPosition = position;
                    lastItem        = item;
                    ((MyApp)CustomerFragment.this.getActivity()).openBlackPopup("", true);
                    LinearLayout popupData = (LinearLayout)CustomerFragment.this.getActivity().findViewById(R.id.popupData);
                    LinearLayout admin_popup_text = (LinearLayout)LayoutInflater.from(CustomerFragment.this.getContext()).inflate(R.layout.admin_popup_punch, popupData, true);
                    LinearLayout cuponCut = (LinearLayout) admin_popup_text.findViewById(R.id.cuponCut);
                    TextView codeLabel = (TextView) admin_popup_text.findViewById(R.id.codeLabel);
                    codeLabel.setText(item.getHeader());

                    GradientDrawable okButton_back = (GradientDrawable) cuponCut.getBackground();
                    okButton_back.setStroke(3,ContextCompat.getColor(getContext(),R.color.white),25,25);

                    TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                    // The question shows the count after this punch. For example, stamps "3" on a
                    // 10-stamp card reads "<sure_to_punch> 4/10?". The stamps value must be
                    // numeric text or parseInt throws.
                    header.setText(String.format("%s %s/%s?",getResources().getString(R.string.sure_to_punch),Integer.parseInt(item.getStamps())+1,item.getStamp_number()));

                    ImageView btnOkPopUp = (ImageView)CustomerFragment.this.getActivity().findViewById(R.id.btnOkPopUp);
                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // No code is needed for a punch; the only check is that the device is
                            // online.
                            if (appHelpers.isOnline(CustomerFragment.this.getContext())) {
                                ((MyApp)CustomerFragment.this.getActivity()).showPB("");
                                customerManager cm = new customerManager(CustomerFragment.this);
                                // The punch is addressed by the customer's card id, not by the
                                // benefit id.
                                cm.punchLoyalty(((MyApp)CustomerFragment.this.getActivity()).appData.getAppId(),item.getCustomer_card_id());
                            } else {
                                appHelpers.mess(CustomerFragment.this.getActivity(), (ViewGroup) CustomerFragment.this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                            }
                        }
                    });
                }
            }, new CustomersRewardAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTLoyaltyObject item) {
                }
            });

            RecyclerView list   = (RecyclerView)view.findViewById(R.id.listRewardCards);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterRewardCards);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                    } else {
                        displayShade();
                    }
                }
            });
        }
        else
        {
            view.findViewById(R.id.listRewardCards).setVisibility(View.GONE);
            view.findViewById(R.id.noRewardCards).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order adapter reports a click type with each click: "edit" opens a status popup and
     * "details" opens the order screen. Any other type does nothing.
     */
    private void fillOrders()
    {
        orderCardsData= custData.getOrders();
        if(orderCardsData.size()>0)
        {
            adapterOrders = new CustomersOrderAdapter(getActivity(), orderCardsData,R.layout.admin_preview_order_element, new CustomersOrderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PTOrderObject item, int position,String type) {

                    if(type.equals("edit"))
                    {
                        // Recorded when the popup opens, so the EDIT_ORDER reply knows which list
                        // entry and order object to update.
                        lastPosition = position;
                        lastOrder    = item;
                        ((MyApp)CustomerFragment.this.getActivity()).openBlackPopup("", true);
                        LinearLayout popupData = (LinearLayout)CustomerFragment.this.getActivity().findViewById(R.id.popupData);
                        LinearLayout admin_popup_text = (LinearLayout)LayoutInflater.from(CustomerFragment.this.getContext()).inflate(R.layout.admin_popup_edit_order, popupData, true);

                        TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                        // The "#order_number#" placeholder in the header string is replaced with
                        // the order's long id.
                        header.setText(getResources().getString(R.string.edit_status_header).replace("#order_number#",item.getOrderLongID()));


                        // Status numbers start at 1 and map to radio children starting at 0. For
                        // example, status "2" checks the second button. A status outside the range
                        // of children fails here.
                        final RadioGroup radioGroupBox     = (RadioGroup)admin_popup_text.findViewById(R.id.radioGroupBox);
                        ((RadioButton)radioGroupBox.getChildAt(Integer.parseInt(item.getOrderStatus())-1)).setChecked(true);
                        ImageView btnOkPopUp = (ImageView)CustomerFragment.this.getActivity().findViewById(R.id.btnOkPopUp);
                        btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (appHelpers.isOnline(CustomerFragment.this.getContext())) {
                                    // The inverse of the mapping above: the checked button's index
                                    // plus one becomes the status. For example, the third button
                                    // has index 2 and gives "3". A button is pre-checked when the
                                    // popup opens, so one is normally found.
                                    int radioButtonIndex    = radioGroupBox.indexOfChild(admin_popup_text.findViewById(radioGroupBox.getCheckedRadioButtonId()));
                                    String status           = String.valueOf(radioButtonIndex+1);
                                    // Both the number and the button's label are kept for the
                                    // EDIT_ORDER reply, which writes them into the order without
                                    // asking the server again.
                                    selectedStatus          = status;
                                    selectedStatusText       =((RadioButton)radioGroupBox.getChildAt(radioButtonIndex)).getText().toString();
                                    ((MyApp)CustomerFragment.this.getActivity()).showPB("");
                                    shopManager sm = new shopManager(CustomerFragment.this);
                                    // The status change goes through shopManager, whose reply also
                                    // arrives at getResponse.
                                    sm.setOrderStatus(((MyApp)CustomerFragment.this.getActivity()).appData.getAppId(),item.getOrderServerID(),status);
                                } else {
                                    appHelpers.mess(CustomerFragment.this.getActivity(), (ViewGroup) CustomerFragment.this.getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                }
                            }
                        });

                    }

                    // The toolbar is switched to the order title before Order_info_Fragment opens.
                    // The bundle passes the order object under "order_data" along with layout,
                    // module and label strings.
                    if(type.equals("details"))
                    {
                        ((MyApp)CustomerFragment.this.getActivity()).toolbarLabel.setText(String.format("%s %s",getResources().getString(R.string.menu_label_375),item.getOrderLongID()));
                        ((MyApp)CustomerFragment.this.getActivity()).toolbarLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.adminBlueDark));
                        ((MyApp)CustomerFragment.this.getActivity()).smallIcon.setVisibility(View.GONE);
                        appHelpers.changePngColor(((MyApp)CustomerFragment.this.getActivity()).arrowBack,ContextCompat.getColor(getContext(),R.color.adminBlueDark));
                        Bundle bundle = new Bundle();
                        bundle.putString("Label","");
                        bundle.putString("Layout","order");
                        bundle.putString("ms_view_type","Order_info");
                        bundle.putString("modID","9");
                        bundle.putString("biz_id",((MyApp)CustomerFragment.this.getActivity()).appData.getAppId());
                        bundle.putString("biz_num_mod",((MyApp)CustomerFragment.this.getActivity()).appData.getNumberOfModules());
                        bundle.putString("biz_mod_mod_name",String.format("%s %s",getResources().getString(R.string.menu_label_375),item.getOrderLongID()));
                        bundle.putSerializable("order_data",item);
                        ((MyApp)CustomerFragment.this.getActivity()).openFragment("Order_info_Fragment",true,bundle);
                    }

                }
            }, new CustomersOrderAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTOrderObject item) {
                }
            });

            RecyclerView list   = (RecyclerView)view.findViewById(R.id.listOrders);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterOrders);


            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                    } else {
                        displayShade();
                    }
                }
            });
        }
        else
        {
            view.findViewById(R.id.listOrders).setVisibility(View.GONE);
            view.findViewById(R.id.noOrders).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the meetings tab for display only; its click and long-click handlers are empty.
     */
    private void fillMeetings()
    {
        ArrayList<PTMeetingObject> meetingsData= custData.getMeetings();
        if(meetingsData.size()>0)
        {
            adapterMeetings = new CustomersMeetingAdapter(getActivity(), meetingsData,R.layout.admin_preview_meeting_element, new CustomersMeetingAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PTMeetingObject item, int position) {
                }
            }, new CustomersMeetingAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTMeetingObject item, int position) {

                }
            });

            RecyclerView list   = (RecyclerView)view.findViewById(R.id.listMeetings);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterMeetings);


            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        hideShade();
                    } else {
                        displayShade();
                    }
                }
            });
        }
        else
        {
            view.findViewById(R.id.listMeetings).setVisibility(View.GONE);
            view.findViewById(R.id.noMeetings).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The two save-button helpers differ only in the setSpaceHeight call: this one passes 1,
     * showSaveButton uses the no-argument form. Both also toggle the bottom shade together with
     * the button row.
     */
    private void hideSaveButton()
    {
        setSpaceHeight(1);
        view.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.GONE);
    }

    private void showSaveButton()
    {
        setSpaceHeight();
        view.findViewById(R.id.bottom_shade).setVisibility(View.VISIBLE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the progress indicator and sends the full group list for this customer. A SET_GROUPS
     * or error reply closes the indicator and makes the save button clickable again.
     */
    private void saveGroups()
    {
        ((MyApp)getActivity()).showPB("");
        customerManager cm = new customerManager(this);
        // adapterGroups is created by fillGroups only when there is a group; with none, none is sent.
        cm.saveCustomerGroups(customer.getBiz_id(),customer.getCust_id(),adapterGroups==null?new ArrayList<CustomerGroup>():adapterGroups.groupsList);
    }


    /**
     * Puts back the "members" final label and the activity's own icon and label, undoing what
     * setIconAndLabel changed for this screen.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.members));
        ((MyApp)getActivity()).setIconAndLabel();
    }

    /**
     * A save click does work here only on tab 5. It marks savedLocal and disables the button until
     * getResponse re-enables it. A qr click opens the scanner with request code 1. Every click is
     * also passed to super.onClick.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_save_form)
        {
            if(lastTab==5)
            {
                savedLocal=true;
                v.setClickable(false);
                saveGroups();
            }
        }
        if(v.getId() == R.id.qr)
        {
            Intent intent = new Intent(getContext(),ScannerActivity.class);
            // onActivityResult ignores the request code and acts only on the result code, so this
            // 1 does not decide how the result is handled.
            startActivityForResult(intent,1);
        }
        super.onClick(v);
    }

    /**
     * Handles scrolling of the details tab. At the top (y is 0) the shade is hidden; at any other
     * offset it is shown.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ",String.format("%s, %s, %s, %s",x,y,oldx,oldy));
        if(y==0)
        {
            hideShade();
        }
        else
        {
            displayShade();
        }
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff=view.getBottom()-(scrollView.getHeight() + scrollView.getScrollY());
    }

    /**
     * Replies that arrive after the fragment has left its activity are dropped. Otherwise the
     * progress indicator is closed first. The request-code checks are separate ifs, so each reply
     * runs only the branch for its own code.
     */
    @Override
    public void getResponse(int requestCode, final Object ob)
    {
        if(getActivity()!=null)
        {
            ((MyApp) getActivity()).closePB();
            // Code 0 carries an error message as a String. The save button is made clickable
            // again, since a failed group save would otherwise leave it disabled.
            if (requestCode == 0) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) ob, "error", false);
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }

            if (requestCode == GET_CUSTOMER_DATA) {
                // Filling is deferred until this point because every fill method reads custData.
                custData = (PTCustomerData) ob;
                fillData();
            }

            if (requestCode == SET_GROUPS) {
                appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), ContextCompat.getColor(getContext(), R.color.white), Color.BLUE);
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }

            if (requestCode == REDEEM_BENEFIT ) {
                try {

                    JSONObject jsMain = new JSONObject(ob.toString());
                    // A result of "1" means success. Any other result carries a message that names
                    // a string resource.
                    if(jsMain.getString("result").equals("1"))
                    {
                        if(lastRedeemLayout!=null)
                            lastRedeemLayout.setVisibility(View.VISIBLE);

                        ((MyApp) getActivity()).closePopUp();
                        appHelpers.showSnackBar(view, getResources().getString(R.string.redeemed_successfully));
                    }
                    else
                    {
                        String errorCode = jsMain.getString("message");
                        // The message text is looked up at runtime as the name of a string
                        // resource in the app's package, and that string is then shown as the
                        // error.
                        int errorId = getActivity().getResources().getIdentifier(errorCode,"string",getActivity().getPackageName());
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(errorId), "error", false);
                    }

                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }

            }

            if (requestCode == PUNCH_CARD ) {

                try {

                    JSONObject jsMain = new JSONObject(ob.toString());
                    // "1" means one stamp was added and "2" means the card is now full. The stamp
                    // count is increased only locally, from the value the popup showed.
                    if(jsMain.getString("result").equals("1")||jsMain.getString("result").equals("2"))
                    {
                        int newStamps = Integer.parseInt(lastItem.getStamps())+1;

                        if(jsMain.getString("result").equals("2"))
                        {
                            // A full card is removed from the list at the position recorded on
                            // click, and the adapter is told to redraw.
                            loyaltyCardsData.remove(lastPosition);
                            adapterRewardCards.notifyDataSetChanged();
                            appHelpers.showSnackBar(view, getResources().getString(R.string.fully_punched));
                        }
                        else
                        {
                            lastItem.setStamps(String.valueOf(newStamps));
                            // For example, with stamps "9" on a 10-stamp card and result "1", both
                            // the clicked item and the list entry become "10".
                            loyaltyCardsData.get(lastPosition).setStamps(String.valueOf(newStamps));
                            adapterRewardCards.notifyDataSetChanged();
                            appHelpers.showSnackBar(view, getResources().getString(R.string.punched_successfully));
                        }

                        ((MyApp) getActivity()).closePopUp();
                    }
                    else
                    {
                        String errorCode = jsMain.getString("message");
                        int errorId = getActivity().getResources().getIdentifier(errorCode,"string",getActivity().getPackageName());
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(errorId), "error", false);
                    }

                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }

            }

            // This branch does not read a result field from the reply. It closes the popup and
            // copies the chosen status number and label into both the recorded order and its list
            // entry, then redraws the orders list.
            if (requestCode == EDIT_ORDER ) {
                ((MyApp) getActivity()).closePopUp();
                lastOrder.setOrderStatus(selectedStatus);
                lastOrder.setOrderStatusName(selectedStatusText);
                orderCardsData.get(lastPosition).setOrderStatus(selectedStatus);
                orderCardsData.get(lastPosition).setOrderStatusName(selectedStatusText);
                adapterOrders.notifyDataSetChanged();
                appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
            }
        }
    }

    /**
     * Fills the redeem text box with the scanned code, or asks for camera permission. It needs a
     * redeem popup to have been opened, because redeemCodeTB is set only then.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        if(resultCode==RETURN_FROM_SCANNER)
        {
            // Logs the scanned code before writing it into the popup's text box.
            Log.v("ff",data.getStringExtra("code"));
            redeemCodeTB.setText(data.getStringExtra("code"));
        }
        if(resultCode==ZXING_CAMERA_NO_PERMISSION)
        {
            // The scanner reported that it had no camera permission, so the user is asked to grant
            // it.
            appHelpers.showSnackBar(view,getResources().getString(R.string.grant_camera_permission));
        }
    }


}
