/*
 * Wraps each subclass screen inside a shared market frame and adds a pack background, a spinning
 * loading overlay and a slide-up pack menu panel. Subclasses must set pack_id before calling
 * setContentView, because that call builds bi from it. The loading, offline and menu methods all
 * rely on views and fonts that setContentView looks up. The menu runs as a chain of animations:
 * btn_menu_click slides the panel up and fills its five labels, and a row tap records its index
 * and calls closeMenu. removeOneItem then animates the rows away from the bottom one at a time,
 * and the final slide-down hands control to menuClickDo, which acts on the recorded index.
 */
package com.pack;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.market.MarketMain;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * This is the main activity for the applications in a pack.
 * It define the Offline screen and the pack menu  
 *
 */
public abstract class PackActivity extends FragmentActivity {
  /** The font used for the whole pack.*/
  public Typeface font;
  /** The paptap font.*/
  public Typeface paptapFont;
  /** The layout that is show at the current time.*/
  public String workingOnScreen = "";
  /** The progress dialog.*/
  public ProgressDialog pd;              
  /** The pack information and user interface.*/
  public PackInfo bi; 
  /** The pack id.*/
  public String pack_id;                                                    
  /**
   * Assigned by showLoading from the content view, so it is null until setContentView has run.
   */
  public LinearLayout loadingOverLayout;
  public ProgressBar mainProgressBarLoading;
  /**
   * Set to true just before the default back handling and before handing off to the email app.
   */
  public boolean activitySwitchFlag = false;                              
  public String fromMenu = null;                                          
  public String apiError;
  public String biz_num_mod = "";
  /**
   * marketContent is the slot inside fullLayout that receives the subclass layout; fullLayout is
   * what goes to super.setContentView.
   */
  protected FrameLayout marketContent;
  protected RelativeLayout fullLayout;
  /** The sliding menu.*/                                                                
  private ListView MenulistView;                                         
  /**
   * Created only when the slide-up animation ends, so it is null if the menu is closed before it
   * has first finished opening; closeMenu and removeOneItem shrink it row by row.
   */
  private ArrayList<String> menuValues;                                  
  private ArrayAdapter<String> adapter;                                  
  /**
   * Inflated against root but added to it hidden; the menu methods lay it out and show or hide it.
   */
  private ViewGroup hiddenPanel;                                         
  /** The flag indicator if menu is open.*/
  private boolean isPanelShown = false;                                  
  /**
   * Index of the tapped menu row for menuClickDo; -1 means no row was chosen.
   */
  private int menuClickPosition;                                         
  /** The height of the screen.*/
  private int screenHeight = 0;                                          
  /** The position of the menu item.*/
  private int position = -1;                                             
  /** The main parent. */
  private RelativeLayout mainLayout;   
  
  /* (non-Javadoc)
   * @see android.app.Activity#setContentView(int)
   */
  @Override
  public void setContentView(int pLayoutResID) 
  {    
    // Loaded first so that offlineScreen can apply it to its labels.
    paptapFont = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
    try 
    {
      // The subclass layout is inflated into market_content of activity_market, so every screen
      // shares the same frame; on an inflation error the method returns before any content is set.
      fullLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_market, null);
      marketContent = (FrameLayout) fullLayout.findViewById(R.id.market_content);
      getLayoutInflater().inflate(pLayoutResID, marketContent, true);
    }
    catch (Exception ex)
    {
      
      return;
    } 
    super.setContentView(fullLayout);
    // PackInfo is built from pack_id here, so a subclass must assign pack_id before calling this
    // method.
    bi = new PackInfo(pack_id, this);
    mainLayout = (RelativeLayout)findViewById(R.id.container_main);
    
    // Picks the background setter by API level: before Jelly Bean the older setBackgroundDrawable,
    // and from Lollipop the getDrawable overload that takes a theme, given null here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
    {
      mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.packbackground));
    }
    else
    {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
      {
        appHelpers.setBackgroundNewSDK(mainLayout, getResources().getDrawable(R.drawable.packbackground));
      }
      else
      {
        appHelpers.setBackgroundNewSDK(mainLayout, getResources().getDrawable(R.drawable.packbackground, null));
      }
    }
    
    // Starts the spinner at once; subclasses call hideLoading when their content is ready.
    showLoading();
    
    // The height is only known after the first layout pass; the listener captures it once and
    // removes itself, and btn_menu_click uses it as the panel's bottom edge.
    ViewTreeObserver vto = mainLayout.getViewTreeObserver(); 
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
      @Override 
      public void onGlobalLayout() { 
        screenHeight = mainLayout.getHeight();
        mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
      } 
    });
    ViewGroup root = (ViewGroup)findViewById(R.id.root);
    hiddenPanel = (ViewGroup)getLayoutInflater().inflate(R.layout.market_pack_menu, root, false);
    hiddenPanel.setVisibility(View.INVISIBLE);
    MenulistView = (ListView)hiddenPanel.findViewById(R.id.pack_menu_list);
    hiddenPanel.findViewById(R.id.hidden_panel).setBackgroundColor(Color.WHITE);
    root.addView(hiddenPanel);
  }
  
  /**
   * The on click event of the menu button.
   * 
   * @param view
   */
  public void btn_menu_click(View view)
  {
    // A row tap overwrites this before closeMenu runs, while a second press of the menu button
    // leaves it at -1, so menuClickDo matches no case.
    menuClickPosition = -1;
    
    if(!isPanelShown) 
    {
      // Lays the panel out across mainLayout's width, from y 150 down to the measured height,
      // before making it visible.
      hiddenPanel.layout(mainLayout.getLeft(), 150, mainLayout.getRight(), screenHeight);
        
      hiddenPanel.setVisibility(View.VISIBLE);
      
      Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);

      bottomUp.setAnimationListener(new Animation.AnimationListener() 
      {     
        @Override 
        public void onAnimationStart(Animation animation) {} 
        @Override 
        public void onAnimationRepeat(Animation animation) {} 
        // Rows are filled only once the panel has finished sliding up, so the list swings in on a
        // fully shown panel.
        @Override 
        public void onAnimationEnd(Animation animation) 
        { 
          //get the menu labels 
          menuValues = new ArrayList<String>() 
              {
                // Needed because this anonymous subclass of the Serializable ArrayList adds the
                // five labels in its instance initializer.
                private static final long serialVersionUID = -1773393753338094625L;

                {
                  add(PackInfo.PackProperty.get_pack_menu_1());
                  add(PackInfo.PackProperty.get_pack_menu_2());
                  add(PackInfo.PackProperty.get_pack_menu_3());
                  add(PackInfo.PackProperty.get_pack_menu_4());
                  add(PackInfo.PackProperty.get_pack_menu_5());
                }
          }; 

          //load the menu ListView 
          adapter = new ArrayAdapter<String>(PackActivity.this, R.layout.pack_menu_item, android.R.id.text1, menuValues); 

          // Wraps the plain adapter so rows swing in from the bottom, after giving the wrapper the
          // list it animates.
          SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter); 

          animationAdapter.setAbsListView(MenulistView); 

          if (animationAdapter.getViewAnimator() != null) 
          {
            // 50 ms per row keeps the swing-in short; the null check covers a wrapper without an
            // animator.
            animationAdapter.getViewAnimator().setAnimationDurationMillis(50);
          }

          MenulistView.setAdapter(animationAdapter); 

          //dismis the menu and the the event 
          MenulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
          {         
            @Override 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            { 
              // This position is the adapter row index and shadows the field of the same name; it
              // is kept for menuClickDo.
              menuClickPosition = position; 
              closeMenu();
            } 
          });
        } 
      }); 

      hiddenPanel.startAnimation(bottomUp); 

      // Set right after the animation starts, so a second press during the slide-up goes to
      // closeMenu.
      isPanelShown = true;
    }
    else 
    {
      closeMenu();
    }
  }
  /**
   * Close the menu.
   */
  private void closeMenu()
  {
    // Cleared first and restored in the catch, so if the list cannot be trimmed, for example while
    // menuValues is still null, the next menu press tries closing again.
    isPanelShown = false;
    
    try 
    {
      // The rows below the last one shown leave at once, the shown ones one by one
      position = MenulistView.getLastVisiblePosition();
      // Example: with five rows and only rows 0 to 3 on screen, position is 3, so row 4 is dropped
      // here and removeOneItem then animates rows 3, 2, 1 and 0 away.
      menuValues.subList(position + 1, menuValues.size()).clear();
      adapter.notifyDataSetChanged();
      removeOneItem();
    } 
    catch (Exception e) 
    {
      isPanelShown = true;
    }
  }
  /**
   * Remove the menu item after the user select a opr one from the menu.
   */
  private void removeOneItem() 
  {
    Animation animOut = AnimationUtils.loadAnimation(this, R.anim.menu_down);
    // getChildAt counts only visible children, so the adapter position is shifted by the first
    // visible position; with no scrolling the two are equal.
    MenulistView.getChildAt(position - MenulistView.getFirstVisiblePosition()).startAnimation(animOut);
    animOut.setAnimationListener(new Animation.AnimationListener()
    {
      @Override 
      public void onAnimationStart(Animation animation) {} 
      @Override 
      public void onAnimationRepeat(Animation animation) {} 
      @Override 
      public void onAnimationEnd(Animation animation) 
      { 
        // A row is dropped only after its own animation ends, and only then is the next one up
        // animated, so rows leave one at a time.
        menuValues.remove(position); 
        adapter.notifyDataSetChanged(); 

        // Row 0 is the last one left; once it is gone the whole panel slides down, and only after
        // that is the chosen action run.
        if (position == 0) 
        {
          Animation bottomDown = AnimationUtils.loadAnimation(PackActivity.this, R.anim.bottom_down);

          bottomDown.setAnimationListener(new Animation.AnimationListener() 
          { 
            @Override 
            public void onAnimationStart(Animation animation) {} 
            @Override 
            public void onAnimationRepeat(Animation animation) {} 
            @Override 
            public void onAnimationEnd(Animation animation) 
            {
              isPanelShown = false;

              // Moves the panel below mainLayout and hides it until the next open.
              hiddenPanel.layout(mainLayout.getLeft(), mainLayout.getBottom(), mainLayout.getRight(), screenHeight); 

              hiddenPanel.setVisibility(View.INVISIBLE); 

              menuClickDo();
            } 
          });

          hiddenPanel.startAnimation(bottomDown); 
        }
        else 
        {
          position--; 
          removeOneItem();
        } 
      } 
    });
  }
  /**
   * Run the action of the selected menu item.
   */
  private void menuClickDo()
  {         
    Intent screenIntent;
    // Cases follow the order of the five menu labels; any other value, including -1, does nothing.
    switch (menuClickPosition)
    {
      case 0://about
        {
          // Skipped when the about screen is already showing; otherwise PackList is started with
          // layout pack_about as the root of a new, cleared task.
          if (!workingOnScreen.equals("pack_about")) 
          {
            screenIntent = new Intent(PackActivity.this, PackList.class);
            Bundle b = new Bundle();
            b.putString("layout", "pack_about");
           
            screenIntent.putExtras(b);
            screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            screenIntent.setAction(Intent.ACTION_MAIN);
            startActivity(screenIntent);
          }
        }
        break; 
      case 1://share
        try
        {
          // The store link defaults to Google Play for this package and switches to the Amazon
          // store when appHelpers.isAmazon returns true.
          String googleUrl = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());
          if (appHelpers.isAmazon())
          {
            googleUrl = String.format("http://www.amazon.com/gp/mas/dl/android?p=%s", getPackageName());
          }
          String shortBody = PackInfo.PackProperty.get_pack_share_body();
          // Bodies longer than 140 characters are cut to their first 139; a 200-character body
          // gives a 139-character shortBody, while the full body is still passed along with it.
          if (!PackInfo.PackProperty.get_pack_share_body().equals("") && PackInfo.PackProperty.get_pack_share_body().length() > 140)
          {
            shortBody = PackInfo.PackProperty.get_pack_share_body().substring(0, 139);
          }
          appHelpers.onShareClick(this, PackInfo.PackProperty.get_pack_share_subject(), PackInfo.PackProperty.get_pack_share_body(), shortBody, googleUrl);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
          // An out-of-memory error only triggers a garbage collection request, and the menu action
          // then ends.
          System.gc();
        }
        break;

      case 2://rate & review
        try
        {
          Intent intent = new Intent (android.content.Intent.ACTION_VIEW);
          // Opens the store app on this package through a market URI; if that fails, the exception
          // is printed and nothing else happens.
          intent.setData(Uri.parse(String.format("market://details?id=%s", getPackageName())));

          startActivity(intent);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
          System.gc();
        }
        break;

      case 3://contact 
        try
        {
          Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
          String[] rec= {PackInfo.PackProperty.get_pack_email()};
          emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, rec);
          emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, PackInfo.PackProperty.get_pack_mail_subject());
          // The message/rfc822 type targets email apps, and the intent carries the pack address,
          // the mail subject and an empty body.
          emailIntent.setType("message/rfc822");
          emailIntent.putExtra(Intent.EXTRA_TEXT, "");
          activitySwitchFlag = true;
          startActivity(emailIntent);
        }
        catch (ActivityNotFoundException e)
        {
          // Shown when no installed app can take the send intent.
          appHelpers.mess(this, (ViewGroup)findViewById(R.id.custom_toast_layout_id), 
              getResources().getString(R.string.menu_label_30), "error");
        }
        break;

      case 4://get app!
        // When offline, shows the no-internet message instead of opening MarketMain.
        if (!appHelpers.isOnline(getApplicationContext()))
        {
          appHelpers.mess(this, (ViewGroup)findViewById(R.id.custom_toast_layout_id), 
              getResources().getString(R.string.no_internet), "error");
        }
        else
        {
          screenIntent = new Intent(PackActivity.this, MarketMain.class);
          Bundle b = new Bundle();
          b.putString("layout", "create_app_categories");
          screenIntent.putExtras(b);
          startActivity(screenIntent);
        }

        break;
    }
  }
  
  /**
   * Hide the loading image.
   */
  public void hideLoading()
  {
    // Relies on showLoading having assigned both views, which setContentView ensures.
    mainProgressBarLoading.clearAnimation();
    loadingOverLayout.setVisibility(View.GONE);
  }
  /**
   * Show the loading image.
   */
  public void showLoading()
  {
    // Views are looked up on every call, so this only works once the content view is set.
    loadingOverLayout = (LinearLayout)findViewById(R.id.loadingOverLayout);
    mainProgressBarLoading = (ProgressBar)findViewById(R.id.mainProgressBarLoading);
    
    // 1440 degrees over 4000 ms is four full turns every four seconds about the view's center,
    // repeating until hideLoading clears the animation.
    Animation anim = new RotateAnimation(
        0.0f, 1440.0f,
        Animation.RELATIVE_TO_SELF,   0.5f,
        Animation.RELATIVE_TO_SELF,   0.5f);

    anim.setDuration(4000);
    anim.setRepeatMode(Animation.RESTART);
    anim.setRepeatCount(Animation.INFINITE);
    anim.setFillEnabled(true);
    anim.setFillAfter(true);

    mainProgressBarLoading.startAnimation(anim);
    loadingOverLayout.setVisibility(View.VISIBLE);    
  }
  /**
   * Set the offline layout.
   * 
   * @return The offline layout.
   */
  public View offlineScreen()
  {
    // Inflated with no parent; the caller adds it to its own container.
    View offline = getLayoutInflater().inflate(R.layout.offline, null);


    TextView off_mess = (TextView) offline.findViewById(R.id.offline_message);
    off_mess.setText(getResources().getString(R.string.no_internet));
    // Uses paptapFont, which setContentView loads, so this must run after it.
    off_mess.setTypeface(paptapFont);

    TextView off_mess_reload = (TextView) offline.findViewById(R.id.offline_reload);
    off_mess_reload.setText(getResources().getString(R.string.menu_label_129));
    off_mess_reload.setTypeface(paptapFont);

    return offline;
  }
  /**
   * Reload the current layout.
   * 
   * @param view
   */
  public void btn_reload_Click(View view)
  {
    // Restarts PackList on the current layout and pack and finishes this instance.
    Intent intent = new Intent(PackActivity.this, PackList.class);
    // The "layout" and "packid" keys are the ones PackList.onCreate reads back.
    Bundle b = new Bundle();
    b.putString("layout", workingOnScreen);
    b.putString("packid", pack_id);
    intent.putExtras(b);
    startActivity(intent);
    finish();
  }
  /**
   * The event when the user click on the screen.
   * Hide the keyboard.
   * 
   * @param view
   */
  public void screen_Click(View view)
  {                              
    // Hides the soft keyboard for the window of the tapped view.
    appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), view.getWindowToken());
  }  
  /* (non-Javadoc)
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed()
  {
    // Marks the switch before the default back handling runs.
    activitySwitchFlag = true;
    super.onBackPressed();
  }
  /**
   * Show the back button.
   */
  public void showBackButton()
  {
    ImageView backButton = ((ImageView)findViewById(R.id.imgButtonBack));
    // Sets the arrow image before revealing the button.
    backButton.setImageResource(R.drawable.back_orange);
    backButton.setVisibility(View.VISIBLE);
  }
  /**
   * Go back.
   * 
   * @param view
   */
  public void btn_back_click(View view)
  {
    // Closes only this activity and returns to whatever is below it in the task.
    finish();
  } 
}
