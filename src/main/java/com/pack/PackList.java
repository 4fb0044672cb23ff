/*
 * Shows one pack screen, chosen by the "layout" extra, inside the shared frame from PackActivity,
 * or the offline screen when there is no connection. For "applist" it fetches the pack and its
 * apps on a worker thread. The result comes back through a Handler that holds the activity weakly;
 * it hides the spinner and then either fills the grid or shows an error. For "pack_about" it fills
 * a header and a web view straight from PackInfo.PackProperty. The response, font and apiError
 * values that the worker writes are read on the main thread only after its message arrives.
 */
package com.pack;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.paptap.R;

import devTools.appApi;
import devTools.appHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class handles the app list screen to view what apps are include in a pack.
 *
 */
public class PackList extends PackActivity 
{
  /** The communication error message.*/
  String apiError;
  /** The pack details.*/
  ArrayList<HashMap<String, Object>> responsePack;
  /** The apps in the pack.*/
  ArrayList<HashMap<String, String>> response = new ArrayList<HashMap<String, String>>();
  /** The apps GridView.*/
  GridView grid;
  
  /** The adapter for the Grid View.*/
  PackGridAdapter adapter = null;
  /** The mian app handler, this handler will switch between the different options in the screen.*/
  private final mainHandler handler = new mainHandler(this);
  
  /**
   * Expects an extras bundle with "layout" and "packid"; the layout name is resolved as a layout
   * resource of this package.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // Unless the session value isAppetize is "1", the fullscreen flag is cleared so the status bar
    // stays visible.
    if (!appHelpers.getSession("isAppetize", this).equals("1"))
    {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }       
    
    Bundle b = getIntent().getExtras();
    String layout = b.getString("layout");
    // Set before setContentView, because PackActivity builds its PackInfo from pack_id there.
    pack_id = b.getString("packid");
    
    
    setContentView(R.layout.pack_template);

    // Kept so the menu's about entry and btn_reload_Click know which screen is showing.
    workingOnScreen = layout;
    
    //show the selected layout
    int layoutId = getResources().getIdentifier(layout, "layout", getPackageName());
    ViewGroup inclusionViewGroup = (ViewGroup) findViewById(R.id.inclusionlayout);
    View screen;
    
    // When offline, the offline screen replaces the requested layout and the spinner is hidden at
    // once, since nothing will load.
    if (appHelpers.isOnline(this))
    {
      screen = getLayoutInflater().inflate(layoutId, null);
      
    }
    else
    {
      screen = offlineScreen();
      hideLoading();
    }
    inclusionViewGroup.addView(screen);
    // Set after addView, once the view has layout params from its new parent, so the screen fills
    // the inclusion area.
    screen.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
    screen.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
    
    if (layout != null)
    {
      if (layout.equals("applist"))
      {
        // The grid is part of the applist layout; fillData loads the data that later fills it.
        grid = (GridView)findViewById(R.id.appsList);
        fillData();
      }
      // Only when online, since offline the about layout's views were never added.
      if (layout.equals("pack_about") && appHelpers.isOnline(this))
      {
        fillAbout();
      }
    }
    
  }
  /**
   * Fill the information for the pack about layout.
   */
  private void fillAbout()
  {
    // The pack font file name comes from PackProperty and is loaded from the assets fonts folder.
    font = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", PackInfo.PackProperty.get_pack_font()));
    showLoading();
    TextView headerLabel = (TextView)findViewById(R.id.textAboutUsHeader);
    headerLabel.setText(PackInfo.PackProperty.get_pack_menu_1());
    headerLabel.setTextColor(Color.parseColor(PackInfo.PackProperty.get_pack_label_color()));
    headerLabel.setTypeface(font);
    WebView webView = (WebView)findViewById(R.id.webViewInfo);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    webView.setScrollbarFadingEnabled(false);
    WebSettings webSettings = webView.getSettings();
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setUseWideViewPort(false);
    webSettings.setSupportZoom(false);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setAppCacheEnabled(false);
    // The about text from PackProperty is rendered as HTML with no base URL.
    webView.loadDataWithBaseURL(null, PackInfo.PackProperty.get_pack_about_text(), "text/html", "UTF-8", null);
    webView.setBackgroundResource(R.color.transparent70white);
    webView.setBackgroundColor(Color.TRANSPARENT);
    showBackButton();
    
    // Everything here runs synchronously, so the spinner started above is hidden before the method
    // returns.
    hideLoading();
  }
  /**
   * Fill the GridView with the biz details.
   */
  private void fillData()
  {
    // When offline, no request is made; onCreate has already shown the offline screen.
    if (appHelpers.isOnline(this))
    {
      Thread thread = new Thread(new Runnable()
      { 
        @Override
        public void run() 
        {
          try 
          { 
           
            // Pack details are handed to bi before the font name is read from PackProperty and
            // before the app list is requested.
            responsePack = appApi.get_pack(pack_id, PackList.this);
            bi.fillData(responsePack, PackList.this);
            font = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", PackInfo.PackProperty.get_pack_font()));
            response = appApi.get_pack_apps(pack_id, PackList.this);
            // Message 1 means both requests returned; any exception along the way sends 0 with the
            // communication error text instead.
            handler.sendEmptyMessage(1);
          } 
          catch (Exception e) 
          {
            apiError = getResources().getString(R.string.comunication_error);
            handler.sendEmptyMessage(0);
          }        
        }
      });
      thread.start();
    }
  }
  /**
   * @category GridView Load the biz details.
   */
  private void fillGrid()
  {
    // Uses the pack label, with the same color and font handling as the about screen.
    TextView headerLabel = (TextView)findViewById(R.id.textAboutUsHeader);
    headerLabel.setText(PackInfo.PackProperty.get_pack_label());
    headerLabel.setTextColor(Color.parseColor(PackInfo.PackProperty.get_pack_label_color()));
    headerLabel.setTypeface(font);

    adapter = new PackGridAdapter(this, response);
    grid.setAdapter(adapter);
  }
  /* (non-Javadoc)
   * @see android.app.Activity#onPause()
   */
  @Override
  public void onPause()
  {
    super.onPause();
  }
  /* (non-Javadoc)
   * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }
  /* (non-Javadoc)
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed() 
  {
    // Defers to PackActivity, which sets activitySwitchFlag before the default back handling.
    super.onBackPressed();
  }
  /**
   * The mainHandler class is a static keyword nested class.
   * The app use it to switch between the differet options in the screen
   *
   */
  private static class mainHandler extends Handler 
  {
    /**
     * The weak reference lets a finished activity be collected even while a message is still
     * queued; handleMessage then does nothing.
     */
    private final WeakReference<PackList> myClassWeakReference;
  
    public mainHandler(PackList myClassInstance) 
    {
      myClassWeakReference = new WeakReference<PackList>(myClassInstance);
    }
  
    @Override
    public void handleMessage(Message msg) 
    {  
      PackList myClass = myClassWeakReference.get();
      if(myClass != null)
      {
        try
        {
          // A failure to hide the spinner is printed and does not stop the message from being
          // handled.
          myClass.hideLoading();
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        if(msg.what == 1)
        {
          // The apps request signals failure through a first row whose biz_id is "error"; in that
          // case a message is shown instead of the grid.
          if (myClass.response.get(0).get("biz_id").equals("error"))
          {
            appHelpers.mess(myClass, (ViewGroup)myClass.findViewById(R.id.custom_toast_layout_id), 
                            myClass.getResources().getString(R.string.menu_label_49),
                            "error", Toast.LENGTH_SHORT, true);
          }
          else
          {
            myClass.fillGrid();
          }
        }
        else if (msg.what == 0)
        {
          // This is PackList's own apiError, which hides the field of the same name in
          // PackActivity and is the one the worker thread sets.
          appHelpers.mess(myClass, (ViewGroup)myClass.findViewById(R.id.custom_toast_layout_id), 
                          myClass.apiError, "error");
        }

        super.handleMessage(msg);
      }
    }
  }
}
