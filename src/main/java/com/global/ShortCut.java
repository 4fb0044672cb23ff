package com.global;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.market.Main;
import com.models.pushManager;

import devTools.appHelpers;
import devTools.dbUtils;

/**
 * The launcher. A push's extras open its business app (pushManager.startPushChat); a home-screen
 * shortcut's extras (biz_id) open that business's app from the favourites; otherwise the market
 * opens on its featured screen.
 */
public class ShortCut extends Activity {

	/**
	 * The running launcher, used by pushManager to start the next screen and close this one.
	 */
	public static Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null && (pushManager.startPushChat(extras) || extras.getString("biz_id") != null && openBiz(extras.getString("biz_id")))) {
			finish();
			return;
		}

		Intent intent = new Intent(this, Main.class);
		Bundle b = new Bundle();
		b.putString("layout", "featured");
		intent.putExtras(b);
		intent.setAction(Intent.ACTION_MAIN);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens com.jaltaTix.Layout&lt;N&gt; for a business saved in the favourites, with the extras a
	 * preview from the market passes. False when the business isn't saved or its layout is unknown.
	 */
	private boolean openBiz(String bizId) {
		Cursor c = new dbUtils(this).dbGetRows("select * from tbl_favorites where biz_id = ?", bizId);
		try {
			if (c.getCount() == 0) {
				return false;
			}
			appHelpers.setSession("fromShortcut", "1", this);
			Bundle bBiz = new Bundle();
			bBiz.putString("biz_id", bizId);
			bBiz.putString("biz_num_mod", c.getString(c.getColumnIndex("biz_num_mod")));
			bBiz.putString("modID", c.getString(c.getColumnIndex("biz_first_id")));
			bBiz.putString("biz_mod_mod_name", "");
			bBiz.putString("ms_level_no", "1");
			bBiz.putString("md_parent", "0");
			bBiz.putString("ms_view_type", c.getString(c.getColumnIndex("biz_mainmenu_view_type")));
			bBiz.putString("fromMenu", "0");
			Intent i = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s", c.getString(c.getColumnIndex("biz_layout")))));
			i.putExtras(bBiz);
			startActivity(i);
			return true;
		} catch (ClassNotFoundException e) {
			Log.w("error", e.getMessage());
			return false;
		} finally {
			c.close();
		}
	}
}
