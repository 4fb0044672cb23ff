/*
 * Shows each category from a list of string maps as a button labelled with the trimmed,
 * upper-cased cat_name in the bundled font. Views are recycled through a ViewHolder stored in the
 * tag, and each button frame carries its position as a tag. A tap reads that position back and
 * saves the category id in the session under CAT_ID. It then starts Main for a result, passing the
 * id, the name and layout set to subcategory.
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
public class ButtonCategoryAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
	// Static, so each newly built adapter of this class replaces the inflater used by all of them.
	private static LayoutInflater inflater = null;
	public Typeface paptapFont;
	public boolean activitySwitchFlag = false;
	public boolean isScrolling;
	// Holds the row view last built or reused by getView, which is what getView returns.
	View itemView;

	public static class ViewHolder {
		public TextView txt;
		public FrameLayout frmLayout;

	}

	private Activity activity;

	public ButtonCategoryAdapter(Activity pActivity,
			ArrayList<HashMap<String, String>> pCategoryList) {

		activity = pActivity;
		categoryList = pCategoryList;
		paptapFont = Typeface.createFromAsset(activity.getAssets(),
				"fonts/avantgargotitctregular.ttf");
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return categoryList.size();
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

		// Each map must hold a cat_name key, or trim throws; for example " shoes " is shown as
		// SHOES.
		String catname = categoryList.get(position).get("cat_name").trim();
		holder.txt.setText(catname.toUpperCase());
		holder.txt.setTypeface(paptapFont);

		
		// The position tag lets the click handler look up the entry this frame shows at the moment
		// of the tap.
		holder.frmLayout.setTag(Integer.valueOf(position));
		holder.frmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int index = (Integer) v.getTag();
				String catid = categoryList.get(index).get("cat_id").trim();
				appHelpers.setSession("CAT_ID", catid,activity);
				Bundle b = new Bundle();
				// Request code 1 is used for the result. The launching activity comes from the
				// tapped view's context, so that context must be an Activity.
				Intent i = new Intent(activity, Main.class);
				b.putString("Cat_id", catid);
				b.putString("TEXT", categoryList.get(index).get("cat_name").trim());
				b.putString("layout", "subcategory");
				i.putExtras(b);
				((Activity) v.getContext()).startActivityForResult(i, 1);

			}
		});

		return itemView;
	}

}
