/*
 * Runs every screen of the market browser inside one activity class. onCreate reads the "layout"
 * extra, inflates that screen into the shared template and calls the screen's fill method. Most
 * fill methods start a worker thread that calls appApi or the local dbUtils database, store the
 * result in a field and post a numbered message to mainHandler. The matching handler branch then
 * builds the views on the main thread, usually through a ...DO method. Screens open one another by
 * starting a new Main with a different "layout" extra. Shared fields such as oldestID, position
 * and responseCategory carry state between workers, handler and listeners, so each must be set
 * before the message that reads it is sent.
 */
package com.market;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.model.LatLng;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCouponObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.news.ButtonFeedAdapter;
import com.news.FeedInfoAdapter;
import com.news.ParallaxScollListView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.paptap.R;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Account;

import devTools.CustomMapInfo;
import devTools.CustomMapInfoAmazon;
import devTools.CustomSpinnerAdapter;
import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.dbUtils;
import devTools.myGridView;
import devTools.myGridView.OnReachEndScrollListener;
import devTools.myImageLoader;
import devTools.sGridView.StaggeredGridView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;

import ui.objects.RoundedImageView;
import ui.objects.myHorizontalScrollView;
import ui.objects.myScrollView;

import user.userData;

public class Main extends MarketActivity implements OnMapReadyCallback {

	private static final String ASSET_GRAPHICS_PATH = "graphics/category/";
	private static final String ASSET_GRAPHICS_MODULES_PATH = "graphics/modules/";

	/**
	 * Turns a value into an SQL literal for the string-built statements below. null becomes the
	 * bare keyword NULL. Anything else goes through toString and is wrapped in single quotes, with
	 * each inner quote doubled, so O'Neil becomes 'O''Neil'. Callers therefore put a plain %s,
	 * with no quotes of their own, where these values go.
	 */
	private static String sqlLiteral(Object value) {
		if (value == null)
			return "NULL";
		return "'" + value.toString().replace("'", "''") + "'";
	}
	/**
	 * Runs every worker result on the main thread, choosing the branch by msg.what. It holds the
	 * activity only through a weak reference, so a message still queued after the activity is gone
	 * does nothing instead of touching its views. Before any branch it closes the progress dialog
	 * pd if it is showing, because the claim request opens it and ends in one of these messages.
	 */
	private static class mainHandler extends Handler {
		private final WeakReference<Main> myClassWeakReference;

		public mainHandler(Main myClassInstance) {
			myClassWeakReference = new WeakReference<Main>(myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			Main myClass = myClassWeakReference.get();
			if (myClass != null) {
				try {
					if (myClass.pd != null) {
						if (myClass.pd.isShowing()) {
							myClass.pd.dismiss();
						}
					}
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				// Message 0 is the shared failure path. Each sender puts its text into apiError
				// before sending, and that text is shown here as an error toast.
				if (msg.what == 0) {
					myClass.hideLoading();
					appHelpers.mess(myClass,(ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id),myClass.apiError,"error");
				}
				// Sent by fillData("0"), the unfiltered featured load. It rebuilds the category
				// pager and the three app grids from response and hides the back label. It then
				// checks the redirect answer that was fetched in the same thread.
				if (msg.what == 1) {
					myClass.fillCategory();
					if(myClass.favAdapter != null)
						myClass.favAdapter.notifyDataSetChanged();
					
					if(myClass.newestAdapter != null)
						myClass.newestAdapter.notifyDataSetChanged();
					
					if(myClass.topAdapter != null)
						myClass.topAdapter.notifyDataSetChanged();
					
					myClass.fillPaptapFav();
					myClass.fillPaptapNewest();
					myClass.fillPaptapTop();

					myClass.hideLoading();
					TextView allButton = (TextView) myClass.findViewById(R.id.backLabel);
					allButton.setVisibility(View.GONE);
					
					myClass.checkRedirect();
				}

				// Sent by fillData with a category id. The grids are rebuilt for that category and
				// the pager is left as it is. The back label becomes an "all" button that hides
				// itself and reloads with "0", which ends in message 1 and so rebuilds the pager
				// and starts a new swipe timer.
				if (msg.what == 2) {
					if(myClass.favAdapter != null)
						myClass.favAdapter.notifyDataSetChanged();
					if(myClass.newestAdapter != null)
						myClass.newestAdapter.notifyDataSetChanged();
					if(myClass.topAdapter != null)
						myClass.topAdapter.notifyDataSetChanged();
					
					myClass.fillPaptapFav();
					myClass.fillPaptapNewest();
					myClass.fillPaptapTop();
					
					final TextView allButton = (TextView) myClass.findViewById(R.id.backLabel);
					allButton.setText(myClass.getResources().getString(R.string.menu_label_140));
					allButton.setTypeface(myClass.paptapFont);
					allButton.setVisibility(View.VISIBLE);
					
					allButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							allButton.setVisibility(View.GONE);
							myClass.showLoading();
							myClass.fillData("0");
						}
					});
					
					myClass.hideLoading();
				}
				// Closes alert_d, the dialog that the redirect and remove-favorite prompts share.
				if (msg.what == 3) {
					myClass.alert_d.dismiss();
				}
				if (msg.what == 4) {
					myClass.hideLoading();
				}
				if (msg.what == 5) {

				}

				if (msg.what == 6) {

				}

				if (msg.what == 7) {
					myClass.fillAboutUsDo();
					myClass.hideLoading();
				}
				
				// Messages 8, 9 and 10 each follow one list screen's fetch into responseCategory
				// and bind that list to its view. Message 13 does the same for search.
				if (msg.what == 8) {
					myClass.fillCategoryScreenDO();
					myClass.hideLoading();
				}
				
				if (msg.what == 9) {
					myClass.fillSubCategoryScreenDO();
					myClass.hideLoading();
				}
				
				if (msg.what == 10) {
					myClass.fillBizListScreenDO();
					myClass.hideLoading();
				}
				
				// Sent after a favorite was removed both locally and on the server. The
				// home-screen shortcut of the business loaded into BizInfo by that thread is
				// deleted and the cached BizInfo data is marked not full. filFavoritesData refills
				// responseCategory in place, so bizlistAdapter, which holds that same list object,
				// shows the change.
				if (msg.what == 11) {
					myClass.hideLoading();
					appShortcuts appsh = new appShortcuts(myClass);
					appsh.deleteShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
					appHelpers.mess(myClass,(ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id),myClass.getResources().getString(R.string.menu_label_45),"ok",0,true);
					BizInfo.BizProperty.set_dataFull(false);
					
					myClass.filFavoritesData();
					myClass.bizlistAdapter.notifyDataSetChanged();	
				}
				
				// Sent after settings were saved. SAVE_SETTINGS goes back to the opener, and the
				// nearme screen uses it in onActivityResult to restart with the new radius.
				if (msg.what == 12) {
					myClass.setResult(SAVE_SETTINGS, null);
					myClass.finish();
				}
				
				if (msg.what == 13) {
					myClass.fillSearchScreenDO();
					myClass.hideLoading();
				}
				
				// Sent by fillCupons once responseCoupons is loaded. A first record with id
				// "error" is what get_coupons_db returns for an empty table, and this branch
				// treats the API list the same way. In that case an error toast shows instead of
				// the list.
				if (msg.what == 14) {
					myClass.setDefaultState();
					if(myClass.responseCoupons.get(0).getRecordId().equals("error")){
						myClass.apiError = myClass.getResources().getString(R.string.menu_label_111);
						appHelpers.mess(myClass,(ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id),myClass.apiError,"error");
					}else{
						myClass.fillCuponsDO();
					}
					myClass.hideLoading();
				}
				
				// Toggles the local copy of the claimed coupon. If the count query below finds no
				// row, the coupon is inserted with its claim count raised by one. Otherwise the
				// row with this redeem code is deleted. position was saved by the tap handler in
				// fillCuponsDO and still points at the claimed coupon, which takes the code it was
				// claimed with, or none once removed, so its next tap shows the right state.
				if (msg.what == 15) {
					String SQL,claimMesage;
					if(myClass.db.dbGetString("select count(redeem_code) from  tbl_coupons where redeem_code = ?",myClass.responseCoupons.get(myClass.position).getBarcode() != null ? myClass.responseCoupons.get(myClass.position).getBarcode() : "-1").equals("0")){
						// The local copy stores one more claim than the figure the list was loaded
						// with, so "12" is stored as 13.
						int claimed = Integer.parseInt(myClass.responseCoupons.get(myClass.position).getNumberOfClaims());
						claimed += 1;
						// Text fields all pass through the same chain. Backslash-escaped quotes
						// from the API are unescaped first, then each quote is doubled for its
						// quoted '%s' slot, so Joe\'s becomes Joe's and then Joe''s. The last four
						// values use sqlLiteral instead, so their slots carry no quotes, and a
						// null price, vat, item id or code is stored as NULL.
						SQL = String.format("INSERT INTO tbl_coupons (cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,price,vat,item_id,redeem_code) VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,%s)",
								myClass.responseCoupons.get(myClass.position).getRecordId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								myClass.responseCoupons.get(myClass.position).getBizId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								myClass.responseCoupons.get(myClass.position).getType().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								claimed,
								myClass.responseCoupons.get(myClass.position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								myClass.responseCoupons.get(myClass.position).getCouponImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								myClass.responseCoupons.get(myClass.position).getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								myClass.responseCoupons.get(myClass.position).getTimeLeft().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								myClass.responseCoupons.get(myClass.position).getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"), 
								myClass.responseCoupons.get(myClass.position).getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								myClass.responseCoupons.get(myClass.position).getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								myClass.responseCoupons.get(myClass.position).getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),					
								myClass.responseCoupons.get(myClass.position).getDate().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								myClass.responseCoupons.get(myClass.position).getIconImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								myClass.responseCoupons.get(myClass.position).getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
								sqlLiteral(myClass.responseCoupons.get(myClass.position).getPrice()),
								sqlLiteral(myClass.responseCoupons.get(myClass.position).getVat()),
								sqlLiteral(myClass.responseCoupons.get(myClass.position).getItem_id()),
								sqlLiteral(myClass.redeemCode)
								);
						claimMesage = myClass.getResources().getString(R.string.menu_label_228);
						myClass.responseCoupons.get(myClass.position).setRedeem_code(myClass.redeemCode);
					}else{
						// In the my-coupons view the removed coupon also leaves responseCoupons,
						// so the list drops it at once. In the all-coupons view the coupon stays
						// listed and only its code is cleared.
						SQL = String.format("delete from tbl_coupons where redeem_code = '%s'",myClass.responseCoupons.get(myClass.position).getBarcode().trim().replace("'", "''"));
						myClass.responseCoupons.get(myClass.position).setRedeem_code("");
						if(myClass.workingOnLocal == 1){
							myClass.responseCoupons.remove(myClass.position);
							myClass.adapterCoupons.notifyDataSetChanged();
						}	
						claimMesage = myClass.getResources().getString(R.string.menu_label_198);
					}
					
					myClass.db.dbExecuteSQL(SQL);
					myClass.alert.dismiss();
					appHelpers.mess(myClass,(ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id),claimMesage,"error");
				}
				
				// Message 16 follows the category fetch of fillNearMe, and message 17 follows the
				// marker search of nearmeGetMarkers.
				if (msg.what == 16) {
					myClass.fillNearMeDO();
				}
				
				if (msg.what == 17) {
					myClass.nearmeGetMarkersDO();
					myClass.hideLoading();
				}
				
				if (msg.what == 18) {
					myClass.fillFeedDO();
					myClass.hideLoading();
				}
				
				// Messages 19 and 22 come from the feed's load-more thread. 19 means a new page
				// arrived. 22 means the server answered with an "error" record, so only the
				// progress bar is hidden.
				if (msg.what == 19) {
					myClass.addNewFeeds();
				}
				
				if (msg.what == 20) {	
				}
				
				// Delivers the next coupon page, or the end-of-list record, from the reach-end
				// listener in fillCuponsDO.
				if (msg.what == 21) {
					myClass.fillCuponsItems();
				}
				
				if (msg.what == 22) {
					myClass.load_more_progressBar.setVisibility(View.GONE);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Built while the activity is constructed on the main thread, so its messages run on that
	 * thread and worker threads may send to it freely.
	 */
	private final Main.mainHandler handler = new Main.mainHandler(Main.this);

	/**
	 * response holds the featured API result; its first map carries the "cat", "editors_app",
	 * "new_app" and "top_app" entries read below. redirectResponse holds the check_ip answer,
	 * whose first map has biz_id "0" when there is nothing to offer.
	 */
	ArrayList<HashMap<String, Object>> response, redirectResponse;
	ArrayList<HashMap<String, String>> responseThemes, responseThemesNew;
	JSONArray responseSubcat;
	String responseCreateApp = "";
	String LangCode = "eng", appDir = "lrt";
	PagerAdapter categoryAdapter;
	FeaturedAdapter favAdapter, topAdapter, newestAdapter;
	ThemeAdapter themeAdapter;
	private FavoGridAdapter bizlistAdapter;
	ViewPager viewPager;
	myScrollView main_scroll;
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	final int MY_PERMISSIONS_ACCESS_LOCATION = 1;
	/**
	 * Page the auto-swipe timer moves the category pager to next; it is increased after each move.
	 * ViewPagerAdapter.instantiateItem also overwrites it with the position of each page it
	 * builds.
	 */
	private int currentPage = 0;
	/**
	 * alert_d serves the redirect and remove-favorite prompts, and alert is the open coupon
	 * dialog. Handler messages 3 and 15 dismiss them.
	 */
	private AlertDialog alert_d = null, alert;
	private RatingBar rate_bar = null;
	private dbUtils db = null;
	/**
	 * Auto-swipe timer of the category pager. A category tap and onDestroy cancel it, and each
	 * fillCategory call makes a new one.
	 */
	private Timer swipeTimer = null;
	/**
	 * Paging guards. A coupon load starts only while lastLoadedCouponID differs from oldestID, so
	 * each page is asked for at most once.
	 */
	private String lastThemeID = "0";
	private String lastLoadedThemeID = "0";
	private String lastLoadedCouponID = "0";
	/**
	 * Index of the module whose name label is open in the business info screen, or -1 when none is
	 * open.
	 */
	private int lastOpenedModName = -1;
	private ViewGroup inclusionViewGroup;
	private Button btnKM, btnMiles;
	private String app_name = "",app_email = "", responseAbout = "";
	private EditText tbPassword, tbAppName, tbEmail;
	private Spinner tbCountry, tbState, tbLanguage, tbCategory;
	private TextView tbAbout;
	private TextView distanceText;
	ArrayList<HashMap<String, String>> responseCategory = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> responseNearMe = new ArrayList<HashMap<String, String>>();
	/**
	 * Maps a map marker's id to its index in responseNearMe, stored as a string. It is filled as
	 * markers are added and read by the marker click listeners and the info window adapters.
	 */
	private HashMap<String, String> markersAndObjects;
	/**
	 * Set only on the Amazon path in fillNearMeDO. nearmeGetMarkersDO checks it for null to decide
	 * whether to place Amazon markers.
	 */
	private MapFragment mMapFragment;
	private AmazonMap amMap;
	private myGridView list;
	private Bundle bParams;
	private ImageView appImage;
	private ParallaxScollListView mListView;
	private ButtonFeedAdapter mAdapter;
	private ProgressBar load_more_progressBar;
	JSONArray countryResult,stateResult,languageResult;

	/**
	 * List length at which the feed's load-more check last fired. It stops that check from firing
	 * again while the length is unchanged.
	 */
	private int preLast;
	/**
	 * dbStateID stays "0", the placeholder row, unless the saved country is "1" and a state is
	 * stored. distance_type is "0" or "1", set by setKM and setMILES, and "1" makes the near-me
	 * search use miles.
	 */
	private String dbStateID = "0",distance_type = "";
	
	//searches parameters
	private String catid = "",catName = "", subcatid = "",subcatName = "", searchStringParam = "";
	WebView webView;
	private SimpleFacebook mSimpleFacebook;
	List<Account> accountsResponse;
	/**
	 * responseCoupons backs adapterCoupons. responseCouponsNew holds one load-more page until
	 * fillCuponsItems appends it.
	 */
	ArrayList<PTCouponObject> responseCoupons = new ArrayList<PTCouponObject>(), responseCouponsNew = new ArrayList<PTCouponObject>();
	LinkedList<HashMap<String, String>> responseFeed = new LinkedList<HashMap<String, String>>();
	LinkedList<HashMap<String, String>> responseFeedNew = new LinkedList<HashMap<String, String>>();
	/**
	 * 0 shows coupons from the API; 1 shows the ones stored in tbl_coupons. It picks the source in
	 * fillCupons and in the paging branch, and the tab colours in setDefaultState.
	 */
	private int workingOnLocal = 0;
	/**
	 * Index of the coupon tapped last. The list click listener sets it, and the claim thread and
	 * handler message 15 read it later.
	 */
	private int position;
	/**
	 * oldestID is the id of the last loaded record and is sent as the cursor for the next coupon
	 * or feed page. Coupons reset it to "0", while the feed starts from the empty string.
	 */
	private String lastID ="", oldestID = "";
	private couponsAdapter adapterCoupons = null;
	private GoogleMap mapView;
	/**
	 * Search radius and unit, read from tbl_settings by nearmeGetMarkers. distanceFactor turns the
	 * radius into kilometres for the drawn circle and is 1.6 for miles.
	 */
	private String distance = "0",unit = "km";
	private double distanceFactor = 1;
	/**
	 * Code sent with a claim and stored with the local coupon. It is the coupon's barcode if it
	 * has one; otherwise the claim button handler builds it.
	 */
	String redeemCode;
	private String lastLoadedFeedID = "0";
	
	/**
	 * Builds the screen named by the "layout" extra. An "EXIT" extra closes the activity at once,
	 * which lets a caller end it through an intent. workingOnScreen takes the name before the
	 * Amazon swap below, so the "nearme" branch still runs when the Amazon layout is inflated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("EXIT", false)) {
	        finish();
	    } else {
			db = new dbUtils(this);
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// The extras are required; a launch with no bundle, or with no "layout" entry, fails
			// on the next line.
			final Bundle b = getIntent().getExtras();
			String layout = b.getString("layout");
			setContentView(R.layout.market_template);
			this.imageLoader = new myImageLoader(this);
			this.workingOnScreen = layout;
			
			// Devices for which appHelpers.isAmazon() is true get the nearme_amazon layout, which
			// holds the Amazon map fragment.
			if(layout.equals("nearme")){
				if(appHelpers.isAmazon()){
					layout = "nearme_amazon";
				}
			}
			
			// Looks the layout resource up by name, so a "layout" value must match a layout file
			// name exactly. getIdentifier returns 0 for an unknown name.
			int layoutId = getResources().getIdentifier(layout, "layout", getPackageName());
			inclusionViewGroup = (ViewGroup) findViewById(R.id.inclusionlayout);
			View child = null;
			// Offline, every screen except favorites and about gets the offline screen and skips its
			// data loading below. Favorites reads only the local database, about its cached text.
			if(!appHelpers.isOnline(this) && !workingOnScreen.equals("favorites") && !workingOnScreen.equals("aboutpappap"))
				child = offlineScreen();
			else
				child = getLayoutInflater().inflate(layoutId, null);
			
			// The inflated screen fills the template's inclusion area in both directions.
			inclusionViewGroup.addView(child);
			child.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			child.getLayoutParams().width = LayoutParams.MATCH_PARENT;

			LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
			// The spacer on the featured screen, when present, gets the menu bar's height plus 30
			// pixels.
			int menuHeight = layoutParams.height + 30;

			LinearLayout featuredSpace = (LinearLayout) findViewById(R.id.featuredSpace);
			if (featuredSpace != null) {
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) featuredSpace.getLayoutParams();
				layoutParams1.height = menuHeight;

				featuredSpace.setLayoutParams(layoutParams1);
			}

			TextView cancelButton = (TextView) findViewById(R.id.cancelButton);
			cancelButton.setText(getResources().getString(R.string.menu_label_60) );
			cancelButton.setTypeface(paptapFont);
			
			EditText searchString = (EditText) findViewById(R.id.searchString);
			searchString.setTypeface(paptapFont);
			
			// Same offline test as above. For those screens the loading overlay is only hidden,
			// since their own layout was never inflated.
			if(!appHelpers.isOnline(this) && !workingOnScreen.equals("favorites") && !workingOnScreen.equals("aboutpappap"))
				hideLoading();
			else{
						
				// Starts the unfiltered featured load, which ends in handler message 1.
				if (workingOnScreen.equals("featured")) {

					fillData("0");

					Button featuredButton = (Button) findViewById(R.id.btnfeatured);
					featuredButton.setBackgroundResource(R.drawable.featured_on);
					myScrollView main_scroll = (myScrollView) findViewById(R.id.main_scroll);

					// Any touch, move or scroll sets pagerpouse, so the auto-swipe timer skips its
					// turns. Returning false lets the scroll view still handle the event. The
					// end-scroll callback clears the flag again.
					main_scroll.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								pagerpouse = true;
								break;
							case MotionEvent.ACTION_OUTSIDE:
								break;
							case MotionEvent.ACTION_MOVE:
								pagerpouse = true;
								break;
							case MotionEvent.ACTION_SCROLL:
								pagerpouse = true;
								break;
							default:

								break;
							}
							return false;
						}
					});
					main_scroll
							.setOnEndScrollListener(new myScrollView.OnEndScrollListener() {
								@Override
								public void onEndScroll() {
									pagerpouse = false;
								}
							});
				}
			
				if(workingOnScreen.equals("cupons")) {
					fillCupons();
					Button coupons = (Button) findViewById(R.id.btncoupons);
					coupons.setBackgroundResource(R.drawable.coupons_on);
				}
				
				if(workingOnScreen.equals("nearme")){								
					fillNearMe();
					Button nearMeButton = (Button) findViewById(R.id.btnnear_me);
					nearMeButton.setBackgroundResource(R.drawable.near_me_on);
					
				}
				
				if(workingOnScreen.equals("feed")){					
					fillFeed();
					Button feedButton = (Button) findViewById(R.id.btnfeed);
					feedButton.setBackgroundResource(R.drawable.feed_on);
				}

				// The business info screen opens with a slide-in animation; onPause plays the
				// matching close animation.
				if(workingOnScreen.equals("bizinfo")){
						
					overridePendingTransition(R.anim.activity_open_translate,
							R.anim.activity_close_scale);
					hideLoading();
					showBackButton();
					filBizInfo(b);
				}
				
				if(workingOnScreen.equals("create_app_categories")){
					hideTopButtomMenues();
					hideSearch();
					hideLoading();
				}
				
				if(workingOnScreen.equals("aboutpappap")){
					hideButtomMenu();
					fillAboutUs();
				}
				
				if(workingOnScreen.equals("blogpappap")){
					hideButtomMenu();
					fillBlog();
				}
				
				if(workingOnScreen.equals("settings")){
					hideButtomMenu();
					fillSettings();
				}
				
				if(workingOnScreen.equals("category")){
					fillCategoryScreen();
				}
				
				// The subcategory and business list screens take their id and title from the
				// extras that the opening screen put in.
				if(workingOnScreen.equals("subcategory")){
					catid = b.getString("Cat_id");
					catName = b.getString("TEXT");
					fillSubCategoryScreen();
				}
				
				if(workingOnScreen.equals("bizlist")){
					subcatid = b.getString("SUB_CAT_ID");
					subcatName = b.getString("TEXT");
					fillBizListScreen();
				}
				
				if(workingOnScreen.equals("favorites")){
					fillFavoritesScreen();
				}
				
				if(workingOnScreen.equals("searchlist")){
					searchStringParam = b.getString("search_string");
					fillSearchScreen();
				}
				
				if(workingOnScreen.equals("feed_info")){
					bParams = b;
					showBackButton();
					fillFeedInfo();
				}
			}
		}
	}

	/**
	 * Loads the featured data for one category on a worker thread. "0" means all categories, and
	 * only then is check_ip also called and message 1 sent. Any other id ends in message 2. Any
	 * failure sends message 0 with the communication error text.
	 */
	private void fillData(final String pCatId) {
		new Thread(new Runnable() {
			public void run() {
				try {
					response = appApi.get_featured(Main.this,pCatId);
					if(pCatId.equals("0")){
						redirectResponse = appApi.check_ip(Main.this);
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e1) {
					apiError = getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Builds the endless category pager from the "cat" array in response and starts its auto-swipe
	 * timer, so response must already be loaded. With an empty array, reading the last item throws
	 * a JSONException, which is caught and leaves the circular list empty.
	 */
	private void fillCategory() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		JSONArray pagerData = (JSONArray) response.get(0).get("cat");
		JSONArray circularPagerData = new JSONArray();
	
		try {
			// HERE WE ADD LAST ITEM FIRST AND ALSO FIRST ITEM AT LAST 
			circularPagerData.put(pagerData.getJSONObject(pagerData.length()-1));
			//now copy all others
			for (int i=0 ; i<pagerData.length();i++){
				try {
					circularPagerData.put(pagerData.getJSONObject(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// With four categories A B C D the pager holds D A B C D A. The extra copies at both
			// ends let ViewPagerAdapter jump from index 0 to 4 and from 5 to 1 when a swipe
			// settles, so the loop looks endless.
			circularPagerData.put(pagerData.getJSONObject(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		categoryAdapter = new ViewPagerAdapter(Main.this,circularPagerData,viewPager);			
		viewPager.setAdapter(categoryAdapter);
		viewPager.setCurrentItem(3, true);
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;

		// Pager height is 60 percent of the screen width, for example 648 px on a screen 1080 px
		// wide.
		Double screenHeight = screenWidth * 0.6;
		ll.height = screenHeight.intValue();

		viewPager.setLayoutParams(ll);

		try {
			// Replaces ViewPager's private mScroller field with a FixedSpeedScroller through
			// reflection, so page changes animate with that scroller. If the field is missing or
			// cannot be written, the error is only printed and the default scroller stays.
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					viewPager.getContext());
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// The timer runs on its own thread, which may not touch views, so each tick posts Update
		// to this handler on the main thread. The first move comes after 5 seconds and later ones
		// every 5 seconds. A tick is skipped while pagerpouse is set by a touch or a drag.
		final Handler handlerCategory = new Handler();
		// Create runnable for posting
		final Runnable Update = new Runnable() {
			public void run() {
				
					viewPager.setCurrentItem(currentPage++, true);
			
			}
		};

		swipeTimer = new Timer();
		swipeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (pagerpouse == false) {
					handlerCategory.post(Update);
				}
			}
		}, 5000, 5000);
	}
	
	/**
	 * Fills the "editors_app" grid, or hides the grid and its title when the API sent the string
	 * "0" instead of an array. A tap opens the business at that index in a new bizinfo screen.
	 */
	private void fillPaptapFav() {
		main_scroll = (myScrollView) findViewById(R.id.main_scroll);
						
		TextView featuredFavText = (TextView) findViewById(R.id.featuredFavText);
		
		if (response.get(0).get("editors_app").toString().equals("0")) {
			featuredFavText.setVisibility(View.GONE);
			findViewById(R.id.gridviewFav).setVisibility(View.GONE);
		} else {
			featuredFavText.setText(getResources().getString(R.string.menu_label_130));
			featuredFavText.setTypeface(paptapFont);
			featuredFavText.setVisibility(View.VISIBLE);

			favAdapter = new FeaturedAdapter(this, (JSONArray) response.get(0).get("editors_app"),"paptapfavitem");
			TwoWayGridView gridviewFav = (TwoWayGridView) findViewById(R.id.gridviewFav);
			gridviewFav.setVisibility(View.VISIBLE);
						
			gridviewFav.setAdapter(favAdapter);
			
			gridviewFav.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
				public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
					showBizInfo((JSONArray) response.get(0).get("editors_app"),position);
				}
			});
		}
	}

	/**
	 * Same as the method above, for the "new_app" array and its own grid and title.
	 */
	private void fillPaptapNewest() {
		main_scroll = (myScrollView) findViewById(R.id.main_scroll);
		
		TextView featuredNewestText = (TextView) findViewById(R.id.featuredNewestText);
		if (response.get(0).get("new_app").toString().equals("0")) {
			featuredNewestText.setVisibility(View.GONE);
			findViewById(R.id.gridviewNewst).setVisibility(View.GONE);
		} else {
			featuredNewestText.setTypeface(paptapFont);
			featuredNewestText.setText(getResources().getString(R.string.menu_label_131));
			featuredNewestText.setVisibility(View.VISIBLE);

			newestAdapter = new FeaturedAdapter(this, (JSONArray) response.get(0).get("new_app"),"paptapnewestitem");
			TwoWayGridView gridviewNewst = (TwoWayGridView) findViewById(R.id.gridviewNewst);
			gridviewNewst.setVisibility(View.VISIBLE);
			
			gridviewNewst.setAdapter(newestAdapter);
			
			gridviewNewst.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
				public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
					showBizInfo((JSONArray) response.get(0).get("new_app"),position);
				}
			});
		}
	}

	/**
	 * Same as the two methods above, for "top_app"; it reuses the item layout of the newest grid.
	 */
	private void fillPaptapTop() {
		main_scroll = (myScrollView) findViewById(R.id.main_scroll);				
		TextView featuredTopText = (TextView) findViewById(R.id.featuredTopText);
		if (response.get(0).get("top_app").toString().equals("0")) {
			featuredTopText.setVisibility(View.GONE);
			findViewById(R.id.gridviewTop).setVisibility(View.GONE);
		} else {
			featuredTopText.setTypeface(paptapFont);
			featuredTopText.setText(getResources().getString(R.string.menu_label_132));
			featuredTopText.setVisibility(View.VISIBLE);

			topAdapter = new FeaturedAdapter(this, (JSONArray) response.get(0).get("top_app"),"paptapnewestitem");
						
			TwoWayGridView gridviewTop = (TwoWayGridView) findViewById(R.id.gridviewTop);
			gridviewTop.setVisibility(View.VISIBLE);
			
			gridviewTop.setAdapter(topAdapter);
			
			gridviewTop.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
				public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
					showBizInfo((JSONArray) response.get(0).get("top_app"),position);
				}
			});
		}
	}
	
	/**
	 * Offers to open the business named by check_ip when its biz_id is not "0"; the id goes into
	 * the inherited biz_id field first. Button listeners are set after show, once getButton can
	 * return the buttons. They replace the default ones, so each click dismisses the dialog
	 * itself.
	 */
	private void checkRedirect(){
		if(!redirectResponse.get(0).get("biz_id").equals("0")){
			
			biz_id = redirectResponse.get(0).get("biz_id").toString();
			
			View formView = getLayoutInflater().inflate(R.layout.redirect_alert,null);
			
			alert_d = new AlertDialog.Builder(this)
					.setPositiveButton(getResources().getString(R.string.menu_label_205), null)
					.setNegativeButton(getResources().getString(R.string.menu_label_206), null)
					.create();
			alert_d.setView(formView,0,0,0,0);
			alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			alert_d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			alert_d.show();
			// Clearing these window flags lets the dialog take focus and keyboard input, and the
			// soft keyboard is then asked to show.
			alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	
			
			final TextView tbAboutBig = (TextView) formView.findViewById(R.id.text);		
			tbAboutBig.setText(String.format("%s %s", getResources().getString(R.string.menu_label_204),redirectResponse.get(0).get("biz_short_name")));

			RoundedImageView bizIcon = (RoundedImageView) formView
					.findViewById(R.id.RedirectIcon);

			String iconURL = appHelpers.returnImageURL(String.format(
					"%s/icon/%s",
					appHelpers.getSession("paptapUrl", Main.this),
					redirectResponse.get(0).get("biz_icon"
					)), redirectResponse.get(0).get("biz_icon").toString());
			bizIcon.setTag(iconURL);
			imageLoader.DisplayLiveImage(iconURL, Main.this,
					bizIcon, 80, 80);
			
			alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					alert_d.dismiss();
					
					String biz_first_id = redirectResponse.get(0).get("biz_first_id").toString();
					String biz_num_mod = redirectResponse.get(0).get("biz_num_mod").toString();
					String biz_mod_mod_name = "";
					String ms_view_type = redirectResponse.get(0).get("ms_view_type").toString();
					String biz_layout = (String) redirectResponse.get(0).get("biz_layout");
					
					// An entry with no biz_layout falls back to layout "1" and the "Menu" view
					// type, and flags BizInfo for an update before the preview starts.
					if(biz_layout == null){
						biz_layout =  "1";
						ms_view_type =  "Menu";
						BizInfo.BizProperty.set_must_update(true);
					}
					
					btn_preview_Click(biz_first_id,biz_num_mod,biz_mod_mod_name,ms_view_type,biz_layout);
				}
			});
			
			alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					alert_d.dismiss();
				}
			});
		}
	}
	
	/**
	 * Opens a new Main on the bizinfo screen for the item at position in pData, copying its fields
	 * into the extras that filBizInfo reads. A missing key stops the copying at that field, so the
	 * bundle may lack the fields after it.
	 */
	private void showBizInfo(JSONArray pData, int position) {
		Intent intent = new Intent(Main.this, Main.class);
		Bundle b = new Bundle();
		b.putString("layout", "bizinfo");
		
		try {
			b.putString("icon", pData.getJSONObject(position).getString("biz_icon").trim());
			b.putString("bizname", pData.getJSONObject(position).getString("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
			b.putString("catname", pData.getJSONObject(position).getString("cat_name").trim());
			b.putString("description", pData.getJSONObject(position).getString("description").trim());
			b.putString("biz_modules", pData.getJSONObject(position).getString("biz_modules").trim());
			b.putString("biz_id", pData.getJSONObject(position).getString("biz_id").trim());
			b.putString("biz_first_id", pData.getJSONObject(position).getString("biz_first_id").trim());
			b.putString("biz_num_mod", pData.getJSONObject(position).getString("biz_num_mod").trim());
			b.putString("ms_view_type", pData.getJSONObject(position).getString("ms_view_type").trim());
			b.putString("biz_icon", pData.getJSONObject(position).getString("biz_icon").trim());
			b.putString("rating", pData.getJSONObject(position).getString("rating").trim());
			b.putString("biz_layout", pData.getJSONObject(position).getString("biz_layout").trim());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtras(b);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		startActivity(intent);
	}


	
	/**
	 * Fills the business info screen from the extras of showBizInfo or of the near-me info button:
	 * name, category, rating, HTML description, icon, a row of module chips, and the install and
	 * preview buttons. After a BizInfo is made for this id, a favorites flag of "1" in
	 * BizInfo.BizProperty hides install and relabels preview.
	 */
	private void filBizInfo(final Bundle b) {		
		setHeader(getResources().getString(R.string.menu_label_133));
		
		TextView bizinfoAppName = (TextView) findViewById(R.id.bizinfoAppName);		
		bizinfoAppName.setText(b.getString("bizname"));
		bizinfoAppName.setTypeface(paptapFont);
		
		TextView bizinfoCategory = (TextView) findViewById(R.id.bizinfoCategory);		
		bizinfoCategory.setText(b.getString("catname"));
		bizinfoCategory.setTypeface(paptapFont);

		
		TextView bizinfoRatingLabel = (TextView) findViewById(R.id.bizinfoRatingLabel);
		bizinfoRatingLabel.setText(getResources().getString(R.string.menu_label_138));
		bizinfoRatingLabel.setTypeface(paptapFont);
		
		TextView bizinfoPreview = (TextView) findViewById(R.id.bizinfoPreview);		
		bizinfoPreview.setText(getResources().getString(R.string.menu_label_134));
		bizinfoPreview.setTypeface(paptapFont);

		TextView bizinfoInstall = (TextView) findViewById(R.id.bizinfoInstall);
		bizinfoInstall.setText(getResources().getString(R.string.menu_label_135));
		bizinfoInstall.setTypeface(paptapFont);

		//CHECK IF BIZ INSTALLED
		bi = new BizInfo(b.getString("biz_id"),Main.this);
		if(BizInfo.BizProperty.get_in_favorites().equals("1")){
			bizinfoInstall.setVisibility(View.GONE);
			bizinfoPreview.setText(getResources().getString(R.string.menu_label_137));
		}
		
		TextView bizinfoDescriptionLabel = (TextView) findViewById(R.id.bizinfoDescriptionLabel);		
		bizinfoDescriptionLabel.setText(getResources().getString(R.string.menu_label_120));
		bizinfoDescriptionLabel.setTypeface(paptapFont);

		TextView bizinfoInappLabel = (TextView) findViewById(R.id.bizinfoInappLabel);		
		bizinfoInappLabel.setText(getResources().getString(R.string.menu_label_136));
		bizinfoInappLabel.setTypeface(paptapFont);		
		
		rate_bar = (RatingBar) findViewById(R.id.bizinfoRating);
		// The rating from the extras shows first. When online, a worker thread asks for the
		// current rating and overwrites it; if the request fails, the old value stays.
		rate_bar.setRating(Float.parseFloat(b.getString("rating")));
		
		if(appHelpers.isOnline(this)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						rate_bar.setRating(Float.parseFloat(appApi.get_rate(b.getString("biz_id"),Main.this)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		}
		
		TextView bizinfoRatItbutton = (TextView) findViewById(R.id.bizinfoRatItbutton);
		bizinfoRatItbutton.setText(getResources().getString(R.string.menu_label_139));
		bizinfoRatItbutton.setTypeface(paptapFont);
		bizinfoRatItbutton.setTag(b.getString("biz_id"));
		
		bizinfoRatItbutton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The business id travels in the button's tag, and Rating receives rate_bar along
				// with the id and the icon.
				String rate_biz_id = v.getTag().toString(),icon = b.getString("icon");
				Rating rateWindow = new Rating(Main.this);
				rateWindow.openRatingWindow(rate_biz_id, icon,rate_bar);					
			}
		});
	
		webView = (WebView) findViewById(R.id.bizinfoDescription);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);

		// Backslash-escaped quotes in the description are unescaped before it loads as HTML with
		// no base URL.
		webView.loadDataWithBaseURL(null,b.getString("description").replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""), "text/html", "UTF-8",null);
		
		RoundedImageView bizIcon = (RoundedImageView) findViewById(R.id.bizinfoIcon);

		String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s",
				appHelpers.getSession("paptapUrl", Main.this),
				b.getString("icon")), b.getString("icon"));
		bizIcon.setTag(iconURL);
		imageLoader.DisplayLiveImage(iconURL, Main.this,
				bizIcon, 80, 80);
		
		
		final ViewGroup bizinfoInappLayout = (ViewGroup) findViewById(R.id.bizinfoInappLayout);
		// An invalid biz_modules string leaves countModules at 0, so no chips are added.
		JSONArray moduleData = null;
		int countModules = 0;
		try {
			moduleData = new JSONArray(b.getString("biz_modules"));
			countModules = moduleData.length();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}	
		for (int i = 0; i < countModules; i++) {
			try {
				View itemView = getLayoutInflater().inflate(R.layout.paptapbizinappitem,null);
				RoundedImageView favBackImage = (RoundedImageView) itemView.findViewById(R.id.bizInfoModulesIcon);
				TextView bizInfoModulesName = (TextView) itemView.findViewById(R.id.bizInfoModulesName);
				bizInfoModulesName.setTypeface(paptapFont);
				bizInfoModulesName.setText(moduleData.getJSONObject(i).getString("mod_name"));
				bizInfoModulesName.setTag(String.format("mname%s", i));

				String bgImageName = appHelpers.returnImageURL(String.format("%s/modimg/%s",
						appHelpers.getSession("paptapUrl", Main.this), moduleData.getJSONObject(i).getString("mod_pic")), moduleData.getJSONObject(i)
						.getString("mod_pic"));
				favBackImage.setTag(bgImageName);
				imageLoader.DisplayAssetImage(bgImageName,
						String.format("%s%s", ASSET_GRAPHICS_MODULES_PATH, moduleData.getJSONObject(i).getString("mod_pic")),
						Main.this, favBackImage, 40, 40);

				// Each chip's tag is its index, and its name label's tag is "mname" plus that
				// index, which the listener uses to find labels. Only one name is open at a time.
				// Tapping chip 2 opens it; tapping chip 5 then closes 2 and opens 5; tapping 5
				// again closes it and resets lastOpenedModName to -1.
				itemView.setTag(i);
				itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						TextView pModeVText = (TextView) v.findViewWithTag(String.format("mname%s", index));
						if (pModeVText.getVisibility() == View.VISIBLE) {
							MarketActivity.collapseWidth(pModeVText);
							lastOpenedModName = -1;
						} else {
							if (lastOpenedModName != index
									&& lastOpenedModName != -1) {
								TextView pModeVTextLast = (TextView) bizinfoInappLayout
										.findViewWithTag(String.format("mname%s",lastOpenedModName));
								MarketActivity.collapseWidth(pModeVTextLast);
							}
							MarketActivity.expandWidth(pModeVText);
							lastOpenedModName = index;
						}
					}
				});

				bizinfoInappLayout.addView(itemView);
			} catch (Exception pE) {
				pE.printStackTrace();
			}
		}
		
		// Install and preview both set the inherited biz_id field before calling the
		// MarketActivity click handlers.
		bizinfoInstall.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				biz_id = b.getString("biz_id");
				String biz_icon = b.getString("biz_icon");
				btn_TapMe_Click(biz_icon);
			}
		});
		
		bizinfoPreview.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {

				biz_id = b.getString("biz_id");
				String biz_first_id = b.getString("biz_first_id");
				String biz_num_mod = b.getString("biz_num_mod");
				String biz_mod_mod_name = "",ms_view_type = b.getString("ms_view_type"),biz_layout = b.getString("biz_layout");
				
				if(biz_layout == null){
					biz_layout =  "1";
					ms_view_type =  "Menu";
					BizInfo.BizProperty.set_must_update(true);
				}
				
					btn_preview_Click(biz_first_id,biz_num_mod,biz_mod_mod_name,ms_view_type,biz_layout);
			}
		});
	
	}

	
	/**
	 * Reloads the coupon list from scratch. It clears the shown list, resets both paging cursors
	 * to "0" and loads the first page from the API or from tbl_coupons, as workingOnLocal says.
	 * oldestID takes the last record's id for the next page, and message 14 builds the list. An
	 * empty list throws on that index and, like any failure, sends message 0.
	 */
	private void fillCupons() {				
		setHeader(getResources().getString(R.string.menu_label_127));			
		list = (myGridView) findViewById(R.id.listNews);

		// Notifying right after the clear empties the visible list at once. The worker later puts
		// a new list object in responseCoupons, which is why fillCuponsDO makes a new adapter for
		// it.
		responseCoupons.clear();
		if(adapterCoupons != null)
			adapterCoupons.notifyDataSetChanged();
			
		lastLoadedCouponID  = "0";
		oldestID = "0";
		
		new Thread(new Runnable() {
			public void run() {
				try {					
					if(workingOnLocal == 0){
						responseCoupons = appApi.get_coupons("0","","","",Main.this);
					}else{
						responseCoupons = get_coupons_db();
					}
					
					oldestID = responseCoupons.get(responseCoupons.size() - 1).getRecordId();					
					handler.sendEmptyMessage(14);
					
				} catch (Exception e1) {
					apiError = getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Binds responseCoupons to a new couponsAdapter and wires two listeners. A tap opens the
	 * coupon's full dialog with its claim button, and reaching the end of the grid loads the next
	 * page.
	 */
	private void fillCuponsDO() {
		imageLoader = new myImageLoader(Main.this);
		
		adapterCoupons = new couponsAdapter(this,responseCoupons);
		adapterCoupons.workingOn = workingOnLocal;
		
		list.setAdapter(adapterCoupons);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,final int index, long id) {
				// position is kept in a field because the claim thread and handler message 15 read
				// it after this listener has returned.
				position = index;
												
								
					LayoutInflater inflater = (LayoutInflater) Main.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View formView = inflater.inflate(R.layout.cupon_full_market,null);
					TextView cuponType = (TextView) formView.findViewById(R.id.cuponType);
					TextView cuponClaimed = (TextView) formView.findViewById(R.id.cuponClaimed);
					TextView cuponHeader = (TextView) formView.findViewById(R.id.cuponHeader);
					TextView cuponShortDescription = (TextView) formView.findViewById(R.id.cuponShortDescription);
					ImageView cuponImage = (ImageView) formView.findViewById(R.id.cuponImage);

					formView.findViewById(R.id.container_main);
					RelativeLayout main_transparent = (RelativeLayout) formView.findViewById(R.id.main_transparent);
					
					TextView timeLeft = (TextView) formView.findViewById(R.id.timeLeft);
					TextView timeLabel = (TextView) formView.findViewById(R.id.timeLabel);
					TextView hours = (TextView) formView.findViewById(R.id.hours);
					TextView hoursLabel = (TextView) formView.findViewById(R.id.hoursLabel);
					TextView disclaimer = (TextView) formView.findViewById(R.id.disclaimer);
					TextView disclaimerLabel = (TextView) formView.findViewById(R.id.disclaimerLabel);
					TextView full_description = (TextView) formView.findViewById(R.id.full_description);
					TextView full_descriptionLabel = (TextView) formView.findViewById(R.id.full_descriptionLabel);
					TextView terms = (TextView) formView.findViewById(R.id.terms);
					TextView termsLabel = (TextView) formView.findViewById(R.id.termsLabel);
					
					TextView cuponCodeNumber = (TextView) formView.findViewById(R.id.cuponCodeNumber);
					TextView cuponCodeLabel = (TextView) formView.findViewById(R.id.cuponCodeLabel);
					
					ImageView cuponCut = (ImageView) formView.findViewById(R.id.cuponCut);
					View seperetLine = (View) formView.findViewById(R.id.seperetLine);
					
					cuponType.setText(String.format("%s",responseCoupons.get(position).getType().trim()));
					cuponType.setTypeface(paptapFont);
					cuponType.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
					
					cuponClaimed.setText(String.format("%s  %s ",responseCoupons.get(position).getNumberOfClaims().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""),getResources().getString(R.string.menu_label_116)));
					cuponClaimed.setTypeface(paptapFont);
					cuponClaimed.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
					
					cuponHeader.setText(String.format("%s",responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\"")));
					cuponHeader.setTypeface(paptapFont);
					cuponHeader.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
					
					cuponShortDescription.setText(String.format("%s",responseCoupons.get(position).getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\"")));
					cuponShortDescription.setTypeface(paptapFont);
					cuponShortDescription.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
					
					cuponCodeLabel.setText(getResources().getString(R.string.menu_label_123));
					cuponCodeLabel.setTypeface(paptapFont);
					
					timeLabel.setText(getResources().getString(R.string.menu_label_117));
					timeLabel.setTypeface(paptapFont);					
					
					hoursLabel.setText(getResources().getString(R.string.menu_label_118));
					hoursLabel.setTypeface(paptapFont);
					
					disclaimerLabel.setText(getResources().getString(R.string.menu_label_119));
					disclaimerLabel.setTypeface(paptapFont);
					
					full_descriptionLabel.setText(getResources().getString(R.string.menu_label_120));
					full_descriptionLabel.setTypeface(paptapFont);
					
					termsLabel.setText(getResources().getString(R.string.menu_label_121));
					termsLabel.setTypeface(paptapFont);
					
					// exist counts the tbl_coupons rows whose redeem code is this coupon's
					// barcode; "1" means it was claimed here. A null barcode is looked up as "-1".
					String endDate = responseCoupons.get(position).getDate().trim(),exist  = db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = '%s'",(responseCoupons.get(position).getBarcode() != null ? responseCoupons.get(position).getBarcode() : "-1").replace("'", "''")));
					Date mDate = null;
					// The end date must be yyyy-MM-dd. A parse failure is only printed and leaves
					// mDate null.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						mDate = sdf.parse(endDate);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					
					Calendar today = Calendar.getInstance();
					Calendar thatDay = Calendar.getInstance();
					thatDay.setTime(mDate); 

					String dtData = getResources().getString(R.string.menu_label_122);
									
					timeLeft.setTextColor(ContextCompat.getColor(Main.this,R.color.red));
					// Minutes from now until the start of the end date. The text steps up by whole
					// units with integer division. For example 1500 minutes is 25 hours and then
					// shows as 1 day, 90 minutes shows as 1 hour, and zero or less keeps the red
					// menu_label_122 text.
					long mins = Math.round((thatDay.getTimeInMillis() - today.getTimeInMillis()) / 1000 / 60) ;

					if(mins > 0){
						timeLeft.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
						
						String multyTime = "";
						if(mins > 1)
							multyTime = "s";
						
						dtData = String.format("%s minute%s", mins,multyTime);
						if(mins >= 60){
							mins = Math.round(mins / 60);
							if(mins > 1)
								multyTime = "s";
							else
								multyTime = "";
							
							dtData = String.format("%s hour%s", mins,multyTime);
							
							if(mins >= 24){			
								mins = Math.round(mins / 24);
								if(mins > 1)
									multyTime = "s";
								else
									multyTime = "";
								
								dtData = String.format("%s day%s", mins,multyTime);
							}
						}
					}
					timeLeft.setText(String.format("%s", dtData));
					timeLeft.setTypeface(paptapFont);
					
					// Cleared for every coupon opened, so a code from another coupon never shows.
					// A coupon claimed here shows its barcode in the code area.
					redeemCode = "";
					
					final RelativeLayout cuponCodeLayout = (RelativeLayout) formView.findViewById(R.id.cuponCodeLayout);
					if(exist.equals("1")){
						cuponCodeLayout.setVisibility(View.VISIBLE);
						redeemCode = responseCoupons.get(position).getBarcode();
					}else
						cuponCodeLayout.setVisibility(View.GONE);
					
					timeLabel.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));					
					
					cuponCodeNumber.setText(redeemCode);
					cuponCodeNumber.setTypeface(paptapFont);
					cuponCodeNumber.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
					
					cuponCodeLabel.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
					
					
					main_transparent.setBackgroundResource(R.color.transparent70white);
					cuponCut.setImageDrawable(ContextCompat.getDrawable(Main.this,R.drawable.couponcut));
					seperetLine.setBackgroundColor(ContextCompat.getColor(Main.this,R.color.black));
					
					if(responseCoupons.get(position).getHours().equals("")){
						hours.setVisibility(View.GONE);
						hoursLabel.setVisibility(View.GONE);
					}else{
						hours.setText(String.format("%s",responseCoupons.get(position).getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\"")));
						hours.setTypeface(paptapFont);
						hours.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
						hoursLabel.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
					}
					
					if(responseCoupons.get(position).getDisclaimer().equals("")){
						disclaimer.setVisibility(View.GONE);
						disclaimerLabel.setVisibility(View.GONE);
					}else{
						disclaimer.setText(String.format("%s",responseCoupons.get(position).getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\"")));
						disclaimer.setTypeface(paptapFont);
						disclaimer.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
						disclaimerLabel.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
					}
					
					if(responseCoupons.get(position).getFulldescription().equals("")){
						full_description.setVisibility(View.GONE);
						full_descriptionLabel.setVisibility(View.GONE);
					}else{
						full_description.setText(String.format("%s",responseCoupons.get(position).getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\"")));
						full_description.setTypeface(paptapFont);
						full_description.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
						full_descriptionLabel.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
					}
					
					if(responseCoupons.get(position).getTermsLink().equals("")){
						terms.setVisibility(View.GONE);
						termsLabel.setVisibility(View.GONE);
					}else{
						terms.setClickable(true);
						terms.setMovementMethod(LinkMovementMethod.getInstance());
						String termsURL = responseCoupons.get(position).getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
						// The terms link becomes a clickable anchor whose text is the URL itself.
						terms.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>",termsURL,termsURL)));
						terms.setTypeface(paptapFont);
						terms.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
						termsLabel.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapGray));
					}
					
					try {
						imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl", Main.this),responseCoupons.get(position).getCouponImageName().trim()),responseCoupons.get(position).getCouponImageName().trim()),Main.this, cuponImage,"bizImages", 320, 200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					final LinearLayout featuredFavMainLayout = (LinearLayout) formView.findViewById(R.id.featuredFavMainLayout);
					featuredFavMainLayout.setVisibility(View.VISIBLE);

					TextView featuredFavAppName = (TextView) formView.findViewById(R.id.featuredFavAppName);
					featuredFavAppName.setTypeface(paptapFont);
					featuredFavAppName.setText(responseCoupons.get(position).getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
					featuredFavAppName.setTypeface(paptapFont);
					
					
					TextView featuredFavAppCategory = (TextView) formView.findViewById(R.id.featuredFavAppCategory);
					featuredFavAppCategory.setTypeface(paptapFont);
					featuredFavAppCategory.setText(responseCoupons.get(position).getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));

					featuredFavAppName.setTypeface(paptapFont);
					
					RoundedImageView bizIcon = (RoundedImageView) formView.findViewById(R.id.featuredFavIcon);		
					
					String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", Main.this),responseCoupons.get(position).getIconImageName().trim()),responseCoupons.get(position).getIconImageName().trim());
					bizIcon.setTag(iconURL);
					
					try {
						imageLoader.DisplayLiveImage(iconURL, Main.this, bizIcon,50, 50);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					alert = new AlertDialog.Builder(Main.this)
							.setPositiveButton(getResources().getString(R.string.menu_label_112),null)
							.setNegativeButton(getResources().getString(R.string.menu_label_9), null)
							.create();
					
					
					alert.setView(formView);
					alert.show();
					
					// The coupon's record id rides in the claim button's tag. A coupon already
					// claimed here gets the other label; its click sends the same request, and
					// handler message 15 then removes it, since its row exists.
					final Button claimButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					claimButton.setTag(responseCoupons.get(position).getRecordId());
					
					if(exist.equals("1"))
						claimButton.setText(getResources().getString(R.string.menu_label_113));
					
					alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							if(!appHelpers.isOnline(Main.this)){
								appHelpers.mess(Main.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
							}else{
								final String couponID = v.getTag().toString();
								pd = ProgressDialog.show(Main.this, "",getResources().getString(R.string.menu_label_26), true,false);
								Long tsLong = System.currentTimeMillis()/1000;
								
								// A coupon with a barcode reuses it. Otherwise the code is the
								// record id followed by the last 8 digits of the current Unix time
								// in seconds, so record 57 at a time ending in 76543210 gives
								// 5776543210.
								if(responseCoupons.get(position).getBarcode() != null && !responseCoupons.get(position).getBarcode().equals("")){
									redeemCode =  responseCoupons.get(position).getBarcode();
								}else{
									redeemCode = String.format("%s%s",responseCoupons.get(position).getRecordId(),tsLong.toString().substring(tsLong.toString().length() - 8)); 
								}
								
								final String itemName = responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
								// The claim is sent as one item with quantity 1 and price 0,
								// carrying the item id and the redeem code, under "items" in
								// spiFields.
								JSONObject item = new JSONObject();
								item.put("name",itemName);
								item.put("quantity","1");
								item.put("price", "0");
								item.put("item_id", responseCoupons.get(position).getItem_id());
								item.put("redeemCode", redeemCode);
								
								JSONArray items = new JSONArray();
								items.put(item);
								final HashMap<String, String> spiFields = new HashMap<String, String>();
								spiFields.put("items", items.toString());
								
								// claim_coupon returns "ok" on success, and any other text is
								// shown as the error. An IOException becomes the communication
								// error. Either way a message is sent, and that also closes the
								// progress dialog opened above.
								new Thread(new Runnable() {
									public void run() {
										try {
											apiError = appApi.claim_coupon(responseCoupons.get(position).getBizId().trim(),couponID,spiFields,"0",BizInfo.BizProperty.get_ess_currency(),redeemCode,Main.this);
										} catch (IOException e) {
											apiError = getResources().getString(R.string.comunication_error);
										}
										
										if(apiError.equals("ok"))
											handler.sendEmptyMessage(15);
										else
											handler.sendEmptyMessage(0);
									}
								}).start();
								
								alert.dismiss();
							}
						}
					});
			}
		});


		// Loads the next coupon page when the grid reaches its end. Setting lastLoadedCouponID to
		// oldestID before the request makes further end events for the same page do nothing until
		// fillCuponsItems moves oldestID. After the end record oldestID no longer moves, so
		// loading stops.
		list.setOnReachEndScrollListener(new OnReachEndScrollListener() {
			public void onReachEndScroll() {
				if(!lastLoadedCouponID.equals(oldestID)){
					
					lastLoadedCouponID = oldestID;
					
					load_more_progressBar = (ProgressBar) findViewById(R.id.load_more_progressBar);
					load_more_progressBar.setVisibility(View.VISIBLE);
					
					new Thread(new Runnable() {
						public void run() {
							try {
								if(workingOnLocal == 0){
									responseCouponsNew = appApi.get_coupons(biz_id,"",oldestID,"",Main.this);
								}else{
									// "My coupons" are all loaded at once from tbl_coupons, so no
									// further page is fetched. Instead a list of one "error"
									// record is made, which fillCuponsItems reads as the end
									// of the list.
									PTCouponObject oneCoupons = new PTCouponObject();
									oneCoupons.setRecordId("error");
									responseCouponsNew = new ArrayList<PTCouponObject>();
									responseCouponsNew.add(oneCoupons);
								}
								handler.sendEmptyMessage(21);
							} catch (Exception e1) {
								apiError = getResources().getString(R.string.comunication_error);
								handler.sendEmptyMessage(0);
							}
						}
					}).start();
				}
			}
		});	
	}
	
	/**
	 * Colours the two coupon tabs for the current source. Workflow 0 highlights the all-coupons
	 * label and 1 the my-coupons label.
	 */
	private void setDefaultState(){
		LinearLayout cupon_menu = (LinearLayout) findViewById(R.id.cupons_selector);
		TextView my_cupons_label = (TextView) findViewById(R.id.my_cupons_menu);
		TextView all_cupons_label = (TextView) findViewById(R.id.all_cupons_menu);
		
		my_cupons_label.setText(getResources().getString(R.string.menu_label_114));
		my_cupons_label.setTypeface(paptapFont);
		
		all_cupons_label.setText(getResources().getString(R.string.menu_label_115));
		all_cupons_label.setTypeface(paptapFont);
		
		if(workingOnLocal == 0){
			cupon_menu.setBackgroundResource(R.drawable.pink_rightwork);
			my_cupons_label.setTextColor(ContextCompat.getColor(Main.this,R.color.paptapGray));
			all_cupons_label.setTextColor(ContextCompat.getColor(Main.this,R.color.white));
		}else{
			cupon_menu.setBackgroundResource(R.drawable.pink_leftwork);
			my_cupons_label.setTextColor(ContextCompat.getColor(Main.this,R.color.white));
			all_cupons_label.setTextColor(ContextCompat.getColor(Main.this,R.color.paptapGray));
		}
	}
	
	/**
	 * Appends a load-more page to responseCoupons and moves oldestID to the page's last id. A
	 * first record with id "error" marks the end and leaves oldestID unchanged. Both cases hide
	 * the progress bar and refresh the adapter.
	 */
	private void fillCuponsItems(){
		if(responseCouponsNew.get(0).getRecordId().equals("error")){
			load_more_progressBar.setVisibility(View.GONE);
			adapterCoupons.notifyDataSetChanged();
		}else{
			for (int i = 0; i < responseCouponsNew.size(); i++) {
				responseCoupons.add(responseCouponsNew.get(i));
			}
			
			oldestID = responseCouponsNew.get(responseCouponsNew.size() - 1).getRecordId();
			load_more_progressBar.setVisibility(View.GONE);
			adapterCoupons.notifyDataSetChanged();
		}
	}
	
	/**
	 * Switches to the coupons stored on the device and reloads; unlike the other tab, it needs no
	 * connection.
	 */
	public void btn_myCupons_Click(View view) {
		showLoading();
			
		LinearLayout cupon_menu = (LinearLayout) findViewById(R.id.cupons_selector);
		TextView my_cupons_label = (TextView) findViewById(R.id.my_cupons_menu);
		TextView all_cupons_label = (TextView) findViewById(R.id.all_cupons_menu);
		
		cupon_menu.setBackgroundResource(R.drawable.pink_leftwork);
		my_cupons_label.setTextColor(ContextCompat.getColor(Main.this,R.color.white));
		all_cupons_label.setTextColor(ContextCompat.getColor(Main.this,R.color.paptapGray));
		
		workingOnLocal = 1;
		fillCupons();
	}
	
	/**
	 * Switches back to coupons from the API. Offline it only shows a toast and keeps the current
	 * tab.
	 */
	public void btn_allCupons_Click(View view) {
		showLoading();
		if(!appHelpers.isOnline(this)){
			appHelpers.mess(Main.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
		}else{
			LinearLayout cupon_menu = (LinearLayout) findViewById(R.id.cupons_selector);
			TextView my_cupons_label = (TextView) findViewById(R.id.my_cupons_menu);
			TextView all_cupons_label = (TextView) findViewById(R.id.all_cupons_menu);
			
			cupon_menu.setBackgroundResource(R.drawable.pink_rightwork);
			my_cupons_label.setTextColor(ContextCompat.getColor(Main.this,R.color.paptapGray));
			all_cupons_label.setTextColor(ContextCompat.getColor(Main.this,R.color.white));
			
			workingOnLocal = 0;
			fillCupons();
		}
	}
	
	/**
	 * Reads every tbl_coupons row into a coupon object, column by column. An empty table gives a
	 * one-item list whose record id is "error", the same end marker the list code checks. cou_type
	 * is also parsed as the integer item type, so a non-numeric value throws, and fillCupons
	 * reports that as a communication error.
	 */
	public ArrayList<PTCouponObject> get_coupons_db(){
		ArrayList<PTCouponObject> couponsList = new ArrayList<PTCouponObject>();
		Cursor dt = db.dbGetRows("SELECT * FROM tbl_coupons");
		
		if(dt.getCount() == 0){
			PTCouponObject oneCoupons = new PTCouponObject();
			oneCoupons.setRecordId("error");
			couponsList.add(oneCoupons);
		}else{
			dt.moveToFirst();
			
			do {
				PTCouponObject oneCoupone = new PTCouponObject();
				oneCoupone.setRecordId(dt.getString(dt.getColumnIndex("cou_id")));
				oneCoupone.setBizId(dt.getString(dt.getColumnIndex("cou_biz_id")));
				oneCoupone.setType(dt.getString(dt.getColumnIndex("cou_type")));
				oneCoupone.setNumberOfClaims(dt.getString(dt.getColumnIndex("cou_laimed")));
				oneCoupone.setHeader(dt.getString(dt.getColumnIndex("cou_header")));
				oneCoupone.setCouponImageName(dt.getString(dt.getColumnIndex("cou_image")));
				oneCoupone.setShortDescription(dt.getString(dt.getColumnIndex("cou_description")));
				oneCoupone.setTimeLeft(dt.getString(dt.getColumnIndex("cou_timeLeft")));
				oneCoupone.setHours(dt.getString(dt.getColumnIndex("cou_hours")));
				oneCoupone.setDisclaimer(dt.getString(dt.getColumnIndex("cou_disclaimer")));	
				oneCoupone.setFulldescription(dt.getString(dt.getColumnIndex("cou_fulldescription")));
				oneCoupone.setTermsLink(dt.getString(dt.getColumnIndex("cou_terms")));	
				oneCoupone.setDate(dt.getString(dt.getColumnIndex("cou_enddate")));
				oneCoupone.setIconImageName(dt.getString(dt.getColumnIndex("cou_bizIcon")));
				oneCoupone.setCategoryName(dt.getString(dt.getColumnIndex("cou_cat_name")));
				oneCoupone.setPrice(dt.getString(dt.getColumnIndex("price")));
				oneCoupone.setVat(dt.getString(dt.getColumnIndex("vat")));
				oneCoupone.setItem_id(dt.getString(dt.getColumnIndex("item_id")));
				oneCoupone.setItem_type(Integer.parseInt(dt.getString(dt.getColumnIndex("cou_type"))));
				oneCoupone.setRedeem_code(dt.getString(dt.getColumnIndex("redeem_code")));
				couponsList.add(oneCoupone);
			} while (dt.moveToNext());
		}
		dt.close();
		
		return couponsList;
	}

	/**
	 * Fetches the first feed page with oldestID as the cursor; on this screen it is still the
	 * empty string. oldestID then moves to the page's last record id and message 18 is sent. An
	 * empty page or a failure sends message 0.
	 */
	private void fillFeed() {	
		setHeader(getResources().getString(R.string.menu_label_125));
		
		new Thread(new Runnable() {
			public void run() {
				try {		
					responseFeed = appApi.get_feed("",oldestID,Main.this);
					oldestID = responseFeed.get(responseFeed.size()-1).get("recordID");
					handler.sendEmptyMessage(18);
				} catch (Exception e1) {
					apiError = getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Binds responseFeed to a staggered grid, opens a tapped story in a feed_info screen, and
	 * loads the next page when the last item comes into view. addItems at the end gives the
	 * adapter the record ids of the first page.
	 */
	private void fillFeedDO(){
		mAdapter = new ButtonFeedAdapter(this, responseFeed);
		StaggeredGridView mGridView = (StaggeredGridView) findViewById(R.id.grid_view);
		
		mGridView.setAdapter(mAdapter);		
		mGridView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				Log.i("setOnItemClickListener", responseFeed.get(position).get("headLine"));
				
				ImageView feedImage = (ImageView) view.findViewById(R.id.feedImage);
				
				// A story opens only once its image has loaded. The bitmap is saved to a temp file
				// named feedImage, which fillFeedInfo in the new activity reads back, because the
				// bitmap is not put into the extras.
				if(feedImage.getDrawable() != null) {
					Bitmap bitmap = ((BitmapDrawable)feedImage.getDrawable()).getBitmap();
				
					imageLoader.SaveBitmap(bitmap, "temp", "feedImage");
				
					Intent intent = new Intent(Main.this, Main.class);
					Bundle b = new Bundle();
					b.putString("layout", "feed_info");
					b.putString("bizIcon", responseFeed.get(position).get("bizIcon"));
					b.putString("bizShortName", responseFeed.get(position).get("bizShortName"));
					b.putString("headLine", responseFeed.get(position).get("headLine"));
					b.putString("story_short", responseFeed.get(position).get("story"));
					b.putString("recordID", responseFeed.get(position).get("recordID"));
					b.putString("tap_likes", responseFeed.get(position).get("tap_likes"));
					b.putString("bizID", responseFeed.get(position).get("bizID"));
					b.putString("cat_id", responseFeed.get(position).get("cat_id"));
					
					intent.putExtras(b);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setAction(Intent.ACTION_MAIN);
					startActivity(intent);
				}
			}
		});
		
		mGridView.setOnScrollListener(new OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	        	Log.i("onScrollStateChanged", String.valueOf(scrollState));
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	        		int visibleItemCount, int totalItemCount) {
	        	Log.i("onScroll", String.valueOf(firstVisibleItem));
	            // onScroll fires many times. A load starts only when the last item is visible, the
	            // list length differs from the one that last fired (preLast), and this cursor has
	            // not been asked for yet. With 20 items and 6 visible from index 14, lastItem is
	            // 20 and one request goes out.
	            int lastItem = firstVisibleItem + visibleItemCount;
	            if(lastItem == totalItemCount) {
	                if(preLast != lastItem) {
	                	Log.i("Last", "Last");
	                    preLast = lastItem;
		                if(!lastLoadedFeedID.equals(oldestID)){
		                	load_more_progressBar = (ProgressBar) findViewById(R.id.load_more_progressBar);
							load_more_progressBar.setVisibility(View.VISIBLE);
							
		                	lastLoadedFeedID = oldestID;
		                	new Thread(new Runnable() {
								public void run() {
									try {
										responseFeedNew = appApi.get_feed("",oldestID,Main.this);
										if(responseFeedNew.size() > 0)
											if(!responseFeedNew.get(0).get("recordID").equals("error")){
												handler.sendEmptyMessage(19);
											}else{
												handler.sendEmptyMessage(22);
											}
									} catch (Exception e1) {
										apiError = getResources().getString(R.string.comunication_error);
										handler.sendEmptyMessage(0);
									}
								}
							}).start();
		                	
		                }  	
	                }
	            }
	        }
	    });
		
		addItems(responseFeed);
	}
	
	/**
	 * Appends the page in responseFeedNew to responseFeed and its record ids to the adapter. It
	 * then moves oldestID to the page's last id, which lets the next load-more check pass.
	 */
	private void addNewFeeds(){
		for (int feeds = 0; feeds < responseFeedNew.size(); feeds++) {
			responseFeed.add(responseFeedNew.get(feeds));			
			mAdapter.add(responseFeedNew.get(feeds).get("recordID"));
		}
		oldestID = responseFeedNew.get(responseFeedNew.size() - 1).get("recordID");
		load_more_progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Gives the adapter every record id in pData and sets oldestID to the last one; an empty pData
	 * throws on that last line.
	 */
	private void addItems(LinkedList<HashMap<String, String>> pData) {
		for (int feeds = 0; feeds < pData.size(); feeds++) {
			mAdapter.add(pData.get(feeds).get("recordID"));
		}
		oldestID = pData.get(pData.size() - 1).get("recordID");
	}
	
	/**
	 * Builds the story screen from the extras set by fillFeedDO. It shows the saved feedImage file
	 * as a parallax header, the business icon and name, and a one-row FeedInfoAdapter with the
	 * story fields. onWindowFocusChanged completes the parallax setup once the window has focus.
	 */
	private void fillFeedInfo(){
		hideLoading();
				
		
		mListView = (ParallaxScollListView) findViewById(R.id.layout_listview);
		View header = LayoutInflater.from(this).inflate(R.layout.feed_info_header, null);
		
		final ImageView mImageView = (ImageView) header.findViewById(R.id.layout_header_image);
		
		try {
			Bitmap bitmap = imageLoader.getBitmapFromFolder("feedImage", "temp", 160,160);
			mImageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	
		appImage = (ImageView) header.findViewById(R.id.bizinfoIcon);
		appImage.setTag(appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", Main.this),bParams.getString("bizIcon")),bParams.getString("bizIcon")));
		try {
			imageLoader.DisplayLiveImage(appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", Main.this),bParams.getString("bizIcon")),bParams.getString("bizIcon")),Main.this, appImage,80, 80);
		} catch (Exception e) {
			if(e.getMessage() != null)
				Log.e("error", e.getMessage());
		}
		
		final TextView mAppName = (TextView) header.findViewById(R.id.bizinfoAppName);
		mAppName.setText(bParams.getString("bizShortName").replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
		mAppName.setTypeface(paptapFontBold);
		
		final LinearLayout layoutShade = (LinearLayout) header.findViewById(R.id.layoutShade);
		
		mListView.setParallaxImageView(mImageView);
		mListView.setParallaxIconView(appImage,mAppName,layoutShade);
		mListView.addHeaderView(header);
		
		LinkedList<HashMap<String, String>> feadInfoRecord = new  LinkedList<HashMap<String, String>>();
		HashMap<String, String> oneVal = new HashMap<String, String>();
		oneVal.put("headLine", bParams.getString("headLine"));
		oneVal.put("story_short", bParams.getString("story_short"));
		oneVal.put("recordID", bParams.getString("recordID"));
		oneVal.put("tap_likes", bParams.getString("tap_likes"));
		oneVal.put("bizID", bParams.getString("bizID"));
		feadInfoRecord.add(oneVal);
		
		FeedInfoAdapter infoAdapter = new FeedInfoAdapter(this,feadInfoRecord);
		mListView.setAdapter(infoAdapter);
	}
	
	/**
	 * Needs both location permissions first. Without them it asks for them, and
	 * onRequestPermissionsResult calls it again once they are granted. With them it loads the
	 * category list on a worker thread and sends message 16.
	 */
	private void fillNearMe() {
		setHeader(getResources().getString(R.string.menu_label_126));
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION},MY_PERMISSIONS_ACCESS_LOCATION);
		}else{
			new Thread(new Runnable() {
				public void run() {
					try {		
						responseCategory = appApi.get_category(Main.this);
						handler.sendEmptyMessage(16);
					} catch (Exception e1) {
						apiError = getResources().getString(R.string.comunication_error);
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	/**
	 * Builds the category strip above the map, then loads markers for all categories ("0"). Each
	 * category chip clears the map, hides the business panel and reloads markers for its id; the
	 * all chip does the same with "0". The map is looked up inside the category loop, so an empty
	 * category list leaves it unset.
	 */
	private void fillNearMeDO() {
		//CATEGORY AREA
		ViewGroup featuredFavLayout = (ViewGroup) findViewById(R.id.categoryLayout);

		TextView textAll = (TextView) findViewById(R.id.textAll);
		textAll.setTypeface(paptapFont);
		textAll.setText(getResources().getString(R.string.menu_label_140));
		final LinearLayout allLayout = (LinearLayout) findViewById(R.id.LinearLayout03);
		allLayout.setOnClickListener(new OnClickListener(){public void onClick(View v){
			findViewById(R.id.btnAll).setBackgroundResource(R.drawable.nearme_unmark);
			if(appHelpers.isAmazon())
				amMap.clear();
			else
				mapView.clear();
				
			showLoading();
			findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
			nearmeGetMarkers("0");
		}});
		
		for (int i = 0; i < responseCategory.size(); i++) {
			try {
				View itemView = getLayoutInflater().inflate(R.layout.nearme_category_item, null);

				//CATEGORY LAYOUT
				TextView textCategory = (TextView) itemView.findViewById(R.id.textCategory);
				textCategory.setTypeface(paptapFont);
				textCategory.setText(responseCategory.get(i).get("cat_name"));

				ImageView btnCategory = (ImageView) itemView.findViewById(R.id.btnCategory);
				String bgImageName = String.format("near_me_%s.png", responseCategory.get(i).get("cat_id"));
				String bgURL = String.format("%s/graphics/category_market/%s", appHelpers.getSession("paptapUrl", Main.this),bgImageName);
				btnCategory.setTag(bgURL);
				try {
					imageLoader.DisplayAssetImage(bgURL,String.format("%s%s", ASSET_GRAPHICS_PATH, bgImageName),Main.this, btnCategory, 50, 50);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				// The Amazon map is taken straight from its fragment. The Google map arrives
				// through getMapAsync, which calls onMapReady later.
				if(appHelpers.isAmazon()){
					mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
					amMap = mMapFragment.getMap();
					
					amMap.setOnMapClickListener(new AmazonMap.OnMapClickListener() {
						@Override
						public void onMapClick(LatLng arg0) {
							findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
						}
					});
					
				}else{
					SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
	                mapFragment.getMapAsync(this);
				}
	           
				itemView.setTag(responseCategory.get(i).get("cat_id"));
				itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final String categoryId = v.getTag().toString();
						//CHANGE CURRENT CATEGORY MARK
						findViewById(R.id.btnAll).setBackgroundResource(R.drawable.nearme_mark);
						//SET DEFULT STATE
						findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
						
						if(appHelpers.isAmazon())
							amMap.clear();
						else
							mapView.clear();
							
						showLoading();
						nearmeGetMarkers(categoryId);
					}
				});

				featuredFavLayout.addView(itemView);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	
		nearmeGetMarkers("0");
	}
	
	/**
	 * Reads the saved radius and unit from the single tbl_settings row, then asks get_near_me for
	 * businesses of this category within that radius and sends message 17. A distance type of "1"
	 * switches unit to "mile" and distanceFactor to 1.6. Any failure sends message 0.
	 */
	private void nearmeGetMarkers(final String category){
		new Thread(new Runnable() {
			public void run() {
				try {
					Cursor dt = db.dbGetRows("select * from tbl_settings");
					distance = dt.getString(dt.getColumnIndex("USR_DISTANCE"));
					
					if(dt.getString(dt.getColumnIndex("USR_DISTANCE_TYPE")).equals("1")){
						unit = "mile";
						distanceFactor = 1.6;
					}			
					dt.close();
					
					responseNearMe = appApi.get_near_me(category,distance,unit,Main.this);
					handler.sendEmptyMessage(17);
				} catch (Exception e2) {
					apiError = getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Puts one marker per result on whichever map is present and records each marker's list index
	 * in markersAndObjects. It then centres on the user at zoom 12 and draws the search circle.
	 * Google markers are added only if onMapReady has already set mapView. A first result with
	 * biz_id "error" means nothing was found, so no markers are placed and a toast shows at the
	 * end.
	 */
	private void nearmeGetMarkersDO(){
		markersAndObjects = new HashMap<String, String>();
		if(!responseNearMe.get(0).get("biz_id").equals("error"))
		for (int i = 0; i < responseNearMe.size(); i++) {
			try {
				Bitmap bizIcon;
				MarkerOptions mo;
				String bizID = responseNearMe.get(i).get("biz_id");
				double latitude,longtitude;
				
				if(mapView != null){
					latitude = Double.parseDouble(responseNearMe.get(i).get("lati"));
					longtitude = Double.parseDouble(responseNearMe.get(i).get("long"));
					
					com.google.android.gms.maps.model.LatLng bizlocation = new com.google.android.gms.maps.model.LatLng(latitude, longtitude);
					// The marker icon comes from the category's asset image; when that image is
					// missing the map's default marker is used.
					bizIcon = imageLoader.getBitmapFromAsset(this, String.format("graphics/category/near_me_%s.png", responseNearMe.get(i).get("cat_id")));
					if(bizIcon != null){
					mo = new MarkerOptions().position(bizlocation)
							.title(responseNearMe.get(i).get("biz_short_name"))
							.icon(BitmapDescriptorFactory.fromBitmap(bizIcon))
					.snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
					}else{
						mo = new MarkerOptions().position(bizlocation)
						          .title(responseNearMe.get(i).get("biz_short_name"))
						          .snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
					}
				    
					// Both marker listeners look up the tapped marker's list index and open the
					// business panel. Returning false keeps the map's default marker handling,
					// which shows the info window.
					mapView.setOnMarkerClickListener(new OnMarkerClickListener() {
        				@Override
        				public boolean onMarkerClick(Marker myMarker) {
        						String index = markersAndObjects.get(myMarker.getId());
        					    ShowBizInfo(Integer.parseInt(index));
        					return false;
        				}
        			});
					
					Marker markerThis = mapView.addMarker(mo);
	                String markerID = markerThis.getId();
	                markersAndObjects.put(markerID, String.valueOf(i));	                
				}
				
				if(mMapFragment != null){
					
					latitude = Double.parseDouble(responseNearMe.get(i).get("lati"));
					longtitude = Double.parseDouble(responseNearMe.get(i).get("long"));
		        	
		        	LatLng bizlocation = new LatLng(latitude, longtitude);
		        	bizIcon = imageLoader.getBitmapFromAsset(this, String.format("graphics/category/near_me_%s.png", responseNearMe.get(i).get("cat_id")));
		            com.amazon.geo.mapsv2.model.MarkerOptions mop;
		            
		            if(bizIcon != null){
		            	mop = new com.amazon.geo.mapsv2.model.MarkerOptions().position(bizlocation)
		            			.title(responseNearMe.get(i).get("biz_short_name"))
		            			.icon(com.amazon.geo.mapsv2.model.BitmapDescriptorFactory.fromBitmap(bizIcon))
			            			.snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
		            }else{
		            	mop = new com.amazon.geo.mapsv2.model.MarkerOptions().position(bizlocation)
		           		          .title(responseNearMe.get(i).get("biz_short_name"))
		           		          .snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
		            }
		            
		            amMap.setOnMarkerClickListener(new AmazonMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(com.amazon.geo.mapsv2.model.Marker myMarker) {
							String index =  markersAndObjects.get(myMarker.getId());
	                   			ShowBizInfo(Integer.parseInt(index));
							return false;
						}
					});
		            
		            com.amazon.geo.mapsv2.model.Marker markerThiss = amMap.addMarker(mop);
		            String markerID = markerThiss.getId();
		            markersAndObjects.put(markerID, String.valueOf(i));
				}
				
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
		if(mapView != null){
			if (ActivityCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				
				// My-location is turned on only when both permissions are held.
				mapView.setMyLocationEnabled(true);	    			
	    	}
			
			com.google.android.gms.maps.model.LatLng myLocation = new com.google.android.gms.maps.model.LatLng(userData.latitude, userData.longitude);			
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocation, 12);
			mapView.animateCamera(cameraUpdate);
			
			// The circle radius in metres is distance × 1000 × distanceFactor, so 10 in miles
			// gives 16000 and 10 in kilometres gives 10000. The Amazon map below uses the same
			// rule.
			appHelpers.drawCircle(this, mapView, myLocation, (Integer.parseInt(distance)*1000)*distanceFactor);
			mapView.setInfoWindowAdapter(new CustomMapInfo(getLayoutInflater(), responseNearMe,markersAndObjects,Main.this));
		}
		
		if(mMapFragment != null){			
	    	
	    	amMap.setMyLocationEnabled(true);	
			
			LatLng myLocation =  new LatLng(userData.latitude, userData.longitude);
			com.amazon.geo.mapsv2.CameraUpdate update = com.amazon.geo.mapsv2.CameraUpdateFactory.newLatLngZoom(myLocation, 12);
			amMap.animateCamera(update);
			appHelpers.drawCircle(this, amMap, myLocation, (Integer.parseInt(distance)*1000)*distanceFactor);
			amMap.setInfoWindowAdapter(new CustomMapInfoAmazon(getLayoutInflater(), responseNearMe,markersAndObjects,Main.this));
		}
						   
		if(responseNearMe.get(0).get("biz_id").equals("error"))
			appHelpers.mess(this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_192),"error");
	}
	
	/**
	 * Shows the sliding business panel for responseNearMe at position: icon, name, category,
	 * straight-line distance and action buttons. Each button keeps the index in its tag and reads
	 * it back when clicked.
	 */
	private void ShowBizInfo(final int position){
		final myHorizontalScrollView infoLayout = (myHorizontalScrollView) findViewById(R.id.bizinfoScroll);
		infoLayout.setVisibility(View.VISIBLE);
		infoLayout.scrollTo(0, 0);
		
		ImageView imgGrid = (ImageView) findViewById(R.id.imgGridInflater);
		String fullURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", Main.this),responseNearMe.get(position).get("biz_icon")),responseNearMe.get(position).get("biz_icon"));
		imgGrid.setTag(fullURL);
		
		try {
			imageLoader.DisplayLiveImage(fullURL,Main.this, imgGrid,50, 50);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TextView txtGrid = (TextView) findViewById(R.id.griditemtext);
		TextView txtCatName = (TextView) findViewById(R.id.griditemsubtext);
		TextView griditemDistance = (TextView) findViewById(R.id.griditemDistance);
		final TextView infoBut = (TextView) findViewById(R.id.infoBut);
		final TextView goBut = (TextView) findViewById(R.id.goBut);
		final TextView emailBut = (TextView) findViewById(R.id.emailBut);
		final TextView callBut = (TextView) findViewById(R.id.callBut);
		final TextView smsBut = (TextView) findViewById(R.id.smsBut);
		
		txtGrid.setText(responseNearMe.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
		txtGrid.setTypeface(paptapFont);
		
		txtCatName.setText(responseNearMe.get(position).get("cat_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
		txtCatName.setTypeface(paptapFont);
		
		float[] results = new float[1];
		// distanceBetween writes metres into results[0], which is rounded and shown with an m
		// suffix, so 1234.6 becomes 1235m.
		Location.distanceBetween(userData.latitude, userData.longitude,Double.parseDouble(responseNearMe.get(position).get("lati")), Double.parseDouble(responseNearMe.get(position).get("long")),results);
		if (results.length > 0) {
			griditemDistance.setText(String.format("%sm", Math.round(results[0])));
		}
		
		griditemDistance.setTypeface(paptapFont);
		
		//BUTTONS
		infoBut.setText(getResources().getString(R.string.menu_label_182).replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
		infoBut.setTypeface(paptapFont);
		
		goBut.setText(getResources().getString(R.string.menu_label_183).replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
		goBut.setTypeface(paptapFont);
		
		emailBut.setText(getResources().getString(R.string.menu_label_37).replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
		emailBut.setTypeface(paptapFont);
		
		callBut.setText(getResources().getString(R.string.menu_label_184).replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
		callBut.setTypeface(paptapFont);
		
		smsBut.setText(getResources().getString(R.string.menu_label_185).replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
		smsBut.setTypeface(paptapFont);
		
		infoBut.setTag(position);
		infoBut.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				int position = (Integer) v.getTag();
				
				Intent intent = new Intent(Main.this, Main.class);
				Bundle b = new Bundle();
				b.putString("layout", "bizinfo");
				
					b.putString("icon", responseNearMe.get(position).get("biz_icon").trim());
					b.putString("bizname", responseNearMe.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
					b.putString("catname", responseNearMe.get(position).get("cat_name").trim());
					b.putString("description", responseNearMe.get(position).get("description").trim());
					b.putString("biz_modules", responseNearMe.get(position).get("biz_modules").trim());
					b.putString("biz_id", responseNearMe.get(position).get("biz_id").trim());
					b.putString("biz_first_id", responseNearMe.get(position).get("biz_first_id").trim());
					b.putString("biz_num_mod", responseNearMe.get(position).get("biz_num_mod").trim());
					b.putString("ms_view_type", responseNearMe.get(position).get("ms_view_type").trim());
					b.putString("biz_icon", responseNearMe.get(position).get("biz_icon").trim());
					b.putString("rating", responseNearMe.get(position).get("rating").trim());
					b.putString("biz_layout", responseNearMe.get(position).get("biz_layout").trim());
				
				intent.putExtras(b);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setAction(Intent.ACTION_MAIN);
				startActivity(intent);
			}
		});
		
		if(!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("lati")) && (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("long")))){
			goBut.setVisibility(View.VISIBLE);
			
			goBut.setTag(position);
			goBut.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					int position = (Integer) v.getTag();				
					// A geo:lat,long URI hands the location to whatever map app can view it.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:%s,%s", responseNearMe.get(position).get("lati").trim(),responseNearMe.get(position).get("long").trim())));
					startActivity(intent);
				}
			});
		}
		
		if(!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("email"))){
			emailBut.setVisibility(View.VISIBLE);

			emailBut.setTag(position);
			emailBut.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					int position = (Integer) v.getTag();
										
					try {
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						String[] aEmailList = { responseNearMe.get(position).get("email") };

						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
						startActivity(emailIntent);
					} catch (ActivityNotFoundException e) {
						// When no app can handle the intent, a toast shows instead; the call and
						// sms buttons do the same.
						appHelpers.mess(Main.this,(ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id),v.getResources().getString(R.string.menu_label_30),"error");
					}
				}
			});
		}else
			emailBut.setVisibility(View.GONE);
		
		if(!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("call"))){
			callBut.setVisibility(View.VISIBLE);
			
			callBut.setTag(position);
			callBut.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					int position = (Integer) v.getTag();
					try {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setData(Uri.parse(String.format("tel:%s", responseNearMe.get(position).get("call"))));
						startActivity(sendIntent);
			    		activitySwitchFlag = true;
		    		} catch (ActivityNotFoundException e) {
		    			appHelpers.mess(Main.this,(ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id),v.getResources().getString(R.string.menu_label_39),"error");
		    		}
				}
			});
		}else
			callBut.setVisibility(View.GONE);
		
		if(!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("sms"))){
			smsBut.setVisibility(View.VISIBLE);

			smsBut.setTag(position);
			smsBut.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					int position = (Integer) v.getTag();
					try {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setData(Uri.parse(String.format("sms:%s", responseNearMe.get(position).get("sms"))));
						startActivity(sendIntent);
			    		activitySwitchFlag = true;
		    		} catch (ActivityNotFoundException e) {
		    			appHelpers.mess(Main.this,(ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id),v.getResources().getString(R.string.menu_label_29),"error");
		    		}
				}
			});
		}else
			smsBut.setVisibility(View.GONE);
	}

	/**
	 * Fetches the themes after lastID on a worker thread and keeps the last record id in
	 * lastThemeID for the next call. It then sends message 4, which only hides the loading view.
	 */
	private void loadTheme(final String lastID){
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.w("theme last id", lastID);
					responseThemes = appApi.get_style(Main.this, lastID);					
					lastThemeID = responseThemes.get(responseThemes.size() - 1).get("recordID");
					handler.sendEmptyMessage(4);
				} catch (Exception e1) {
					apiError = getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Offline, the about text is read from the cached label_<lang> column of the tbl_labels row
	 * with id 6 and type 2, and shown at once. Online it is fetched for the session language and
	 * shown through message 7.
	 */
	private void fillAboutUs() {
		setHeader(getResources().getString(R.string.menu_label_4));
		showBackButton();
		if(!appHelpers.isOnline(this)){
			responseAbout = db.dbGetString(String.format("select label_%s from tbl_labels where id=6 and type=2",appHelpers.getSession("lang", Main.this)));
			fillAboutUsDo();
		}else{
			new Thread(new Runnable() {
				public void run() {
					try {
						responseAbout = appApi.getAbout(appHelpers.getSession("lang", Main.this), Main.this);
						handler.sendEmptyMessage(7);
					} catch (Exception e1) {
						apiError = getResources().getString(R.string.comunication_error);
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	/**
	 * Writes non-empty text back to the same cached label, so the offline path can find it. It
	 * then appends the app's versionName and shows the HTML in the WebView. If the package lookup
	 * fails, the version is left empty.
	 */
	private void fillAboutUsDo() {
		if(!responseAbout.equals(""))
			db.dbExecuteSQL(String.format("update tbl_labels set label_%s = '%s' where id=6 and type=2",appHelpers.getSession("lang", Main.this),responseAbout.replace("'", "''")));

		String appVersion = "";
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The version line follows two breaks, and four more breaks end the text.
		responseAbout = String.format("%s<br><br>%s: %s<br><br><br><br>",responseAbout, getResources().getString(R.string.menu_label_56),appVersion);
		
		webView = (WebView) findViewById(R.id.aboutPapTapWV);

		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);

		webView.loadDataWithBaseURL(null, responseAbout.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""),"text/html", "UTF-8", null);
		webView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Opens the blog page of the configured domain in a WebView with JavaScript and zoom turned
	 * on, starting at 50 percent scale.
	 */
	private void fillBlog() {
		setHeader(getResources().getString(R.string.menu_label_143));
		webView = (WebView) findViewById(R.id.aboutPapTapWV);

		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(String.format("http://%s/blog/?market=1",getString(R.string.paptap_domain)));
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setInitialScale(50);
		// Links on the configured domain keep loading in this WebView; any other host, or none (mail
		// and phone links), goes to an external viewer with ACTION_VIEW. Returning true in both
		// cases stops the WebView from loading the URL itself.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String host = Uri.parse(url).getHost();
				if (host != null && host.toLowerCase().contains(getString(R.string.paptap_domain))) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(intent);
				}
				return true;
			}
		});
		showBackButton();
		hideLoading();
	}

	/**
	 * Builds the settings form from the single tbl_settings row: country, state and language
	 * spinners that each start with a placeholder row, a distance type toggle, a radius bar and a
	 * save button. The state row shows only for country id "1". Saving checks the choices, writes
	 * them to tbl_settings and the session on a worker thread, and ends with message 12.
	 */
	private void fillSettings() {
		setHeader(getResources().getString(R.string.menu_label_5));
		showBackButton();
		hideLoading();

		Cursor dt = db.dbGetRows("SELECT * FROM tbl_settings");
		String dbCountryID = dt.getString(dt
				.getColumnIndex("USR_COUNTRY_ID")), dbLanguage = dt
				.getString(dt.getColumnIndex("USR_DEFAULT_LNG"));
		distance_type = dt.getString(dt.getColumnIndex("USR_DISTANCE_TYPE"));
		int distance = dt.getInt(dt.getColumnIndex("USR_DISTANCE"));
		if (dbCountryID.equals("1")
				&& (dt.getString(dt.getColumnIndex("USR_STATE_ID")) != null)
				&& !(dt.getString(dt.getColumnIndex("USR_STATE_ID")).equals("")))
			dbStateID = dt.getString(dt.getColumnIndex("USR_STATE_ID"));
		
		//COUNTRY SPINNER
		TextView labelCountry = (TextView) findViewById(R.id.labelCountry);
		labelCountry.setText(getResources().getString(R.string.menu_label_12));
		labelCountry.setTypeface(paptapFontBold);
		
		tbCountry = (Spinner) findViewById(R.id.tbCountry);
		countryResult = new JSONArray();
		org.json.JSONObject countryObj = new org.json.JSONObject();
		try {
			countryObj.put("country_id", "0");
			countryObj.put("country_name",getResources().getString(R.string.menu_label_107));
			countryResult.put(countryObj);
			// Countries load sorted by name, leaving out id 244. An empty result or an error
			// leaves only the placeholder and logs the error.
			dt = db.dbGetRows("SELECT country_id ,country_name FROM Country where country_id<>244 order by country_name");
			dt.moveToFirst();
			do {
				org.json.JSONObject countryObj1 = new org.json.JSONObject();
				countryObj1.put("country_id",dt.getString(dt.getColumnIndex("country_id")));
				countryObj1.put("country_name",dt.getString(dt.getColumnIndex("country_name")));
				countryResult.put(countryObj1);
			} while (dt.moveToNext());
		} catch (Exception e1) {
			Log.e("error", e1.getMessage());
		}

		CustomSpinnerAdapter adapterCountry = new CustomSpinnerAdapter(this,
				countryResult, "country_id", "country_name");
		tbCountry.setAdapter(adapterCountry);

		tbCountry.setOnTouchListener(new OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
				return false;
			}
		});
		
		tbCountry.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.w("selected ID", view.getTag().toString());
				try {
					// On the first real choice the placeholder row "0" is removed and the adapter
					// rebuilt, and the selection moves up one to stay on the same item: choosing
					// index 3 reselects index 2. Once the placeholder is gone this branch never
					// runs again.
					if (!view.getTag().toString().equals("0")
							&& countryResult.getJSONObject(0)
									.getString("country_id").equals("0")) {
						countryResult = appHelpers.RemoveJSONArray(
								countryResult, 0);
						int pos = tbCountry.getSelectedItemPosition() - 1;

						CustomSpinnerAdapter adapterCountry = new CustomSpinnerAdapter(
								Main.this, countryResult, "country_id",
								"country_name");
						tbCountry.setAdapter(adapterCountry);
						tbCountry.setSelection(pos);
					}

					LinearLayout layoutState = (LinearLayout) findViewById(R.id.layoutState);
					// Only country id "1" shows the state row. Any other country hides it, but the
					// state choice is still saved.
					if (view.getTag().toString().equals("1"))
						layoutState.setVisibility(View.VISIBLE);
					else
						layoutState.setVisibility(View.GONE);
				} catch (JSONException e) {
					Log.e("error", e.getMessage());
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// cbPosition finds the index of the saved id in the list. Setting the selection fires the
		// listener above, which may remove the placeholder.
		int spinnerPosition = appHelpers.cbPosition(countryResult, dbCountryID, "country_id");
		tbCountry.setSelection(spinnerPosition);

		//STATE SPINNER
		TextView labelState = (TextView) findViewById(R.id.labelState);
		labelState.setText(getResources().getString(R.string.menu_label_13));
		labelState.setTypeface(paptapFontBold);
		
		tbState = (Spinner) findViewById(R.id.tbState);
		stateResult = new JSONArray();
		org.json.JSONObject StateObj = new org.json.JSONObject();
		try {
			StateObj.put("state_id", "0");
			StateObj.put("state_name", getResources().getString(R.string.menu_label_107));
			stateResult.put(StateObj);
			dt = db.dbGetRows("SELECT state_id ,state_name FROM state order by state_name");
			dt.moveToFirst();
			do {
				org.json.JSONObject StateObj1 = new org.json.JSONObject();
				StateObj1.put("state_id", dt.getString(dt.getColumnIndex("state_id")));
				StateObj1.put("state_name", dt.getString(dt.getColumnIndex("state_name")));
				stateResult.put(StateObj1);
			} while (dt.moveToNext());
		} catch (Exception e1) {
			Log.e("error", e1.getMessage());
		}

		CustomSpinnerAdapter adapterState = new CustomSpinnerAdapter(this,
				stateResult, "state_id", "state_name");
		tbState.setAdapter(adapterState);
		
		tbState.setOnTouchListener(new OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
				return false;
			}
		});

		tbState.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.w("selected ID", view.getTag().toString());
				try {
					// Same placeholder removal as the country spinner; the language spinner below
					// repeats it too.
					if (!view.getTag().toString().equals("0")
							&& stateResult.getJSONObject(0)
									.getString("state_id").equals("0")) {
						stateResult = appHelpers.RemoveJSONArray(
								stateResult, 0);
						int pos = tbState.getSelectedItemPosition() - 1;

						CustomSpinnerAdapter adapterState = new CustomSpinnerAdapter(
								Main.this, stateResult, "state_id",
								"state_name");
						tbState.setAdapter(adapterState);
						tbState.setSelection(pos);
					}

				} catch (JSONException e) {
					Log.e("error", e.getMessage());
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinnerPosition = appHelpers.cbPosition(stateResult, dbStateID, "state_id");
		tbState.setSelection(spinnerPosition);

		//LANGUAGE SPINNER
		TextView labelLanguage = (TextView) findViewById(R.id.labelLanguage);
		labelLanguage.setText(getResources().getString(R.string.menu_label_14));
		labelLanguage.setTypeface(paptapFontBold);
		
		tbLanguage = (Spinner) findViewById(R.id.tbLanguage);
		languageResult = new JSONArray();
		org.json.JSONObject languageObj = new org.json.JSONObject();
		try {
			languageObj.put("LNG_ID", "0");
			languageObj.put("LNG_NAME",getResources().getString(R.string.menu_label_107));
			languageResult.put(languageObj);
			dt = db.dbGetRows("SELECT LNG_ID ,LNG_NAME FROM tbl_languges order by LNG_NAME");
			dt.moveToFirst();
			do {
				org.json.JSONObject languageObj1 = new org.json.JSONObject();
				languageObj1.put("LNG_ID",dt.getString(dt.getColumnIndex("LNG_ID")));
				languageObj1.put("LNG_NAME",dt.getString(dt.getColumnIndex("LNG_NAME")));
				languageResult.put(languageObj1);
			} while (dt.moveToNext());
		} catch (Exception e1) {
			Log.e("error", e1.getMessage());
		}

		CustomSpinnerAdapter adapterLanguage = new CustomSpinnerAdapter(this,languageResult, "LNG_ID", "LNG_NAME");
		tbLanguage.setAdapter(adapterLanguage);
		
		tbLanguage.setOnTouchListener(new OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
				return false;
			}
		});
		
		tbLanguage.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (!view.getTag().toString().equals("0")
							&& languageResult.getJSONObject(0).getString("LNG_ID").equals("0")) {
						
						languageResult = appHelpers.RemoveJSONArray(languageResult, 0);
						int pos = tbLanguage.getSelectedItemPosition() - 1;

						CustomSpinnerAdapter adapterLanguage = new CustomSpinnerAdapter(
								Main.this, languageResult, "LNG_ID", "LNG_NAME");
						tbLanguage.setAdapter(adapterLanguage);
						tbLanguage.setSelection(pos);
					}
				} catch (JSONException e) {
					Log.e("error", e.getMessage());
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spinnerPosition = appHelpers.cbPosition(languageResult, dbLanguage,"LNG_ID");
		tbLanguage.setSelection(spinnerPosition);
		
		//DISTANCE TYPE SELECTOR
		TextView labelDistanceType = (TextView) findViewById(R.id.labelDistanceType);
		labelDistanceType.setText(getResources().getString(R.string.menu_label_178));
		labelDistanceType.setTypeface(paptapFontBold);
		
		btnKM = (Button)findViewById(R.id.btnKM); 
		btnKM.setText(getResources().getString(R.string.menu_label_179));
		btnKM.setTypeface(paptapFontBold);

		btnMiles = (Button)findViewById(R.id.btnMiles); 
		btnMiles.setText(getResources().getString(R.string.menu_label_180));
		btnMiles.setTypeface(paptapFontBold);
		
		btnKM.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				setKM();
			}
		});
		
		btnMiles.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				setMILES();
			}
		});
		
		// Any distance type other than "0" shows as miles.
		if(distance_type.equals("0"))
			setKM();
		else
			setMILES();
		
		//DISTANCE
		distanceText = (TextView) findViewById(R.id.distanceText);
		distanceText.setText(Integer.toString(distance));
		distanceText.setTypeface(paptapFont);
		
		final SeekBar bar = (SeekBar) findViewById(R.id.distanceBar);
		bar.setMax(100);
		bar.setProgress(distance);

		bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seek) {}

			@Override
			public void onStartTrackingTouch(SeekBar seek) {}

			@Override
			public void onProgressChanged(SeekBar seek, int progress,boolean fromUser) {
				int myProgres = progress;
				// The bar can go down to 0, so a value below 1 is pushed back to 1. The label thus
				// shows 1 to 100, and that progress is the value saved.
				if (progress < 1) {
					myProgres = 1;
					bar.setProgress(myProgres);
				}
				distanceText.setText(Integer.toString(myProgres));
			}
		});

		//SAVE BUTTON
		TextView btn_endStep = (TextView) findViewById(R.id.btn_endStep);
		btn_endStep.setText(getResources().getString(R.string.menu_label_177).replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
		btn_endStep.setTypeface(paptapFont);
		
		btn_endStep.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// Checks run in order: a country must be picked, then a state when the country
					// is "1", then a language. The first check that fails shows its toast, and
					// nothing is saved.
					if (((org.json.JSONObject) tbCountry.getSelectedItem()).getString("country_id").equals("0")) {
						appHelpers.mess(Main.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_101),"error");
					} else if (((org.json.JSONObject) tbCountry.getSelectedItem()).getString("country_id").equals("1")&& ((org.json.JSONObject) tbState.getSelectedItem()).getString("state_id").equals("0")) {
						appHelpers.mess(Main.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_18),"error");
					} else if (((org.json.JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID").equals("0")) {
						appHelpers.mess(Main.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_176),"error");
					} else {
						showLoading();
						new Thread(new Runnable() { 
							public void run() {
								try {
									
									// Every value goes through sqlLiteral, so the ids and the
									// distance are written as quoted literals. The update has no
									// WHERE clause, matching the single-row use of tbl_settings
									// elsewhere.
									String updateSQL = String.format("update tbl_settings set USR_COUNTRY_ID=%s,USR_STATE_ID=%s,USR_DEFAULT_LNG=%s,USR_DISTANCE_TYPE=%s,USR_DISTANCE=%s"
											,sqlLiteral(((org.json.JSONObject) tbCountry.getSelectedItem()).getString("country_id"))
											,sqlLiteral(((org.json.JSONObject) tbState.getSelectedItem()).getString("state_id"))
											,sqlLiteral(((org.json.JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID"))
											,sqlLiteral(distance_type)
											,sqlLiteral(bar.getProgress()));
									db.dbExecuteSQL(updateSQL);
									
									// After the write, user data is reloaded and the chosen
									// language's prefix and direction are looked up. They go into
									// the session with country and state; appDir is stored once as
									// read and then again lowercased.
									userData.fillUserData(Main.this);
									
									Cursor dt = db.dbGetRows(String.format("select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID=%s",
											sqlLiteral(((org.json.JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID"))));
									
									LangCode = dt.getString(dt.getColumnIndex("LNG_PREFIX")); 
									appDir = dt.getString(dt.getColumnIndex("LNG_DIRECT"));
									appHelpers.setSession("appDir", appDir, Main.this);
									
									appHelpers.setSession("country",((org.json.JSONObject) tbCountry.getSelectedItem()).getString("country_id"), Main.this);
									appHelpers.setSession("state",((org.json.JSONObject) tbState.getSelectedItem()).getString("state_id"), Main.this);
									appHelpers.setSession("lang", LangCode, Main.this);
									appHelpers.setSession("appDir", appDir.toLowerCase(), Main.this);
									
									handler.sendEmptyMessage(12);
								} catch (Exception e4) {
									apiError = getResources().getString(R.string.comunication_error);
									handler.sendEmptyMessage(0);
								}
							}
						}).start();
					}
				} catch (JSONException e) {
					hideLoading();
					Log.e("error", e.getMessage());
				}
			}
		});
	}
	
	/**
	 * setKM and setMILES highlight one button and store distance_type "0" or "1", which the save
	 * writes and nearmeGetMarkers reads.
	 */
	private void setKM(){
		btnKM.setBackgroundResource(R.color.paptapPink);
		btnKM.setTextColor(ContextCompat.getColor(Main.this,R.color.white));
		
		btnMiles.setBackgroundResource(R.color.white);
		btnMiles.setTextColor(ContextCompat.getColor(Main.this,R.color.paptapPink));
		
		distance_type = "0";
	}
	
	private void setMILES(){
		btnKM.setBackgroundResource(R.color.white);
		btnKM.setTextColor( ContextCompat.getColor(Main.this,R.color.paptapPink));
		
		btnMiles.setBackgroundResource(R.color.paptapPink);
		btnMiles.setTextColor(ContextCompat.getColor(Main.this,R.color.white));
		
		distance_type = "1";
	}
	
	/**
	 * Loads the category list into responseCategory and shows it through message 8.
	 */
	private void fillCategoryScreen() {
		setHeader(getResources().getString(R.string.menu_label_141));
		showBackButton();
		
		new Thread(new Runnable() {
			public void run() {
				try {		
					responseCategory = appApi.get_category(Main.this);
					handler.sendEmptyMessage(8);
				} catch (Exception e1) {
					apiError = getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Wraps the adapter so each row swings in from the bottom, with an 80 ms animation per row.
	 */
	private void fillCategoryScreenDO() {
		ListView CategorylistView = (ListView) findViewById(R.id.category_list);
		ButtonCategoryAdapter categoryAdapter = new ButtonCategoryAdapter(this,responseCategory);
		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(categoryAdapter);
		animationAdapter.setAbsListView(CategorylistView);
		if (animationAdapter.getViewAnimator() != null) {
			animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
		}
		CategorylistView.setAdapter(animationAdapter);
	}
	
	/**
	 * Shows the chosen category's name and its c<id>_back.png image, passing both the server URL
	 * and the asset path to the loader. It then loads the subcategories for message 9.
	 */
	private void fillSubCategoryScreen() {
		setHeader(getResources().getString(R.string.menu_label_181));
		showBackButton();
		
		TextView txtCategory = (TextView) findViewById(R.id.categoryName);
		txtCategory.setText(catName);
		txtCategory.setTypeface(paptapFont);
		
		ImageView imgCategory = (ImageView) findViewById(R.id.categoryImage);
		String bgURL = String.format("%s/graphics/category_market/c%s_back.png", appHelpers.getSession("paptapUrl", Main.this),catid);
		imgCategory.setTag(bgURL);
		try {
			imageLoader.DisplayAssetImage(bgURL,String.format("%sc%s_back.png", ASSET_GRAPHICS_PATH, catid),Main.this, imgCategory, 320, 195);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		new Thread(new Runnable() {
			public void run() {
				try {		
					responseCategory = appApi.get_sub_category(catid,Main.this);
					handler.sendEmptyMessage(9);
				} catch (Exception e1) {
					apiError = getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	private void fillSubCategoryScreenDO() {
		ListView CategorylistView = (ListView) findViewById(R.id.category_list);
		ButtonSubCatAdapter subCategoryAdapter = new ButtonSubCatAdapter(this,responseCategory);
		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(subCategoryAdapter);
		animationAdapter.setAbsListView(CategorylistView);
		if (animationAdapter.getViewAnimator() != null) {
			animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
		}
		CategorylistView.setAdapter(animationAdapter);
	}
	
	/**
	 * Loads the businesses of subcatid for message 10; the same responseCategory field serves
	 * every list screen.
	 */
	private void fillBizListScreen() {
		setHeader(subcatName);
		showBackButton();
		
		new Thread(new Runnable() {
			public void run() {
				try {		
					responseCategory = appApi.get_biz_list(subcatid,Main.this);
					handler.sendEmptyMessage(10);
				} catch (Exception e1) {
					apiError = getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	private void fillBizListScreenDO() {
		ListView bizlistView = (ListView) findViewById(R.id.category_list);
		GridAdapter bizlistAdapter = new GridAdapter(this,responseCategory);
		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(bizlistAdapter);
		animationAdapter.setAbsListView(bizlistView);
		if (animationAdapter.getViewAnimator() != null) {
			animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
		}
		bizlistView.setAdapter(animationAdapter);
	}
	
	/**
	 * Runs the search for searchStringParam and ends in message 13.
	 */
	private void fillSearchScreen() {
		setHeader(searchStringParam);
		showBackButton();
		
		new Thread(new Runnable() {
			public void run() {
				try {		
					responseCategory = appApi.search(searchStringParam,Main.this);
					handler.sendEmptyMessage(13);
				} catch (Exception e1) {
					apiError = getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * A first record with biz_id "error" means no match, so the no-records text shows instead of
	 * the list.
	 */
	private void fillSearchScreenDO() {
		if(responseCategory.get(0).get("biz_id").equals("error")){
			TextView noRecords = (TextView) findViewById(R.id.noRecords);
			noRecords.setText(getResources().getString(R.string.menu_label_49));
			noRecords.setTypeface(paptapFont);
			noRecords.setVisibility(View.VISIBLE);
		}else{
			ListView bizlistView = (ListView) findViewById(R.id.category_list);
			GridAdapter bizlistAdapter = new GridAdapter(this,responseCategory);
			SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(bizlistAdapter);
			animationAdapter.setAbsListView(bizlistView);
			if (animationAdapter.getViewAnimator() != null) {
				animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
			}
			bizlistView.setAdapter(animationAdapter);
		}
	}
	
	/**
	 * Runs on the main thread with no network. responseCategory gets a fresh list, filled from the
	 * local database. bizlistAdapter keeps that list object, so later refills through
	 * filFavoritesData show up after notifyDataSetChanged.
	 */
	private void fillFavoritesScreen() {
		setHeader(getResources().getString(R.string.menu_label_142));
		showBackButton();
		
		responseCategory = new ArrayList<HashMap<String, String>>();
		filFavoritesData();
		
		ListView bizlistView = (ListView) findViewById(R.id.favorites_list);
		bizlistAdapter= new FavoGridAdapter(this,responseCategory);
		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(bizlistAdapter);
		animationAdapter.setAbsListView(bizlistView);
		if (animationAdapter.getViewAnimator() != null) {
			animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
		}
		bizlistView.setAdapter(animationAdapter);
	
		hideLoading();
	}
	
	/**
	 * Rebuilds responseCategory in place from tbl_favorites. Each business gets its category name
	 * in the session language, the name of its first module from tbl_biz_module, and its view type
	 * from level 1 of tbl_mod_struct. With no struct row, a business whose first module id is "0"
	 * uses its stored main menu view type, and any other gets an empty one.
	 */
	private void filFavoritesData(){
		responseCategory.clear();
		Cursor dt = db.dbGetRows("SELECT * FROM tbl_favorites");
		if(dt.getCount() > 0){
			dt.moveToFirst();
			do {
				HashMap<String, String> oneBiz = new HashMap<String, String>();
				oneBiz.put("biz_id", dt.getString(dt.getColumnIndex("biz_id")));
				oneBiz.put("biz_short_name", dt.getString(dt.getColumnIndex("biz_short_name")));
				oneBiz.put("biz_icon", dt.getString(dt.getColumnIndex("biz_icon")));
				oneBiz.put("biz_first_id", dt.getString(dt.getColumnIndex("biz_first_id")));
				oneBiz.put("biz_num_mod", dt.getString(dt.getColumnIndex("biz_num_mod")));
				oneBiz.put("biz_layout", dt.getString(dt.getColumnIndex("biz_layout")));
				
				String catName = db.dbGetString(String.format("select cat_name_%s from tbl_category where cat_id=%s",appHelpers.getSession("lang", this),sqlLiteral(dt.getString(dt.getColumnIndex("biz_category_id")))));
				oneBiz.put("biz_category_name", catName);
								
				Cursor dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_biz_module where bm_biz_id=%s and bm_biz_mod_mod_id=%s",sqlLiteral(dt.getString(dt.getColumnIndex("biz_id"))),sqlLiteral(dt.getString(dt.getColumnIndex("biz_first_id")))));
				if(dtModules.getCount() > 0){
					dtModules.moveToFirst();
					oneBiz.put("biz_mod_mod_name", dtModules.getString(dtModules.getColumnIndex("bm_biz_mod_mod_name")));
				}else
					oneBiz.put("biz_mod_mod_name", "");
				dtModules.close();
				
				dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_mod_struct where ms_biz_id=%s and ms_mod_id=%s and ms_level_no=1",sqlLiteral(dt.getString(dt.getColumnIndex("biz_id"))),sqlLiteral(dt.getString(dt.getColumnIndex("biz_first_id")))));
				if(dtModules.getCount() > 0){
					dtModules.moveToFirst();
					oneBiz.put("ms_view_type", dtModules.getString(dtModules.getColumnIndex("ms_view_type")));
				}else if(dt.getString(dt.getColumnIndex("biz_first_id")).equals("0"))
					oneBiz.put("ms_view_type", dt.getString(dt.getColumnIndex("biz_mainmenu_view_type")));
				else
					oneBiz.put("ms_view_type", "");
				dtModules.close();
				
				responseCategory.add(oneBiz);
			} while (dt.moveToNext());
		}
		dt.close();
	}
	
	/**
	 * Asks to confirm removing the favorite whose id is in the tapped view's tag, and needs a
	 * connection. On confirm, a worker thread loads the business, deletes the local favorite and
	 * then unsets it on the server. "ok" sends message 11; any other answer, or a JSON error's
	 * message, goes out through message 0. A thrown error also marks the BizInfo data as not full.
	 */
	public void btnRemove_click(View view) {
		if(!appHelpers.isOnline(this))
			appHelpers.mess(Main.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
		else{
			final String bizID = view.getTag().toString();
				
			View formView = getLayoutInflater().inflate(R.layout.custom_alert,null);
			alert_d = new AlertDialog.Builder(this)
					.setPositiveButton(getResources().getString(R.string.menu_label_40), null)
					.setNegativeButton(getResources().getString(R.string.menu_label_41), null)
					.create();
	
			
			alert_d.setView(formView,0,0,0,0);	
			alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
			alert_d.show();
			alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	
			final TextView tbAboutBig = (TextView) formView.findViewById(R.id.text);
			tbAboutBig.setText(getResources().getString(R.string.menu_label_42));			
			
			alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					showLoading();
					alert_d.dismiss();
					
					new Thread(new Runnable() {
						public void run() {
						try {
							String resf = "";
							bi = new BizInfo(bizID,Main.this);
							bi.fillDataDB(bizID,Main.this);
							bi.deleteFavorite(Main.this);						
							try {
								resf = appApi.unset_favorites(bizID,Main.this);
							} catch (JSONException e) {
								resf = e.getMessage();
							}
							
							if(resf.equals("ok")){
								handler.sendEmptyMessage(11);
							}else{
								apiError = resf;
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e1) {
							BizInfo.BizProperty.set_dataFull(false);
							apiError = getResources().getString(R.string.comunication_error);
							handler.sendEmptyMessage(0);
						}
			
						}
					}).start();
					
				}
			});
		
			alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					alert_d.dismiss();
				}
			});
		}
	}
	
	/**
	 * On the last create-app step, END_CREATE_APP is returned so that each earlier step's
	 * onActivityResult finishes too. The normal back handling still runs afterwards.
	 */
	@Override
	public void onBackPressed() {
	    if(workingOnScreen.equals("create_app_5")) {
	        setResult(END_CREATE_APP, null);
	        finish();               
	    }
	    super.onBackPressed();
	}
	
	/**
	 * Plays the bizinfo closing animation, the reverse of the one set in onCreate.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if(workingOnScreen.equals("bizinfo")){
   			overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
   		}
		
		if(workingOnScreen.equals("create_app_3")) {
		}
	}
	
	/**
	 * Handles returns from screens this one started. bizinfo reads the favorites flag again, since
	 * the opened screen may have changed it, and shows or hides install and relabels preview to
	 * match. The create-app steps pass END_CREATE_APP back by finishing with it, and step 4 also
	 * takes picked or camera images. nearme restarts itself with its own intent when settings were
	 * saved.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	 if(workingOnScreen.equals("bizinfo")){
 			if(BizInfo.BizProperty.get_in_favorites().equals("0")){
 				TextView bizinfoInstall = (TextView) findViewById(R.id.bizinfoInstall);
 				if(bizinfoInstall != null)
 					bizinfoInstall.setVisibility(View.VISIBLE);
 				
 				TextView bizinfoPreview = (TextView) findViewById(R.id.bizinfoPreview);
 				if(bizinfoPreview != null)
 					bizinfoPreview.setText(getResources().getString(R.string.menu_label_134));
 			}else{
 				TextView bizinfoInstall = (TextView) findViewById(R.id.bizinfoInstall);
 				if(bizinfoInstall != null)
 					bizinfoInstall.setVisibility(View.GONE);
 				
 				TextView bizinfoPreview = (TextView) findViewById(R.id.bizinfoPreview);
 				if(bizinfoPreview != null)
 					bizinfoPreview.setText(getResources().getString(R.string.menu_label_137));
 			}
    	 }
    	 
    	 if(workingOnScreen.equals("create_app_2")) {
             switch (resultCode) {
             case END_CREATE_APP:
            	 setResult(END_CREATE_APP, null);
                 finish();
                 break;
             default:
                 break;
             }
         }
    	 
         if(workingOnScreen.equals("create_app_3")) {
        	 // The SimpleFacebook helper sees every result on this step before the end check.
        	 mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
             switch (resultCode) {
             case END_CREATE_APP:
            	 setResult(END_CREATE_APP, null);
                 finish();
                 break;
             default:
                 break;
             }
         }
         
         if(workingOnScreen.equals("create_app_4")) {
             switch (requestCode) {
             case PICK_IMAGE: 
             case PICK_Camera_IMAGE: 
    			 setAppImage(requestCode,resultCode,data);
    			 break;
             default:
                 break;
             }
             
             switch (resultCode) {
             case END_CREATE_APP:
            	 setResult(END_CREATE_APP, null);
                 finish();
                 break;
             default:
                 break;
             }
         }
         
         if(workingOnScreen.equals("nearme")) {
        	 if (resultCode == SAVE_SETTINGS) {   
     		    Intent intent = getIntent();
     		    finish();
     		    startActivity(intent);
        	 }
         }  
         
	}
	
	/**
	 * Cancels the auto-swipe timer so it stops posting page moves to a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(swipeTimer != null)
			swipeTimer.cancel();
		if(workingOnScreen.equals("create_app_3")) {
		}
	}
	
	/**
	 * Create-app step 3 takes the SimpleFacebook instance here, which onActivityResult then uses
	 * on that step.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(workingOnScreen.equals("create_app_3")) {
			mSimpleFacebook = SimpleFacebook.getInstance(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if(workingOnScreen.equals("create_app_3")) {
		}
	}

	/**
	 * On feed_info the list's parallax bounds are set once the window has focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(workingOnScreen.equals("feed_info")) {
			if (hasFocus) {
				mListView.setViewsBounds(2);
			}
		}
	}

	/**
	 * Only the first grant result is checked. On grant the user location is filled in and
	 * fillNearMe runs again, now past its permission check. On refusal only the loading view is
	 * hidden.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_ACCESS_LOCATION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					userData.fillLocation(Main.this);
					fillNearMe();
				} else {
					hideLoading();
				}
				return;
			}
		}
	}

	/**
	 * Called by getMapAsync on the Google path. It stores the map for nearmeGetMarkersDO and hides
	 * the business panel on any tap on the map.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.mapView = googleMap;

		mapView.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(com.google.android.gms.maps.model.LatLng arg0) {
				findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Pager adapter for the circular category list built by fillCategory. Its listener pauses
	 * auto-swipe while the user drags. When a scroll settles on one of the two copied end pages,
	 * it jumps without animation to the real page: with 6 pages, from 0 to 4 and from 5 to 1.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		Context context;
		LayoutInflater inflater;
		ImageView imgCategory;
		JSONArray categoryList = new JSONArray();

		public ViewPagerAdapter(Context pContext, JSONArray pCategoryList,final ViewPager pager) {
			context = pContext;
			categoryList = pCategoryList;
			
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	

				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrolled(int position,float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {
					if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						pagerpouse = true;

					}
					if (state == ViewPager.SCROLL_STATE_IDLE) {
						pagerpouse = false;
						int pageCount = getCount();
						int currentItem = pager.getCurrentItem();
						
						if (currentItem == 0) {
							pager.setCurrentItem(pageCount-2, false);
						} else if (currentItem == pageCount - 1) {
							pager.setCurrentItem(1, false);
						}
					}

				}
			});
		}

		@Override
		public int getCount() {
			return categoryList.length();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.featuread_category_item,
					container, false);
			TextView txtCategory = (TextView) itemView
					.findViewById(R.id.categoryName);
			try {
				itemView.setTag(categoryList.getJSONObject(position).getString("cat_id"));
				// currentPage takes the position of each page built, neighbouring pages included,
				// and the auto-swipe timer moves there next.
				currentPage = position;
				txtCategory.setText(categoryList.getJSONObject(position).getString("cat_name"));
				txtCategory.setTypeface(paptapFont);
				
				imgCategory = (ImageView) itemView.findViewById(R.id.categoryImage);
				
				String bgImageName = categoryList.getJSONObject(position).getString("cat_background");
				String bgURL = String.format("%s/graphics/category_market/%s", appHelpers.getSession("paptapUrl", Main.this),bgImageName);
				
				imgCategory.setTag(bgURL);
				try {
					imageLoader.DisplayAssetImage(bgURL,String.format("%s%s", ASSET_GRAPHICS_PATH, bgImageName),Main.this, imgCategory, 320, 195);
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			container.addView(itemView);
			// Tapping a category stops the auto-swipe and loads the featured data for it, which
			// ends in handler message 2.
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					swipeTimer.cancel();
					
					showLoading();
					String catID = v.getTag().toString();
					fillData(catID);
				}
			});

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page root must be a RelativeLayout for this cast to hold.
			container.removeView((RelativeLayout) object);
		}

		@Override
		public void restoreState(Parcelable container, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}	
}
