/*
 * Shows each subcategory from a list of string maps as a button labelled with its trimmed
 * sub_cat_name in the bundled font, recycling rows through a ViewHolder kept in the view tag. Each
 * button frame is tagged with its position, which the tap handler uses to find the entry. If that
 * entry's biz_count is zero, the tap shows an error message instead of navigating. Any other tap
 * saves the id under SUB_CAT_ID in the session and opens Main for a result, passing the id, the
 * name and layout set to bizlist.
 */
package com.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "ParserError", "ParserError" })
public class ButtonSubCatAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> subCategoryList = new ArrayList<HashMap<String, String>>();
	// Static, so the last adapter constructed sets the inflater used by all instances.
	private static LayoutInflater inflater = null;
	public Typeface paptapFont;
	public boolean activitySwitchFlag = false;
	public boolean isScrolling;
	View itemView;

	public static class ViewHolder {
		public TextView txt;
		public FrameLayout frmLayout;

	}

	private Activity activity;

	public ButtonSubCatAdapter(Activity pActivity,
			ArrayList<HashMap<String, String>> pCategoryList) {

		activity = pActivity;
		subCategoryList = pCategoryList;
		paptapFont = Typeface.createFromAsset(activity.getAssets(),
				"fonts/avantgargotitctregular.ttf");
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return subCategoryList.size();
	}

	public Object getItem(int pos) {
		return pos;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(final int position, View pConvertView, ViewGroup pParent) {

		itemView = pConvertView;
		ViewHolder holder;

		if (pConvertView == null) {
			// inflate the layout
			itemView = inflater.inflate(R.layout.button_layout, null);
			// well set up the ViewHolder
		
			holder = new ViewHolder();
			holder.frmLayout = (FrameLayout) itemView
					.findViewById(R.id.frameButton);
			holder.txt = (TextView) itemView.findViewById(R.id.txtButton);

			// store the holder with the view.
			itemView.setTag(holder);
		} else {
			// we've just avoided calling findViewById() on resource every
			// time
			// just use the viewHolder
			holder = (ViewHolder) itemView.getTag();
		}

		// Unlike the category buttons, the name is shown as is, not upper-cased; each map must
		// contain sub_cat_name, or trim throws.
		String subcatname = subCategoryList.get(position).get("sub_cat_name").trim();
		
		holder.txt.setText(subcatname);
		holder.txt.setTypeface(paptapFont);

		
		holder.frmLayout.setTag(Integer.valueOf(position));
		holder.frmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int index = (Integer) v.getTag();
				String count = subCategoryList.get(index).get("biz_count").trim();
				
				// This is a string comparison after trim, so " 0 " counts as empty, while "00"
				// does not and would navigate.
				if (count.equals("0")){
					// The message is drawn using the current activity's custom_toast_layout_id
					// view and the menu_label_31 string, marked as an error.
					appHelpers.mess(
							(Activity) v.getContext(),
							(ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id),
							v.getResources().getString(R.string.menu_label_31), "error");
				}
				else{
				
				String catid = subCategoryList.get(index).get("sub_cat_id").trim();
				// The id is stored in the session and is also put into the intent extras below.
				appHelpers.setSession("SUB_CAT_ID", catid,activity);
				Bundle b = new Bundle();
				Intent i = new Intent(activity, Main.class);
				b.putString("SUB_CAT_ID", catid);
				b.putString("TEXT", subCategoryList.get(index).get("sub_cat_name").trim());
				b.putString("layout", "bizlist");
				i.putExtras(b);
				((Activity) v.getContext()).startActivityForResult(i, 1);
				}

			}
		});

		return itemView;
	}

}
