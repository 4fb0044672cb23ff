/*
 * Binds a list of favorite businesses, each a map of string fields, to grid cells that show an
 * icon, a name and a category and offer three buttons. getView inflates or recycles a cell, caches
 * its child views in a ViewHolder, fills them from the row at that position and wires the buttons.
 * The open button picks a layout activity class by name and starts it, and the add-icon button
 * hands the row to appShortcuts. Rows are read by key both when a cell is bound and again when a
 * button is clicked, so the list must still match what the grid shows.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;

import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoGridAdapter extends BaseAdapter
{
	private Activity activity;
	/**
	 * Shared with the caller: the constructor stores the passed list itself, so changes the caller
	 * makes show up on the next getCount and getView.
	 */
	ArrayList<HashMap<String, String>> bizList = new ArrayList<HashMap<String, String>>();
	/**
	 * An inflater from this adapter's own activity.
	 */
	private LayoutInflater inflater = null;

	/**
	 * Holds the last cell built or reused by getView and is overwritten on every call, so it only
	 * means something within a single getView.
	 */
	View vi;
	/**
	 * Set to true after the open button starts a layout activity; nothing in this class resets it.
	 */
	boolean activitySwitchFlag = false;

	// imageLoader
	public myImageLoader imageLoader;
	public boolean isScrolling;
	
	public Typeface paptapFont;

	public FavoGridAdapter(Activity pActivity, ArrayList<HashMap<String, String>> pBizList)
	{
		activity = pActivity;
		bizList = pBizList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The typeface is loaded from the app assets once per adapter and reused for every text
		// view in every cell.
		this.paptapFont=Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");
		imageLoader = new myImageLoader(activity);
	}

	public int getCount()
	{
		return bizList.size();
	}

	/**
	 * Returns the position itself rather than the row map, so callers that need the data must
	 * index bizList.
	 */
	public Object getItem(int pos)
	{
		return pos;
	}

	public long getItemId(int pos)
	{
		return pos;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		vi = convertView;
		final ViewHolder holder;
		// A null convertView means no recycled cell is available, so a new one is inflated and its
		// child lookups are cached in its tag; later reuses skip findViewById.
		if (convertView == null)
		{
			vi = inflater.inflate(R.layout.biz_favorites_layout, null);
			holder = new ViewHolder();

			holder.imgGrid = (ImageView) vi.findViewById(R.id.imgGridInflater);
			holder.txtGrid = (TextView) vi.findViewById(R.id.griditemtext);
			holder.griditemsubtext = (TextView) vi.findViewById(R.id.griditemsubtext);
			holder.btnRemove = (TextView) vi.findViewById(R.id.btnRemove);
			holder.btnAddIcon = (TextView) vi.findViewById(R.id.btnAddIcon);
			holder.btnOpen = (TextView) vi.findViewById(R.id.btnOpen);
			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) vi.getTag();
		}

		// The icon name is stored on the image view and passed to the loader along with a key
		// built from the row's id, e.g. biz_id 42 gives icon/42.
		holder.imgGrid.setTag(bizList.get(position).get("biz_icon").trim());
        imageLoader.DisplayLocalImage(bizList.get(position).get("biz_icon").trim(), holder.imgGrid, String.format("icon/%s",bizList.get(position).get("biz_id").trim()), 60, 60);

		// Setting all values in Grid item
		String bizShotName = bizList.get(position).get("biz_short_name").trim();
		// Undoes backslash escaping of quotes: the pattern matches a backslash followed by an
		// apostrophe, so Joe\'s becomes Joe's; the next line does the same for double quotes.
		bizShotName = bizShotName.replaceAll("\\\\'", "'");
		bizShotName = bizShotName.replaceAll("\\\\\"", "\"");
		holder.txtGrid.setText(bizShotName);
		holder.txtGrid.setTypeface(this.paptapFont);

		holder.griditemsubtext.setText(bizList.get(position).get("biz_category_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.griditemsubtext.setTypeface(this.paptapFont);
		
		// The click handler reads its row index from this tag, so the index always matches the row
		// the cell was last bound to.
		holder.btnOpen.setTag(position);
		holder.btnOpen.setText(activity.getResources().getString(R.string.menu_label_137));
		holder.btnOpen.setTypeface(this.paptapFont);
		holder.btnOpen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int index = (Integer) v.getTag();

				// The row must also carry biz_first_id, biz_num_mod, biz_mod_mod_name and
				// ms_view_type, or trim() throws here; a null biz_layout takes the default below.
				String biz_id = bizList.get(index).get("biz_id").trim();
				String biz_first_id = bizList.get(index).get("biz_first_id").trim();
				String biz_num_mod = bizList.get(index).get("biz_num_mod").trim();
				String biz_mod_mod_name = bizList.get(index).get("biz_mod_mod_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
				String ms_view_type = bizList.get(index).get("ms_view_type").trim();
				String biz_layout = bizList.get(index).get("biz_layout") == null ? null : bizList.get(index).get("biz_layout").trim();

				// go to activity of Shortcut
				// set the biz infomation
				BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
				appHelpers.setSession("fromShortcut", "0", FavoGridAdapter.this.activity);
				
				// set faforite tab
				if (!appHelpers.isOnline(FavoGridAdapter.this.activity))
				{
					BizInfo.BizProperty.set_biz_first_name("favorites.Favorites");
				}

				// in case of biz_layout is null
				if (biz_layout == null)
				{
					biz_layout = "1";
					ms_view_type = "Menu";
					// set flag that the biz must make info calls
					BizInfo.BizProperty.set_must_update(true);
				}

				// The activity is opened at menu level 1 under parent 0, with modID taken from
				// biz_first_id and fromMenu set to 0.
				Bundle bBiz = new Bundle();
				bBiz.putString("biz_id", biz_id);
				bBiz.putString("biz_num_mod", biz_num_mod);
				bBiz.putString("modID", biz_first_id);
				bBiz.putString("biz_mod_mod_name", biz_mod_mod_name);
				bBiz.putString("ms_level_no", "1");
				bBiz.putString("md_parent", "0");
				bBiz.putString("ms_view_type", ms_view_type);
				bBiz.putString("fromMenu", "0");

				Intent i = null;
				try
				{
					// The activity class is chosen by name from biz_layout, e.g. "1" gives
					// com.jaltaTix.Layout1. If no such class exists, nothing starts and
					// activitySwitchFlag stays false.
					i = new Intent(FavoGridAdapter.this.activity, Class.forName(String.format("com.jaltaTix.Layout%s",biz_layout)));
					i.putExtras(bBiz);
					((Activity) v.getContext()).startActivityForResult(i, 101);

					// Flag - On
					FavoGridAdapter.this.activitySwitchFlag = true;
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		});	

		// The add-icon button passes the row's short name, id and icon to
		// appShortcuts.saveShortcut.
		holder.btnAddIcon.setTag(position);
		holder.btnAddIcon.setText(activity.getResources().getString(R.string.menu_label_188));
		holder.btnAddIcon.setTypeface(this.paptapFont);
		holder.btnAddIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int index = (Integer) v.getTag();

				String biz_id = bizList.get(index).get("biz_id").trim();
				String bizName= bizList.get(index).get("biz_short_name").trim();
				String bizIcon= bizList.get(index).get("biz_icon").trim();
				
				appShortcuts appsh= new appShortcuts(FavoGridAdapter.this.activity);
				appsh.saveShortcut(bizName, biz_id, bizIcon);
			}
		});	
		
		// Remove from Favorites
		holder.btnRemove.setTag(bizList.get(position).get("biz_id").trim());
		// Unlike the other two buttons, the remove button carries the row's biz_id as its tag
		// rather than the position.
		holder.btnRemove.setText(activity.getResources().getString(R.string.menu_label_202));
		holder.btnRemove.setTypeface(this.paptapFont);
		
		return vi;
	}

	/**
	 * Caches a cell's child views so that rebinding a recycled cell needs no view lookups.
	 */
	public static class ViewHolder
	{
		public ImageView imgGrid;
		public TextView txtGrid;
		public TextView griditemsubtext;
		public TextView btnRemove;
		public TextView btnAddIcon;
		public TextView btnOpen;
		
	}
}
