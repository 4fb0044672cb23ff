/*
 * Turns a JSON array of businesses into list cells, each showing a business icon and its short
 * name. The constructor finds the cell layout by resource name, loads the font and creates one
 * image loader that every cell shares. getView inflates a cell only when no recycled one is given,
 * keeps its two views in a ViewHolder stored as the cell's tag, and fills them again on every
 * bind. The array is kept as given, so getCount and getItem read it as it is at that moment.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One horizontal row of the featured screen (editors' choice, newest, top). The cell layout is
 * looked up by the name the caller gives.
 */
public class FeaturedAdapter extends BaseAdapter
{
	private Activity activity;
	private JSONArray bizList;
	private int itemLayout;
	private LayoutInflater inflater;

	public myImageLoader imageLoader;
	public Typeface paptapFont;

	public FeaturedAdapter(Activity pActivity, JSONArray pBizList, String itemLayoutName)
	{
		activity = pActivity;
		bizList = pBizList;
		// getIdentifier returns 0 when no layout has this name, and inflate cannot use 0, so the
		// name must match a layout resource.
		itemLayout = activity.getResources().getIdentifier(itemLayoutName, "layout", activity.getPackageName());
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The font is read from assets once per adapter and reused for every cell.
		paptapFont = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");
		imageLoader = new myImageLoader(activity);
	}

	public int getCount()
	{
		return bizList.length();
	}

	public Object getItem(int pos)
	{
		// optJSONObject returns null for an index out of range or an entry that is not a JSON
		// object.
		return bizList.optJSONObject(pos);
	}

	public long getItemId(int pos)
	{
		// The position is the id, so ids follow positions and do not stay with a business when the
		// array changes.
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		ViewHolder holder;
		if (vi == null)
		{
			vi = inflater.inflate(itemLayout, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) vi.findViewById(R.id.featuredItemIcon);
			holder.name = (TextView) vi.findViewById(R.id.featuredItemName);
			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) vi.getTag();
		}

		try
		{
			// A missing biz_icon or biz_short_name throws JSONException, which the catch only
			// logs, so a recycled cell can keep the icon or name it showed before.
			String icon = bizList.getJSONObject(position).getString("biz_icon").trim();
			// For example, a base B from the session and icon a.png give B/icon/a.png, which
			// returnImageURL gets together with the bare file name.
			String fullURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", activity), icon), icon);
			holder.icon.setTag(fullURL);
			imageLoader.DisplayLiveImage(fullURL, activity, holder.icon, 80, 80);

			// Escaped quotes are undone after the trim, so a name stored as O\'Neil shows as
			// O'Neil.
			holder.name.setText(bizList.getJSONObject(position).getString("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
			holder.name.setTypeface(paptapFont);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return vi;
	}

	public static class ViewHolder
	{
		ImageView icon;
		TextView name;
	}
}
