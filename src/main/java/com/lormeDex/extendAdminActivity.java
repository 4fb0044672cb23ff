/*
 * Base activity for admin screens, holding shared UI state and helpers for its subclasses.
 * onCreate loads five typefaces and, when a view with id main_content is found, inflates a hidden
 * popup panel into it once. openBlackPopup or openPopUp slides that panel up and hides the
 * floating button; closePopUp slides it down, resets it, and runs an optional follow-up action.
 * The fields popupTopMargin and showFloatingButton carry state from open to close. The toolbar,
 * label, icon and menu-item fields are public and are not assigned here, so they must be set
 * before the toolbar and menu methods run, since those methods use them without null checks.
 */
package com.lormeDex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTAppData;
import com.global.FacebookManager;
import com.paptap.R;

import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appHelpers;

import jp.wasabeef.blurry.Blurry;

public abstract class extendAdminActivity extends AppCompatActivity implements View.OnClickListener, apiClass.OnJsonComplete{
    
    /**
     * Codes exchanged with apiClass and getJSON. getJSON treats a request code equal to
     * SERVER_ERROR as a failed call, and logout sends its request with SERVER_GOOD_RESPONSE.
     */
    public static int SERVER_ERROR=0;
    public static int SERVER_GOOD_RESPONSE=1;
    /**
     * SINGLE_APP_RESULT is the request code used by openSingleApp; LOGOUT is the result code that
     * logout hands back to the caller before finishing.
     */
    static int SINGLE_APP_RESULT=3;
    static int LOGOUT=2;
    static int APPCREATED=4;
    static int GET_IP=5;
    static  int ICON_CHANGED=6;
    
    public FragmentTransaction fragmentTransaction;
    public String apiError;
    public int headerHeight=0;
    public PTAppData appData;
    public Toolbar toolbar;
    public TextView toolbarLabel,toolbarLabelInner;
    public ImageView arrowBack,appIcon;
    public FragmentManager fragmentManager;
    public Typeface fontAvantGuard,fontOpenSans,fontOpenSansBold,fontOpenSansSemiBold,fontOpenSansRegular;
    public View view;

    public ImageView smallIcon;
    public MenuItem mSettingsItem,mPreviewItem,mBillingItem,mPlansItem,mAdd,mFilter;
    public ProgressDialog pd;
    public String deviceIP;
    static int PER_READ_EXTERNAL_STORAGE=1,PER_PERMISSIONS_ACCESS_LOCATION=2,THEME_CHANGED=14;
    /**
     * Set to true when the slide-up animation starts and to false only when the slide-down ends,
     * so it stays true while the popup is closing.
     */
    boolean popupOpen=false;
    public RelativeLayout hiddenPanel;
    public int cropWidth,cropHeight;
    public ImageView mEditedImageView;
    public boolean formeSaved=false;
    /**
     * The header's top margin saved by openBlackPopup and restored by closePopUp. It starts at 0,
     * so closing a plain popup before any black popup has opened sets the header's top margin to
     * 0.
     */
    private int popupTopMargin=0;
    /**
     * Decides whether closePopUp makes the floating button visible again; openPopUp overwrites it
     * from the button's visibility at opening time.
     */
    private boolean showFloatingButton=true;
    private ViewGroup root;
    

    protected void

    onCreate(Bundle savedInstanceState)

    {

        super.onCreate(savedInstanceState);
        // Each font loads in its own try block, so a missing asset leaves only that one Typeface
        // null and the other fonts still load.
        try{
            fontAvantGuard =Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
        }catch (Exception e){
            Log.e("error", e.getMessage());}

        try{
            fontOpenSans =Typeface.createFromAsset(getAssets(), "fonts/opensanslight.ttf");
        }catch (Exception e){
            Log.e("error", e.getMessage());}

        try{
            fontOpenSansBold =Typeface.createFromAsset(getAssets(), "fonts/opensansbold.ttf");
        }catch (Exception e){
            Log.e("error", e.getMessage());}

        try{
            fontOpenSansSemiBold =Typeface.createFromAsset(getAssets(), "fonts/opensanssemibold.ttf");
        }catch (Exception e){
            Log.e("error", e.getMessage());}

        try{
            fontOpenSansRegular =Typeface.createFromAsset(getAssets(), "fonts/opensansregular.ttf");
        }catch (Exception e){
            Log.e("error", e.getMessage());}

//find the root view group
        root=(ViewGroup)findViewById(R.id.main_content);

        // The panel is built only once and only when main_content exists. If root is null,
        // hiddenPanel stays null, and the popup methods, which use it directly, cannot run.
        if(hiddenPanel==null&&root!=null)
        {
// inflate the hidden popup panel
            hiddenPanel=(RelativeLayout)getLayoutInflater().inflate(R.layout.admin_popup,root,false);
            // INVISIBLE keeps the panel in the layout without drawing it. closePopUp later sets it
            // to GONE instead.
            hiddenPanel.setVisibility(View.INVISIBLE);
// find the X to close the popup
            ImageView btnClosePopUp=(ImageView) hiddenPanel.findViewById(R.id.btnClosePopUp);
            // Clicks on the close button reach this activity's onClick, which sends btnClosePopUp
            // to closePopUp().
            btnClosePopUp.setOnClickListener(this);
            appHelpers.changePngColor(btnClosePopUp,ContextCompat.getColor(extendAdminActivity.this,R.color.adminFormBorder));
// add to the view at the last index
            root.addView(hiddenPanel);
        }


    }

/**
 * log out on the server and clear the admin session
 */
    public void logout()
    {
        // The server is told about the logout only when the device is online. The local session
        // fields below are cleared in every case, so an offline logout still signs the admin out
        // on the device.
        if(appHelpers.isOnline(extendAdminActivity.this))
        {
            String username=appHelpers.getSession("AdminEmail",extendAdminActivity.this);
            apiClass api=new apiClass( SERVER_GOOD_RESPONSE, this, this);
            String apiURL=String.format("%s/api/app_admin.php?action=logout&username=%s",appHelpers.getSession("paptapUrl",extendAdminActivity.this),Uri.encode(username));
            api.execute(new String[]{apiURL,null});
        }
        appHelpers.setSession("AdminPassword","",extendAdminActivity.this);
        appHelpers.setSession("AdminID", "",extendAdminActivity.this);
        appHelpers.setSession("AdminEmail", "",extendAdminActivity.this);
        appHelpers.setSession("AdminLoginType", "",extendAdminActivity.this);
        appHelpers.setSession("AdminName", "",extendAdminActivity.this);
        FacebookManager.appObject.cleanData();
        // The activity finishes right after the request is started, and the caller receives LOGOUT
        // as the result code.
        setResult(LOGOUT, null);
        finish();
    }
/**
 * open single module app
 * open the activity according to the app layout
 */
    public void openSingleApp()
    {
        try {

            // Clears the current business id on the shared BizInfo object before the app's own
            // screen opens.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");

            appHelpers.setSession("fromShortcut", "0", extendAdminActivity.this);

            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", appData.getAppId());
            bBiz.putString("biz_num_mod", appData.getNumberOfModules());
            bBiz.putString("modID", appData.getFirstModuleId());
            bBiz.putString("biz_mod_mod_name", appData.getName());
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", appData.getViewType());
            bBiz.putString("fromMenu", "0");
            // The activity class is picked by the app layout, e.g. layout "3" gives
            // com.jaltaTix.Layout3. An unknown layout throws, which is only logged, and no activity
            // opens.
            Intent i = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s", appData.getAppLayout())));
            i.putExtras(bBiz);
            // SINGLE_APP_RESULT lets this activity recognise the return from the opened layout
            // activity.
            startActivityForResult(i, SINGLE_APP_RESULT);
        } catch (Exception e){
            Log.w("error",e.getMessage());
        }
    }
//    show alert message
    public void showAlert(String message){
        // The dialog cannot be dismissed by back or outside touches, only by its single negative
        // button.
        AlertDialog.Builder builder = new AlertDialog.Builder(extendAdminActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.menu_label_9), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
//    use PD
    public  void showPB(String message){
        // A new dialog is created only when none is showing, so calls made while one is showing
        // are ignored, along with their message.
        if(pd ==null|| !pd.isShowing()) {

            // Indeterminate and not cancelable, so the user cannot dismiss it. It stays up until
            // closePB is called.
            pd = ProgressDialog.show(extendAdminActivity.this, "", message, true, false);
            // With an empty message, the default dialog look is replaced by the progress_bar
            // layout on a transparent background. message must not be null, because equals is
            // called on it.
            if (message.equals("") && pd.getWindow() != null) {
                pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pd.setContentView(R.layout.progress_bar);
            }
        }
    }
//    close PD
    public void closePB(){
        // Any exception thrown by dismiss is caught here and logged, so it never reaches the
        // caller.
        try{
            if(pd!=null){
                if(pd.isShowing())
                    pd.dismiss();
            }
        }catch(Exception e){
            if(e.getMessage()!=null)//Log.e does not accept a null message
                Log.e("error", e.getMessage());}
    }

//	globaly goBack
    public void globalGoBack()
    {
        FragmentManager fm=getSupportFragmentManager();

        // Back navigation first pops a fragment, and it finishes the activity only when the back
        // stack is empty.
        if(fm.getBackStackEntryCount()>0){

            try{
                // Any exception from popBackStack is swallowed, and the current screen then stays
                // as it is.
                fm.popBackStack();
            }catch(Exception e){
            }

        }else{
            finish();

        }

    }
    /**
     * display the smallIcon and the toolbarLabel with fade in effect
     * @param finalPage
     */
    public void displayIconAndLabel(boolean finalPage)
    {
        if(!finalPage)
        {
            // The icon's alpha serves as the visibility flag for both views, so the fade-in is
            // skipped when the icon is already fully visible. One Animation instance drives both
            // views.
            if(smallIcon.getAlpha()!=1)
            {

                Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                smallIcon.startAnimation(fadeInAnimation);
                toolbarLabel.startAnimation(fadeInAnimation);
                smallIcon.setAlpha(1);
                toolbarLabel.setAlpha(1);
            }

        }else{
            // On a final page, only the label is made opaque, without animation, and the icon is
            // left as it is.
            toolbarLabel.setAlpha(1);
        }
    }
    /**
     * hide the smallIcon and the toolbarLabel with fade out effect
     */
    public void hideIconAndLabel()
    {
        // Alpha drops to 0 only when the fade-out ends. A second call during the animation still
        // sees alpha 1 and restarts the fade.
        if(smallIcon.getAlpha()!=0)
        {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            smallIcon.startAnimation(fadeOutAnimation);
            toolbarLabel.startAnimation(fadeOutAnimation);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation arg0) {}
                @Override
                public void onAnimationStart(Animation arg0) {}
                @Override public void onAnimationEnd(Animation arg0) {
                    smallIcon.setAlpha(0);
                    toolbarLabel.setAlpha(0);
                }// Hide your View after Animation
            });
        }
    }
/**
 * hide all option menu items
 */
    public void hideOptionMenu()
    {
        // Every menu item field must already be assigned; a null item throws here.
        mPreviewItem.setVisible(false);
        mSettingsItem.setVisible(false);
        mBillingItem.setVisible(false);
        mPlansItem.setVisible(false);
        mFilter.setVisible(false);
        mAdd.setVisible(false);
    }
    /**
     * show the preview, settings, billing and plans menu items
     */
    public void showOptionMenu() {
        // Filter and add are not included, so they keep whatever visibility they already had.
        mPreviewItem.setVisible(true);
        mSettingsItem.setVisible(true);
        mBillingItem.setVisible(true);
        mPlansItem.setVisible(true);
    }
    /**
     * switch the toolbar to the inner page colors
     *
     * @param showPreview - show prevew icon
     * @param finalPage   - when false, fade in the small icon and the label
     */
    public void setInnerFragmetUI(boolean showPreview,boolean finalPage) {
        // Hides the header background image and overlay that setOuterFragmetUI shows, giving the
        // toolbar its plain inner look.
        findViewById(R.id.imgBack).setVisibility(View.GONE);
        findViewById(R.id.semiTransparent).setVisibility(View.GONE);
        appHelpers.changePngColor(arrowBack,ContextCompat.getColor(extendAdminActivity.this,R.color.adminFormBorder));
        Drawable overflowIcon = toolbar.getOverflowIcon();

        if (overflowIcon != null) {
            // mutate gives this drawable its own state, so the color filter does not tint other
            // drawables loaded from the same resource. MULTIPLY on a white icon yields the border
            // color.
            Drawable newIcon = overflowIcon.mutate();
            newIcon.setColorFilter(ContextCompat.getColor(extendAdminActivity.this,R.color.adminFormBorder), PorterDuff.Mode.MULTIPLY);
            toolbar.setOverflowIcon(newIcon);
        }

        Drawable prevIcon = mPreviewItem.getIcon();
        if(prevIcon!=null){
            // When the preview icon is null, showPreview has no effect and the item's visibility
            // is left unchanged. A hidden preview item is shown again by hideFinalLabel or
            // showOptionMenu.
            if(!showPreview)
                mPreviewItem.setVisible(false);
            else{
                Drawable newIcon = prevIcon.mutate();
                newIcon.setColorFilter(ContextCompat.getColor(extendAdminActivity.this,R.color.adminFormBorder), PorterDuff.Mode.MULTIPLY);
                mPreviewItem.setIcon(newIcon);
            }
        }
        toolbarLabel.setTextColor(ContextCompat.getColor(extendAdminActivity.this,R.color.adminFormBorder));
        // With finalPage true, the icon and label alpha are left unchanged.
        if(!finalPage)
            displayIconAndLabel(false);
    }
/**
 * show only the inner label in the toolbar
 */
    public void showFinalLabel(String label) {
        // The inner label replaces the normal label and icon, and the back arrow turns dark blue.
        toolbarLabelInner.setText(label);
        appHelpers.changePngColor(arrowBack,ContextCompat.getColor(extendAdminActivity.this,R.color.adminBlueDark));
        toolbarLabel.setVisibility(View.GONE);
        smallIcon.setVisibility(View.GONE);
        toolbarLabelInner.setVisibility(View.VISIBLE);
//                            hide the FabButton
        findViewById(R.id.fab).setVisibility(View.GONE);
    }

    /**
     * Reverses showFinalLabel, except for the floating button, which is not made visible again
     * here. The preview item is shown whatever showPreview was earlier.
     */
    public void hideFinalLabel() {
        appHelpers.changePngColor(arrowBack,ContextCompat.getColor(extendAdminActivity.this,R.color.adminFormBorder));
        toolbarLabel.setVisibility(View.VISIBLE);
        smallIcon.setVisibility(View.VISIBLE);
        toolbarLabelInner.setVisibility(View.GONE);
        mPreviewItem.setVisible(true);

    }

    /**
     * Restores the header background and tints the arrow, preview icon and label white, then fades
     * out the icon and label. The overflow icon is not retinted, so it keeps the tint set by
     * setInnerFragmetUI.
     */
    public void setOuterFragmetUI() {
        findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        findViewById(R.id.semiTransparent).setVisibility(View.VISIBLE);

        appHelpers.changePngColor(arrowBack,ContextCompat.getColor(extendAdminActivity.this,R.color.white));

        Drawable prevIcon = mPreviewItem.getIcon();
        if(prevIcon!=null){

            Drawable newIcon = prevIcon.mutate();
            newIcon.setColorFilter(ContextCompat.getColor(extendAdminActivity.this,R.color.white), PorterDuff.Mode.MULTIPLY);
            mPreviewItem.setIcon(newIcon);
        }

        toolbarLabel.setTextColor(ContextCompat.getColor(extendAdminActivity.this,R.color.white));
        hideIconAndLabel();
    }
    //    open translucent popup with specific label in the top
    public void openBlackPopup(String label){
        openBlackPopup(label, false);

    }
    //    open translucent popup with specific label in the top
    public void openBlackPopup(String label,boolean collapseKeyboard){

        //        blur the background behind the popup
        if(root!=null){
            // Relies on hiddenPanel having been created alongside root in onCreate. The root view
            // is captured, downsampled by 2, blurred with radius 25 off the main thread, and then
            // placed into blurImage.
            ImageView blurImage=(ImageView)hiddenPanel.findViewById(R.id.blurImage);
            Blurry.with(extendAdminActivity.this)
                    .radius(25)
                    .async()
                    .sampling(2)
                    .capture(root)
                    .into(blurImage);
        }
//        make the popup transparent
        hiddenPanel.findViewById(R.id.roundedLayout).setBackgroundColor(Color.TRANSPARENT);

        //        this code open popup with black background and the btnOk in the top
//        move the header near the top and remember its original top margin
        RelativeLayout popupHeader=(RelativeLayout)hiddenPanel.findViewById(R.id.popupHeader);
        // The header gets fresh LinearLayout params that keep its side and bottom margins. Only
        // the top margin changes, to 30 pixels.
        ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams) popupHeader.getLayoutParams();
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Calling this twice without closing in between saves 30 as the original value, and
        // closePopUp then restores 30.
        popupTopMargin=lp.topMargin;
        relativeParams.setMargins(lp.leftMargin, 30, lp.rightMargin, lp.bottomMargin);

        hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(relativeParams);
        // The OK button appears only in black popups; closePopUp hides it again.
        hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);

//        hide the floatingButton
        showFloatingButton=false;
        //            open the popup
        openPopUp(label, collapseKeyboard);
    }

    /**
     * show popup with specific label
     * @param label - the label under the header
     */
    public void openPopUp(String label){
        openPopUp(label, false);

    }

    /**
     * show popup with specific label
     * @param label - the label under the header
     */
    public void openPopUp(String label, boolean collapseKeyboard){

        // ADJUST_NOTHING stops the window from resizing for the keyboard while the popup is open,
        // and the KeyboardUtil on the content view is disabled. closePopUp reverses both with a
        // new KeyboardUtil on the same view.
        if(collapseKeyboard){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
            keyboardUtil.disable();
        }

        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {}
            @Override
            public void onAnimationRepeat(Animation arg0) {}
            @Override
            public void onAnimationStart(Animation arg0) {
            popupOpen=true;}
        });

        // The panel becomes visible before the slide-up starts, so it is drawn during the
        // animation.
        hiddenPanel.setVisibility(View.VISIBLE);
        // closePopUp shows the floating button again only if it is showing now.
        showFloatingButton=findViewById(R.id.fab).getVisibility()==View.VISIBLE;
        findViewById(R.id.fab).setVisibility(View.GONE);
        ((TextView)hiddenPanel.findViewById(R.id.popupLabel)).setText(label);
        hiddenPanel.startAnimation(bottomUp);

    }

    public void closePopUp(){closePopUp("");}

    public void closePopUp(final String action){
        // The resize mode and keyboard handling are restored whether or not openPopUp collapsed
        // the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
        keyboardUtil.enable();
        appHelpers.closeKeyboard(getSystemService(extendAdminActivity.this.INPUT_METHOD_SERVICE),hiddenPanel.getWindowToken());
        Animation animOut = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationStart(Animation arg0) {}

            // All resetting waits for the slide-down to end, so the panel's content stays visible
            // while it moves out.
            @Override public void onAnimationEnd(Animation arg0) {
                popupOpen=false;
                // GONE removes the panel from layout, unlike the INVISIBLE state it starts in.
                hiddenPanel.setVisibility(View.GONE);

                //        reset popup to white rounded
                appHelpers.setBackgroundDrawableToObject(hiddenPanel.findViewById(R.id.roundedLayout), ContextCompat.getDrawable(extendAdminActivity.this, R.drawable.rounded_white_card));
                LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout popupHeader=(RelativeLayout)hiddenPanel.findViewById(R.id.popupHeader);
                ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams) popupHeader.getLayoutParams();
                // Puts the header back to the top margin saved by openBlackPopup, reversing its
                // move to 30 pixels.
                relativeParams.setMargins(lp.leftMargin, popupTopMargin, lp.rightMargin, lp.bottomMargin);
                hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(relativeParams);
                hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
                //        clear the popup label
                ((TextView)hiddenPanel.findViewById(R.id.popupLabel)).setText("");

                //        remove any item in the popupData
                ((LinearLayout)hiddenPanel.findViewById(R.id.popupData)).removeAllViews();

//                show again the floating button, if the popup hid it
                if(showFloatingButton)
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);

                // The action string picks the follow-up step. "afterPurchase" shows a thank-you
                // message and goes back. "afterPurchaseNew" also opens SubmissionFragment when
                // this is a MyApp. "afterChangeTheme" sets the THEME_CHANGED result and goes back.
                // Any other value, including the "" passed by closePopUp(), only closes the popup.
                // A null action throws here.
                if(action.equals("afterPurchase")){
                    appHelpers.mess(extendAdminActivity.this, (ViewGroup)findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.thx_for_purchase),
                            "error",false);
                    // globalGoBack finishes the whole activity when the fragment back stack is
                    // empty.
                    globalGoBack();
                }
                if(action.equals("afterPurchaseNew")){
                    appHelpers.mess(extendAdminActivity.this, (ViewGroup)findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.thx_for_purchase_and_fill),
                            "error",false);
                    globalGoBack();
                    // The fragment is opened after the back-stack pop has been requested, so it
                    // lands on the popped stack.
                    if(extendAdminActivity.this instanceof MyApp)
                        ((MyApp)extendAdminActivity.this).openFragment("SubmissionFragment", true);
                }
                if(action.equals("afterChangeTheme")) {
                    extendAdminActivity.this.setResult(MyApp.THEME_CHANGED, null);
                    globalGoBack();
                }
            }});

        hiddenPanel.startAnimation(animOut);
    }
    /**
     * The two ids are checked independently. Clicks from any other view do nothing here.
     */
    public void onClick(View v) {
        if ( v.getId() == R.id.arrowBack ) {
            globalGoBack();
        }
        if ( v.getId() == R.id.btnClosePopUp ) {
            closePopUp();
        }


    }

    public void getJSON(int requestCode, String json)
	{
        // Only SERVER_ERROR shows the communication-error message. Any other request code,
        // including SERVER_GOOD_RESPONSE from logout, gets no action here.
        if(requestCode==SERVER_ERROR){
            appHelpers.mess(extendAdminActivity.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }


}
