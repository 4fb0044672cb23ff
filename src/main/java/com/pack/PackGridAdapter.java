package com.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of the apps in a pack. Each cell shows the business icon and name; a tap opens that
 * business's app.
 */
public class PackGridAdapter extends BaseAdapter
{
	private Activity activity;
	ArrayList<HashMap<String, String>> bizList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater = null;

	View vi;

	// imageLoader
	public myImageLoader imageLoader;

	// The pack's font, named by the pack property under assets/fonts.
	public Typeface packFont;

	public PackGridAdapter(Activity pActivity, ArrayList<HashMap<String, String>> pBizList)
	{
		activity = pActivity;
		bizList = pBizList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.packFont = Typeface.createFromAsset(activity.getAssets(), String.format("fonts/%s", PackInfo.PackProperty.get_pack_font()));
		imageLoader = new myImageLoader(activity);
	}

	public int getCount()
	{
		return bizList.size();
	}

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

		// Same icon URL as the market grid: <paptapUrl>/icon/<biz_icon>.
		final String fullURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", activity),
																		bizList.get(position).get("biz_icon").trim()),
														 bizList.get(position).get("biz_icon").trim());

		if (convertView == null)
		{
			vi = inflater.inflate(R.layout.pack_grid_item, null);
			holder = new ViewHolder();

			holder.imgGrid = (ImageView) vi.findViewById(R.id.imgGridInflater);
			holder.txtGrid = (TextView) vi.findViewById(R.id.griditemtext);
			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) vi.getTag();
		}

		// The URL tag lets the loader match a finished download to the cell still showing that row.
		holder.imgGrid.setTag(fullURL);
		try
		{
			imageLoader.DisplayLiveImage(fullURL, activity, holder.imgGrid, 60, 60);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		holder.txtGrid.setText(bizList.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.txtGrid.setTypeface(this.packFont);

		// Set again on every bind, so a recycled cell opens the row it shows now.
		vi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openApp(position);
			}
		});

		return vi;
	}

	/**
	 * Open the business app of a row, with the extras the market's preview passes.
	 * An unknown biz_layout is logged and nothing opens.
	 */
	private void openApp(int position)
	{
		BizInfo.BizProperty.set_biz_first_name("category.Category");
		// The shared biz id is emptied so the business app loads this business.
		BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
		appHelpers.setSession("fromShortcut", "0", activity);

		Bundle bBiz = new Bundle();
		bBiz.putString("biz_id", bizList.get(position).get("biz_id").trim());
		bBiz.putString("biz_num_mod", bizList.get(position).get("biz_num_mod").trim());
		bBiz.putString("modID", bizList.get(position).get("biz_first_id").trim());
		// The market's preview passes an empty module name as well.
		bBiz.putString("biz_mod_mod_name", "");
		bBiz.putString("ms_level_no", "1");
		bBiz.putString("md_parent", "0");
		bBiz.putString("ms_view_type", bizList.get(position).get("ms_view_type").trim());
		bBiz.putString("fromMenu", "0");
		try
		{
			// biz_layout "3" opens com.jaltaTix.Layout3.
			Intent i = new Intent(activity, Class.forName(String.format("com.jaltaTix.Layout%s", bizList.get(position).get("biz_layout").trim())));
			i.putExtras(bBiz);
			activity.startActivityForResult(i, 101);
		}
		catch (ClassNotFoundException e)
		{
			Log.w("error", e.getMessage());
		}
	}

	/**
	 * Holds the cell's child views so lookups happen only on first inflation.
	 */
	public static class ViewHolder
	{
		public ImageView imgGrid;
		public TextView  txtGrid;
	}
}
