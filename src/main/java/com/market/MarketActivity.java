/*
 * Base activity for the market screens, holding the shared chrome and the navigation they share. A
 * subclass calls setContentView, which loads the fonts and styles the bottom menu labels. It then
 * shows the loading overlay, records the main container's height after layout, and adds a hidden
 * slide-up menu panel to the root view. The bottom buttons and the slide-up menu reopen Main with
 * a "layout" extra, and they skip the screen already named in workingOnScreen. Installing a
 * business runs a favorite save and an API call on a worker thread, which reports back through
 * mainHandler on the main thread. Static width and height animation helpers and handling of picked
 * images complete the class.
 */
package com.market;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.biz.dataManagement.BizInfo;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.paptap.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

import user.userData;

/**
 * Abstract, so each concrete screen extends it and inherits the menu, search bar, loading overlay
 * and install flow.
 */
public abstract class MarketActivity extends FragmentActivity {

    // ---------create app----------
    public static final int PICK_IMAGE = 3;
    /**
     * Request code whose result is read from imageUri, not from the returned Intent, in
     * setAppImage; PICK_IMAGE instead reads the Intent's data.
     */
    public static final int PICK_Camera_IMAGE = 4;
    public static final int END_CREATE_APP = 5;
    public static final int SAVE_SETTINGS = 6;
    // ----------------------------------------------

    private static class mainHandler extends Handler {
        
        /**
         * Held weakly so a queued message does not keep a finished activity in memory; once the
         * activity is collected, messages are silently dropped.
         */
        private final WeakReference<MarketActivity> myClassWeakReference;

        public mainHandler(MarketActivity myClassInstance) {
            myClassWeakReference = new WeakReference<MarketActivity>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null when the activity has already been collected, in which case the whole message,
            // including super.handleMessage, is skipped.
            MarketActivity myClass = myClassWeakReference.get();
            if (myClass != null) {
                try {
                    // hideLoading dereferences the overlay views that showLoading looks up; the
                    // try keeps message handling going if they were never set.
                    myClass.hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Closes the install progress dialog, whether or not the worker thread already
                // dismissed it.
                if (myClass.pd != null && myClass.pd.isShowing()) {
                    myClass.pd.dismiss();
                }
                // Message 0 means failure; the worker writes apiError before sending it, so the
                // text shown is the latest error.
                if (msg.what == 0) {
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                }

                // Message 3 means the favorite was saved and the API answered "ok". A shortcut is
                // saved from the shared BizInfo name and id, a success message is shown, the
                // install label is hidden and the preview label is reworded.
                if (msg.what == 3) {
                    appShortcuts appsh = new appShortcuts(myClass);
                    appsh.saveShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(),
                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id),
                            myClass.getResources().getString(R.string.menu_label_44), "ok", 0, true);
                    TextView bizinfoInstall = (TextView) myClass.findViewById(R.id.bizinfoInstall);
                    bizinfoInstall.setVisibility(View.GONE);
                    TextView bizinfoPreview = (TextView) myClass.findViewById(R.id.bizinfoPreview);
                    bizinfoPreview.setText(myClass.getResources().getString(R.string.menu_label_137));
                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * Created while the activity is constructed, so the Handler is bound to that thread's Looper,
     * which for an activity is the main thread; worker threads post results through it.
     */
    private final mainHandler globalHandler = new mainHandler(this);

    /**
     * Layout name of the current screen; each navigation method compares against it so the same
     * screen is not opened again, and an empty value lets every target open.
     */
    public String workingOnScreen = "";
    /**
     * Set to true before leaving for another activity or going back, including when back is
     * blocked during an install.
     */
    public boolean activitySwitchFlag = false;
    public String fromMenu = null;
    public String biz_id;
    public String biz_num_mod = "";
    /**
     * True while the slide-up menu is open and reset to false only after the panel has slid away.
     */
    public boolean pagerpouse = false;
    /**
     * ImageView chosen in btn_imgBox_Click; setAppImage draws the picked image into it.
     */
    public ImageView globalCustomerImage = null;
    public Bitmap cutomersBitmap = null;
    public Typeface paptapFont;
    public Typeface paptapFontBold;
    public LinearLayout loadingOverLayout;
    public ProgressBar mainProgressBarLoading;
    public myImageLoader imageLoader;
    public BizInfo bi;
    /**
     * Output location for a camera capture, read when a PICK_Camera_IMAGE result returns
     * RESULT_OK.
     */
    public Uri imageUri;
    /**
     * Install progress dialog. It is created on the UI thread, handed to the worker for progress
     * updates, and dismissed by the worker or the handler.
     */
    public ProgressDialog pd;
    /**
     * Error text passed from the worker thread to mainHandler before message 0 is sent.
     */
    public String apiError;

    private ListView MenulistView;
    private ViewGroup hiddenPanel;
    /**
     * Tells btn_menu_click whether the next tap opens or closes the panel; it changes as soon as
     * an open or close starts, not when the animation ends.
     */
    private boolean isPanelShown = false;
    private ArrayAdapter<String> adapter;
    private RelativeLayout mainLayout;
    /**
     * Stays 0 until the first global layout of container_main reports its height.
     */
    private int screenHeight = 0;
    /**
     * Index of the next menu row to animate out; closeMenu sets it to the last index and
     * removeOneItem counts it down to 0.
     */
    private int position = -1;
    private ArrayList<String> menuValues;
    /**
     * Chosen menu row, or -1 when the menu was closed by the menu button, in which case no switch
     * case in menuClickDo matches and nothing opens.
     */
    private int menuClickPosition;

    public boolean selecThemeIsOpen = false;
    public String themeID = "";
    private ViewFlipper vf;
    private Animation mCurrentAnimator;
    private int mShortAnimationDuration;
    private ImageView expandedImageView;
    private Rect startBounds;
    private Rect finalBounds;
    private float startScaleFinalX;
    private float startScaleFinalY;
    public String facebook_id = "";
    public String facebook_email = "";
    private boolean pagesLoaded = false;

    public String fbAcessToken = "";
    /**
     * While true, onBackPressed does not call super, so back cannot leave the screen mid-install.
     */
    public boolean installing = false;

    /**
     * Every view id looked up here (menu labels, header, loading overlay, container_main, root)
     * must exist in the given layout, or findViewById returns null and a NullPointerException
     * follows.
     */
    @Override
    public void setContentView(int pLayoutResID) {
        // The fullscreen flag is cleared unless the "isAppetize" session value is exactly "1".
        if (!appHelpers.getSession("isAppetize", this).equals("1")) {
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Fonts load before super.setContentView so that offlineScreen and setHeader, which use
        // these fields, can rely on them once the layout is set.
        paptapFont = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
        paptapFontBold = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctbold.ttf");
        super.setContentView(pLayoutResID);
        // -----load menu------
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
        // Featured
        TextView touchTextView = (TextView) findViewById(R.id.textfeatured);
        touchTextView.setText(getResources().getString(R.string.menu_label_124));
        touchTextView.setTextColor(ContextCompat.getColor(this,R.color.textFeeatured));
        touchTextView.setTypeface(font);
        // Feed
        touchTextView = (TextView) findViewById(R.id.textfeed);
        touchTextView.setText(getResources().getString(R.string.menu_label_125));
        touchTextView.setTextColor(ContextCompat.getColor(this,R.color.textFeed));
        touchTextView.setTypeface(font);
        // Near me
        touchTextView = (TextView) findViewById(R.id.textnear_me);
        touchTextView.setText(getResources().getString(R.string.menu_label_126));
        touchTextView.setTextColor(ContextCompat.getColor(this,R.color.textNearMe));
        touchTextView.setTypeface(font);
        // Coupons
        touchTextView = (TextView) findViewById(R.id.textcoupons);
        touchTextView.setText(getResources().getString(R.string.menu_label_127));
        touchTextView.setTextColor(ContextCompat.getColor(this,R.color.textCoupons));
        touchTextView.setTypeface(font);
        // Menu
        touchTextView = (TextView) findViewById(R.id.textmenu);
        touchTextView.setText(getResources().getString(R.string.menu_label_128));
        touchTextView.setTextColor(ContextCompat.getColor(this,R.color.textMenu));
        touchTextView.setTypeface(font);
        // Head
        touchTextView = (TextView) findViewById(R.id.textAboutUsHeader);
        touchTextView.setTypeface(font);

        // The overlay stays visible until hideLoading runs, for example when mainHandler handles a
        // message.
        showLoading();

        // container_main
        mainLayout = (RelativeLayout) findViewById(R.id.container_main);
        // The container's height is only known after layout, so it is read in a global-layout
        // callback instead of here.
        ViewTreeObserver vto = mainLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself after its first run, so screenHeight keeps the first
                // measured height even if the container later resizes.
                screenHeight = mainLayout.getHeight();
                mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Hidden menu panel
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        // Inflated with root only to get fitting layout params (attach is false); it is added to
        // root at the end of this method, after its list and background are set up.
        hiddenPanel = (ViewGroup) getLayoutInflater().inflate(R.layout.market_pack_menu, root, false);
        // Starts invisible so the panel does not cover the screen until the menu button opens it.
        hiddenPanel.setVisibility(View.INVISIBLE);

        MenulistView = (ListView) hiddenPanel.findViewById(R.id.pack_menu_list);
        View hiddenPanelBg = (View) hiddenPanel.findViewById(R.id.hidden_panel);
        hiddenPanelBg.setBackgroundColor(Color.WHITE);
        root.addView(hiddenPanel);
    }

    /**
     * Must run after showLoading, which assigns both views; called before that, it throws on the
     * null fields.
     */
    public void hideLoading() {
        mainProgressBarLoading.clearAnimation();
        loadingOverLayout.setVisibility(View.GONE);
    }

    /**
     * Looks the views up again on each call, so it also works when the overlay is shown for the
     * first time from setContentView.
     */
    public void showLoading() {
        loadingOverLayout = (LinearLayout) findViewById(R.id.loadingOverLayout);
        mainProgressBarLoading = (ProgressBar) findViewById(R.id.mainProgressBarLoading);
        // Rotates four full turns (1440 degrees) about the view's center over 4000 ms, one turn
        // per second, and restarts forever until hideLoading clears it.
        RotateAnimation anim = new RotateAnimation(0f, 360f * 4, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(4000);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        mainProgressBarLoading.startAnimation(anim);

        loadingOverLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns an inflated offline view with no parent; the caller must attach it. It uses
     * paptapFont, so setContentView must have run first.
     */
    public View offlineScreen() {
        View child1 = getLayoutInflater().inflate(R.layout.offline, null);
        TextView off_mess = (TextView) child1.findViewById(R.id.offline_message);
        off_mess.setText(getResources().getString(R.string.no_internet));
        off_mess.setTypeface(paptapFont);
        TextView off_mess_reload = (TextView) child1.findViewById(R.id.offline_reload);
        off_mess_reload.setText(getResources().getString(R.string.menu_label_129));
        off_mess_reload.setTypeface(paptapFont);

        return child1;
    }

    /**
     * Restarts Main on the same layout name and finishes this activity, so the reloaded screen
     * replaces the offline one on the back stack.
     */
    public void btn_reload_Click(View view) {
        Intent intent = new Intent(MarketActivity.this, Main.class);
        Bundle b = new Bundle();
        b.putString("layout", workingOnScreen);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    public void screen_Click(View view) {
        appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), view.getWindowToken());
    }

    /**
     * The flag is set even when back is blocked, because it comes before the installing check.
     */
    @Override
    public void onBackPressed() {
        activitySwitchFlag = true;
        // If installing, back is blocked.
        if (!installing) {
            super.onBackPressed();
        }
    }

    /**
     * Grows a view from width 0 to its natural width. Measuring with UNSPECIFIED specs gives the
     * width the content wants, with no limit from the parent.
     */
    public static void expandWidth(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetWidth = v.getMeasuredWidth();

        v.getLayoutParams().width = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Width grows linearly with time; on the last frame it becomes WRAP_CONTENT, so
                // the view still fits if its content changes later.
                v.getLayoutParams().width = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT : (int) (targetWidth * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation system that layout bounds change on each frame, so parents
                // redraw correctly.
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetWidth / userData.screenDensity));
        v.startAnimation(a);
    }

    /**
     * Shrinks a view's height to nothing, then hides it. It uses the current measured height, so
     * the view must already have been laid out, or the height and duration are both 0.
     */
    public static void collapseHeight(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is set GONE, but the shrunken height stays in its
                // layout params; showing it again needs the height restored.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Example: with an initial height of 240 px, at interpolatedTime 0.5 the
                    // height is 240 - 120 = 120 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight / userData.screenDensity));
        v.startAnimation(a);
    }

    /**
     * Same as collapseHeight but on width. A view collapsed this way keeps its reduced width in
     * its layout params after it turns GONE.
     */
    public static void collapseWidth(final View v) {
        final int initialWidth = v.getMeasuredWidth();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().width = initialWidth - (int) (initialWidth * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialWidth / userData.screenDensity));
        v.startAnimation(a);
    }

    // --------------------install biz -----------------------------
    public void btn_TapMe_Click(final String bizIcon) {
        // Installs the business in biz_id, which must be set before calling; when offline, only an
        // error message is shown.
        if (!appHelpers.isOnline(getApplicationContext())) {
            appHelpers.mess(MarketActivity.this, (ViewGroup) MarketActivity.this.findViewById(R.id.custom_toast_layout_id), getResources()
                    .getString(R.string.no_internet), "error");
        } else {
            // Writes the id and icon into the static BizInfo data before BizInfo is built, so
            // later readers such as mainHandler's shortcut step see this business.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id(biz_id);
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_icon(bizIcon);
            bi = new BizInfo(biz_id, MarketActivity.this);
            // The install runs only when the business is not yet a favorite ("0"); any other value
            // returns without any feedback.
            if (BizInfo.BizProperty.get_in_favorites().equals("0")) {
                // Set before the worker starts so back is blocked for the whole install; every
                // worker path clears it before posting a result.
                installing = true;
                // The dialog must be created on the UI thread; runOnUiThread runs it at once when
                // already on that thread, and otherwise queues it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd = new ProgressDialog(MarketActivity.this);
                        pd.setCancelable(false);
                        pd.setMessage(getResources().getString(R.string.menu_label_54));
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pd.setProgress(0);
                        pd.setMax(100);
                        pd.show();
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // The favorite save and the network call run off the main thread, and their
                // results return only through globalHandler messages.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String resf = "";
                            // With a dialog, the overload that takes it is used, presumably so the
                            // save can report progress into it; without one, the plain save runs.
                            if (pd != null) {
                                bi.saveFavorite(MarketActivity.this, true, pd);
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } else {
                                bi.saveFavorite(MarketActivity.this, true);
                            }

                            try {
                                // The API result is compared with "ok" below. A JSONException's
                                // message takes its place, so it is shown to the user as the error
                                // text.
                                resf = appApi.set_favorites(biz_id, MarketActivity.this);
                            } catch (JSONException e) {
                                installing = false;
                                resf = e.getMessage();
                            }
                            installing = false;

                            // Any result other than exactly "ok" is treated as error text and
                            // shown through message 0.
                            if (resf.equals("ok")) {
                                globalHandler.sendEmptyMessage(3);
                            } else {
                                apiError = resf;
                                globalHandler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            // Any other failure in the save or the call is reported with the
                            // generic communication error string.
                            installing = false;
                            apiError = getResources().getString(R.string.comunication_error);
                            globalHandler.sendEmptyMessage(0);
                        }
                    }

                }).start();
                // --------------------------

            }
        }
    }

    // -----------preview biz--------------------------------------------------
    public void btn_preview_Click(final String biz_first_id, final String biz_num_mod, final String biz_mod_mod_name, final String ms_view_type, final String biz_layout) {
        // Opens the business's first module in a layout activity chosen by biz_layout. The biz_id
        // extra comes from the field, not from a parameter.
        BizInfo.BizProperty.set_biz_first_name("category.Category");
        try {
            // Clears the shared business id so no earlier install or preview leaks into the opened
            // screen.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            appHelpers.setSession("fromShortcut", "0", MarketActivity.this);
            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", biz_id);
            bBiz.putString("biz_num_mod", biz_num_mod);
            bBiz.putString("modID", biz_first_id);
            bBiz.putString("biz_mod_mod_name", biz_mod_mod_name);
            // Preview always starts at level 1 under parent 0.
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", ms_view_type);
            bBiz.putString("fromMenu", "0");
            // The target activity is chosen by name. For example, biz_layout "3" opens
            // com.jaltaTix.Layout3. An unknown value throws ClassNotFoundException, which is only
            // logged, and nothing opens.
            Intent i = new Intent(MarketActivity.this, Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
            i.putExtras(bBiz);
            // Request code 101 identifies a return from a preview.
            startActivityForResult(i, 101);
            // Only reached when the target class was found and the start succeeded.
            activitySwitchFlag = true;

        } catch (Exception e) {
            Log.w("error", e.getMessage());
        }
    }

    // ----------menu--------------------------------------------------------------
    public void btn_featured_Click(View view) {
        // Unlike menuClickDo, these four bottom buttons clear the task, so Main becomes the only
        // activity, and this one finishes.
        if (!workingOnScreen.equals("featured")) {
            Intent intent = new Intent(MarketActivity.this, Main.class);
            Bundle b = new Bundle();
            b.putString("layout", "featured");
            intent.putExtras(b);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The layout name "cupons" is used both in the check and as the extra, so the skip works only
     * when workingOnScreen holds that spelling too.
     */
    public void btn_coupons_Click(View view) {
        if (!workingOnScreen.equals("cupons")) {
            Intent intent = new Intent(MarketActivity.this, Main.class);
            Bundle b = new Bundle();
            b.putString("layout", "cupons");
            intent.putExtras(b);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
        }
    }

    public void btn_near_me_Click(View view) {
        if (!workingOnScreen.equals("nearme")) {
            Intent intent = new Intent(MarketActivity.this, Main.class);
            Bundle b = new Bundle();
            b.putString("layout", "nearme");
            intent.putExtras(b);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
        }
    }

    public void btn_feed_Click(View view) {
        if (!workingOnScreen.equals("feed")) {
            Intent intent = new Intent(MarketActivity.this, Main.class);
            Bundle b = new Bundle();
            b.putString("layout", "feed");
            intent.putExtras(b);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
        }
    }

    // ---------Menu ---------------
    public void btn_menu_click(View view) {
        // Resetting to -1 means closing the panel with this button, not by a row tap, leaves
        // menuClickDo with nothing to do.
        pagerpouse = true;
        menuClickPosition = -1;
        if (!isPanelShown) {
            // Places the panel from y = 150 down to the recorded container height before it slides
            // up.
            hiddenPanel.layout(mainLayout.getLeft(), 150, mainLayout.getRight(), screenHeight);
            hiddenPanel.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(MarketActivity.this, R.anim.bottom_up);
            bottomUp.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    // The list is rebuilt on each open because closing removes every entry from
                    // menuValues. Its order sets menuClickDo's cases: index 0 is category, up to
                    // index 5, which is settings.
                    menuValues = new ArrayList<String>() {
                        private static final long serialVersionUID = -1773393753338094625L;

                        {
                            add(MarketActivity.this.getResources().getString(R.string.menu_label_141));
                            add(MarketActivity.this.getResources().getString(R.string.menu_label_142));
                            add(MarketActivity.this.getResources().getString(R.string.menu_label_4));
                            add(MarketActivity.this.getResources().getString(R.string.menu_label_143));
                            add(MarketActivity.this.getResources().getString(R.string.menu_label_3));
                            add(MarketActivity.this.getResources().getString(R.string.menu_label_5));
                        }
                    };
                    adapter = new ArrayAdapter<String>(MarketActivity.this, R.layout.pack_menu_item, android.R.id.text1, menuValues);

                    // Wraps the plain adapter so rows swing in from the bottom, each over 80 ms
                    // when the library supplies an animator.
                    SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
                    animationAdapter.setAbsListView(MenulistView);
                    if (animationAdapter.getViewAnimator() != null) {
                        animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
                    }
                    MenulistView.setAdapter(animationAdapter);
                    MenulistView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Stores the row before closing; the action itself runs only after the
                            // close animation finishes, in menuClickDo.
                            menuClickPosition = position;
                            closeMenu();
                        }

                    });
                }
            });
            hiddenPanel.startAnimation(bottomUp);
            // Set at once, not when the animation ends, so a second tap during opening already
            // takes the close branch.
            isPanelShown = true;
        } else {
            closeMenu();
        }

    }

    // Runs once the close animation has removed all menu items
    private void menuClickDo() {
        // Runs the action for the row chosen before the menu closed. These targets are pushed on
        // top of this activity, which stays on the back stack.
        switch (menuClickPosition) {
            case 0:
                // Category, subcategory and business list all count as the category screen, so
                // none of them reopens it.
                if (!workingOnScreen.equals("category") && !workingOnScreen.equals("subcategory") && !workingOnScreen.equals("bizlist")) {
                    Intent intent = new Intent(MarketActivity.this, Main.class);
                    Bundle b = new Bundle();
                    b.putString("layout", "category");
                    intent.putExtras(b);
                    startActivity(intent);
                }
                break;
            case 1:
                if (!workingOnScreen.equals("favorites")) {
                    Intent intent = new Intent(MarketActivity.this, Main.class);
                    Bundle b = new Bundle();
                    b.putString("layout", "favorites");
                    intent.putExtras(b);
                    startActivity(intent);
                }
                break;
            case 2:
                if (!workingOnScreen.equals("aboutpappap")) {
                    Intent intent = new Intent(MarketActivity.this, Main.class);
                    Bundle b = new Bundle();
                    b.putString("layout", "aboutpappap");
                    intent.putExtras(b);
                    startActivity(intent);
                }
                break;
            case 3:
                if (!workingOnScreen.equals("blogpappap")) {
                    Intent intent = new Intent(MarketActivity.this, Main.class);
                    Bundle b = new Bundle();
                    b.putString("layout", "blogpappap");
                    intent.putExtras(b);
                    startActivity(intent);
                }
                break;
            case 4:
                // Creating an app needs a connection and opens MarketMain, not Main, and it does
                // not check workingOnScreen.
                if (!appHelpers.isOnline(getApplicationContext())) {
                    appHelpers.mess(MarketActivity.this, (ViewGroup) MarketActivity.this.findViewById(R.id.custom_toast_layout_id), getResources()
                            .getString(R.string.no_internet), "error");
                } else {
                    Intent intent = new Intent(MarketActivity.this, MarketMain.class);
                    Bundle b = new Bundle();
                    b.putString("layout", "create_app_categories");
                    intent.putExtras(b);
                    startActivity(intent);
                }
                break;
            case 5:
                if (!workingOnScreen.equals("settings")) {
                    Intent intent = new Intent(MarketActivity.this, Main.class);
                    Bundle b = new Bundle();
                    b.putString("layout", "settings");
                    intent.putExtras(b);
                    // Settings is opened for a result with request code 1, the same code the
                    // search screen uses.
                    startActivityForResult(intent, 1);
                }
                break;

        }
    }

    /**
     * Starts removing rows from the last one. For example, six entries give position 5, and rows 5
     * to 0 animate out before the panel slides down.
     */
    private void closeMenu() {
        isPanelShown = false;
        try {
            position = MenulistView.getAdapter().getCount() - 1;
            removeOneItem();
        } catch (Exception e) {
            // If the list has no adapter yet or the removal throws, the panel is marked shown
            // again so the next tap tries to close it once more.
            isPanelShown = true;
        }
    }

    /**
     * Removes rows one by one, each row's animation end starting the next removal. When the index
     * is not among the current child views, the entry is removed at once with no animation.
     */
    private void removeOneItem() {
        // Removing item.
        Animation animOut = AnimationUtils.loadAnimation(MarketActivity.this, R.anim.menu_down);
        if (position < MenulistView.getChildCount()) {
            // getChildAt indexes the views now on screen.
            MenulistView.getChildAt(position).startAnimation(animOut);
            animOut.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Removes by index, and the list is told to redraw so the next child count
                    // matches the shrunken data.
                    menuValues.remove(position);
                    adapter.notifyDataSetChanged();
                    // Row 0 is the last one, so removing it ends the chain by sliding the panel
                    // down.
                    if (position == 0) {
                        // Dismiss menu
                        Animation bottomDown = AnimationUtils.loadAnimation(MarketActivity.this, R.anim.bottom_down);
                        bottomDown.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                isPanelShown = false;
                                // Moves the panel below the container and hides it, so it no
                                // longer takes touches until opened again.
                                hiddenPanel.layout(mainLayout.getLeft(), mainLayout.getBottom(), mainLayout.getRight(), screenHeight);
                                hiddenPanel.setVisibility(View.INVISIBLE);
                                pagerpouse = false;
                                // The chosen action runs only after the panel is fully hidden and
                                // the pager is resumed.
                                menuClickDo();
                            }
                        });
                        hiddenPanel.startAnimation(bottomDown);
                    } else {
                        // Steps to the row above, and the recursion stops when position reaches 0.
                        position--;
                        removeOneItem();
                    }
                }
            });
        } else {
            // Off-screen rows are dropped at once, so scrolled-away entries do not delay the
            // close.
            menuValues.remove(position);
            adapter.notifyDataSetChanged();
            position--;
            removeOneItem();
        }
    }

    // top menu logo
    public void hideUpMenu() {
        // The view ids used by these show and hide helpers must exist in the layout set by
        // setContentView.
        FrameLayout topMenu = (FrameLayout) findViewById(R.id.img_logo);
        topMenu.setVisibility(View.GONE);
    }

    // bottom menu
    public void hideButtomMenu() {
        LinearLayout bottomMenu = (LinearLayout) findViewById(R.id.menuLayout);
        bottomMenu.setVisibility(View.GONE);
    }

    // top and bottom menu
    public void hideTopButtomMenues() {
        FrameLayout topMenu = (FrameLayout) findViewById(R.id.img_logo);
        topMenu.setVisibility(View.GONE);
        LinearLayout bottomMenu = (LinearLayout) findViewById(R.id.menuLayout);
        bottomMenu.setVisibility(View.GONE);
    }

    /**
     * Shows the back image with the orange drawable set each time; the click is handled by
     * btn_back_click.
     */
    public void showBackButton() {
        ImageView backButton = (ImageView) findViewById(R.id.imgButtonBack);
        backButton.setImageResource(R.drawable.back_orange);
        backButton.setVisibility(View.VISIBLE);
    }

    // hide Search buttom
    public void hideSearch() {
        ImageView searchButtom = (ImageView) findViewById(R.id.searchButton);
        searchButtom.setVisibility(View.GONE);
    }

    public void btn_back_click(View view) {
        this.finish();
    }

    // Search buttons
    public void btn_search_click(View view) {
        // Opens the search bar with the keyboard up. The action listener is attached again on each
        // tap, replacing the earlier one.
        final LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);
        final EditText searchString = (EditText) findViewById(R.id.searchString);
        searchString.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchString, InputMethodManager.SHOW_IMPLICIT);
        // Enter pressed event
        searchString.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled; other actions return false so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchString.getWindowToken(), 0);
                    // call search result screen
                    Intent i = new Intent(MarketActivity.this, Main.class);
                    Bundle b = new Bundle();
                    // The text is read into the extras before the field is cleared below.
                    b.putString("search_string", searchString.getText().toString());
                    b.putString("layout", "searchlist");
                    i.putExtras(b);
                    // Request code 1, the same one used to open settings.
                    startActivityForResult(i, 1);
                    searchString.setText("");
                    searchLayout.setVisibility(View.GONE);
                    // When a search starts from a result screen, that screen finishes so only the
                    // newest results stay on the back stack.
                    if (workingOnScreen.equals("searchlist")) {
                        // Finish old activity
                        MarketActivity.this.finish();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Closes the search bar, hides the keyboard and drops the typed text.
     */
    public void btn_cancel_click(View view) {
        EditText searchString = (EditText) findViewById(R.id.searchString);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchString.getWindowToken(), 0);
        searchString.setText("");
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Clears only the text and leaves the bar and keyboard open.
     */
    public void btn_cancel_typing_click(View view) {
        EditText searchString = (EditText) findViewById(R.id.searchString);
        searchString.setText("");
    }

    /**
     * Uses paptapFont, so setContentView must run first, or the header keeps its old typeface.
     */
    public void setHeader(String pHeaderText) {
        TextView mainHeader = (TextView) findViewById(R.id.textAboutUsHeader);
        mainHeader.setText(pHeaderText);
        mainHeader.setTypeface(paptapFont);
    }

    /**
     * Reverses a zoom by moving expandedImageView from finalBounds back to startBounds while
     * scaling it from the stored final scale back to 1. vf, the image view, both rectangles and
     * the scale fields must be assigned before calling.
     */
    private void closeAnim(final View thumbView) {
        // A running zoom is cancelled so two animations never move the same view.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        // Flips the ViewFlipper back to its previous child when the close starts.
        vf.showPrevious();
        // Combine animations and run at the same time.
        AnimationSet set = new AnimationSet(true);
        // The move takes X from finalBounds.left to startBounds.left and Y from 0 to the
        // difference of the two top edges.
        TranslateAnimation translate = new TranslateAnimation(finalBounds.left, startBounds.left, 0, startBounds.top - finalBounds.top);
        set.addAnimation(translate);
        // The scale has no pivot, so it shrinks toward the view's top-left corner.
        ScaleAnimation scale = new ScaleAnimation(startScaleFinalX, 1f, startScaleFinalY, 1f);
        set.addAnimation(scale);
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        expandedImageView.startAnimation(set);
        // The listener is attached right after the start; the end callback can still fire, since
        // it comes from a later frame.
        set.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores the thumbnail, hides the zoomed copy and clears both the stored
                // animation and the open flag.
                thumbView.setAlpha(1f);
                expandedImageView.setVisibility(View.GONE);
                mCurrentAnimator = null;
                selecThemeIsOpen = false;
            }
        });
        // Kept so a later closeAnim can cancel this animation while it runs.
        mCurrentAnimator = set;
    }

    /**
     * Remembers the tapped view as the image target, then opens a chooser for any image type.
     * setAppImage handles the result when given PICK_IMAGE and the returned data.
     */
    public void btn_imgBox_Click(View view) {
        globalCustomerImage = (ImageView) view;
        activitySwitchFlag = true;
        startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT, null).setType("image/*"), "Select File"), PICK_IMAGE);
    }

    /**
     * Inner, non-static class, so creating one needs a MarketActivity instance.
     */
    public class FixedSpeedScroller extends Scroller {

        /**
         * Every scroll takes this many milliseconds, 750, whatever duration the caller asks for.
         */
        private int mDuration = 750;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        /**
         * Replaces the requested duration with mDuration.
         */
        @Override

        public void startScroll(int startX, int startY, int dx, int dy, int duration) {

            // Ignore received duration, use fixed one instead

            super.startScroll(startX, startY, dx, dy, mDuration);

        }

        /**
         * The overload without a duration would use the Scroller default; it is sent to the fixed
         * duration too.
         */
        @Override

        public void startScroll(int startX, int startY, int dx, int dy) {

            // Ignore received duration, use fixed one instead

            super.startScroll(startX, startY, dx, dy, mDuration);

        }
    }

    // ---------create app----------------------------
    public void setAppImage(int requestCode, int resultCode, Intent data) {
        // Turns a picker or camera result into a file path and draws that image into
        // globalCustomerImage, which btn_imgBox_Click must have set.
        Uri selectedImageUri = null;
        switch (requestCode) {
            // A gallery pick carries its URI in the returned Intent's data; a cancelled pick
            // leaves the URI null and nothing happens.
            case PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    selectedImageUri = data.getData();
                }
                break;
            // A camera result uses the URI stored in imageUri beforehand. Cancelled and any other
            // non-OK codes show the same toast.
            case PICK_Camera_IMAGE:

                if (resultCode == RESULT_OK) {
                    selectedImageUri = imageUri;
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }

        // Other request codes never set the URI, so they fall through with no effect.
        if (selectedImageUri != null) {
            try {
                // OI FILE Manager
                String filemanagerstring = selectedImageUri.getPath();
                // MEDIA GALLERY
                String selectedImagePath = null;
                // The path resolved from the URI is preferred, and the URI's raw path is kept as a
                // fallback.
                selectedImagePath = appHelpers.getPath(selectedImageUri, this);
                String filePath = null;
                if (selectedImagePath != null) {
                    filePath = selectedImagePath;
                } else if (filemanagerstring != null) {
                    filePath = filemanagerstring;
                } else {
                    Log.e("Bitmap", "Unknown path");
                }
                // When neither path exists, only the log entry above is written and the image view
                // is left unchanged.
                if (filePath != null) {
                    // A new loader is made on each call and kept in the field.
                    imageLoader = new myImageLoader(this);
                    globalCustomerImage.setTag(filePath);
                    imageLoader.DisplayImageOfline(filePath, globalCustomerImage, false, true, 152, 152, 20);
                }
            } catch (Exception e) {
                // Any failure while resolving or loading is logged with its class name and stack
                // trace, and not shown to the user.
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Only forwards to the base class; the results for the pick and camera codes go to setAppImage
     * only if a caller passes them there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }
}
