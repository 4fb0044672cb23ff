/*
 * Binds a list of businesses, each a map of string fields, to grid cells that show an icon loaded
 * from a URL, a name, a category and up to five action buttons. getView inflates or recycles a
 * cell through a ViewHolder, then fills it and attaches click handlers. The info button opens Main
 * with the row's details, while the go, email, call and sms buttons build ACTION_VIEW or
 * ACTION_SEND intents from the row and appear only when their field is non-empty. Each handler
 * reads its row index from the button's tag at click time, and a started call or sms sets
 * activitySwitchFlag.
 */
package com.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class GridAdapter extends BaseAdapter
{
	private Activity activity;
	/**
	 * Shared with the caller: the constructor stores the passed list itself, so changes the caller
	 * makes show up on the next getCount and getView.
	 */
	ArrayList<HashMap<String, String>> bizList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater = null;

	View vi;
	/**
	 * Public and readable by the host; it is set to true once a call or sms intent has started and
	 * is not reset in this class.
	 */
	public boolean activitySwitchFlag = false;

	// imageLoader
	public myImageLoader imageLoader;
	public boolean isScrolling;
	
	// Font
	public Typeface paptapFont;

	public GridAdapter(Activity pActivity, ArrayList<HashMap<String, String>> pBizList)
	{
		activity = pActivity;
		bizList = pBizList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		
		// The icon URL is built before binding: with session paptapUrl B and biz_icon a.png, the
		// first argument is B/icon/a.png, and the bare icon name is passed alongside it.
		final String fullURL= appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", activity),
																									  bizList.get(position).get("biz_icon").trim()),
													                                            bizList.get(position).get("biz_icon").trim());

		// A null convertView means no recycled cell is available, so a new one is inflated and its
		// eight child lookups are cached in its tag.
		if (convertView == null)
		{
			vi = inflater.inflate(R.layout.biz_icon_layout, null);
			holder = new ViewHolder();
			
			holder.imgGrid 		= (ImageView) vi.findViewById(R.id.imgGridInflater);
			holder.txtGrid 		= (TextView) vi.findViewById(R.id.griditemtext);
			holder.txtCatName 	= (TextView) vi.findViewById(R.id.griditemsubtext);
			holder.infoBut		= (TextView) vi.findViewById(R.id.infoBut);
			holder.goBut		= (TextView) vi.findViewById(R.id.goBut);
			holder.emailBut		= (TextView) vi.findViewById(R.id.emailBut);
			holder.callBut		= (TextView) vi.findViewById(R.id.callBut);
			holder.smsBut		= (TextView) vi.findViewById(R.id.smsBut);
			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) vi.getTag();
		}

		holder.imgGrid.setTag(fullURL);
        // Any exception from image loading is caught and logged, so the rest of the cell still
        // binds.
        try
        {
            imageLoader.DisplayLiveImage(fullURL, activity, holder.imgGrid, 60, 60);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

		// Setting All Grid Item values
		holder.txtGrid.setText(bizList.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.txtGrid.setTypeface(this.paptapFont);

		holder.txtCatName.setText(bizList.get(position).get("cat_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.txtCatName.setTypeface(this.paptapFont);

        
		// Button labels from string resources get the same quote unescaping as the row text.
		holder.infoBut.setText(activity.getResources().getString(R.string.menu_label_182).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.infoBut.setTypeface(this.paptapFont);

		holder.goBut.setText(activity.getResources().getString(R.string.menu_label_183).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.goBut.setTypeface(this.paptapFont);
		
		holder.emailBut.setText(activity.getResources().getString(R.string.menu_label_37).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.emailBut.setTypeface(this.paptapFont);

		holder.callBut.setText(activity.getResources().getString(R.string.menu_label_184).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.callBut.setTypeface(this.paptapFont);
		
		holder.smsBut.setText(activity.getResources().getString(R.string.menu_label_185).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.smsBut.setTypeface(this.paptapFont);

		holder.infoBut.setTag(position);
		holder.infoBut.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				int position = (Integer)v.getTag();

				// Every key read below must be present in the row, including description,
				// biz_modules, rating and biz_layout, or trim() throws a NullPointerException on
				// click.
				Intent intent = new Intent(GridAdapter.this.activity,Main.class);

				Bundle b = new Bundle();

				// set data
				b.putString("layout", "bizinfo");
				b.putString("icon", bizList.get(position).get("biz_icon").trim());
				b.putString("bizname", bizList.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
				b.putString("catname", bizList.get(position).get("cat_name").trim());
				b.putString("description", bizList.get(position).get("description").trim());
				b.putString("biz_modules", bizList.get(position).get("biz_modules").trim());
				b.putString("biz_id", bizList.get(position).get("biz_id").trim());
				b.putString("biz_first_id", bizList.get(position).get("biz_first_id").trim());
				b.putString("biz_num_mod", bizList.get(position).get("biz_num_mod").trim());
				b.putString("ms_view_type", bizList.get(position).get("ms_view_type").trim());
				b.putString("biz_icon", bizList.get(position).get("biz_icon").trim());
				b.putString("rating", bizList.get(position).get("rating").trim());
				b.putString("biz_layout", bizList.get(position).get("biz_layout").trim());

				intent.putExtras(b);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setAction(Intent.ACTION_MAIN);

				GridAdapter.this.activity.startActivity(intent);
			}
		});	
		
		// add go event
		// check if there is lati and long
		if(!appHelpers.isNullOrEmpty(bizList.get(position).get("lati")) &&
				!appHelpers.isNullOrEmpty(bizList.get(position).get("long")))
		{
			// Visibility is set in both branches because cells are recycled: a cell reused for a
			// row without coordinates must hide a button that an earlier row made visible.
			holder.goBut.setVisibility(View.VISIBLE);
			holder.goBut.setTag(position);
			holder.goBut.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{

					int position = (Integer)v.getTag();
				// With lati 32.1 and long 34.8 the URI is geo:32.1,34.8, which any installed app
				// that handles geo URIs can open.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(String.format("geo:%s,%s",
								bizList.get(position).get("lati").trim(),
								bizList.get(position).get("long").trim()))); 
					GridAdapter.this.activity.startActivity(intent);
	             }
			});	
		}else
			holder.goBut.setVisibility(View.GONE);
		
		// add email event
		if(!appHelpers.isNullOrEmpty(bizList.get(position).get("email")))
		{
			// The row's email is sent as a one-element EXTRA_EMAIL array with empty body text; the
			// button is hidden when email is null or empty.
			holder.emailBut.setVisibility(View.VISIBLE);
			holder.emailBut.setTag(position);
			holder.emailBut.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int position = (Integer)v.getTag();
					try
					{
					    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					    String aEmailList[] = { bizList.get(position).get("email") };
					    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
					    emailIntent.setType("plain/text");
					    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
					    GridAdapter.this.activity.startActivity(emailIntent); 
					}
					catch (ActivityNotFoundException e)
					{
						// startActivity throws ActivityNotFoundException when no app handles the
						// intent; the message is then passed to appHelpers.mess as an error, using
						// the activity's custom_toast_layout_id view group.
						appHelpers.mess((Activity)v.getContext(), (ViewGroup)((Activity)v.getContext()).findViewById(R.id.custom_toast_layout_id),
								v.getResources().getString(R.string.menu_label_30), "error");
					}
	             }
			});
		}else
			holder.emailBut.setVisibility(View.GONE);
		
		// add call event
		if(!appHelpers.isNullOrEmpty(bizList.get(position).get("call")))
		{
			holder.callBut.setVisibility(View.VISIBLE);
			holder.callBut.setTag(position);
			holder.callBut.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					int position = (Integer)v.getTag();
					
					try
					{
						// A call value "5551234" gives "tel:5551234",
						// which opens the dialer rather than placing the call.
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setData(Uri.parse(String.format("tel:%s",bizList.get(position).get("call"))));
						GridAdapter.this.activity.startActivity(sendIntent);

						// Flag - On
						GridAdapter.this.activitySwitchFlag = true;
						
					}
					catch (ActivityNotFoundException e)
					{
						appHelpers.mess((Activity)v.getContext(), (ViewGroup)((Activity)v.getContext()).findViewById(R.id.custom_toast_layout_id),
								v.getResources().getString(R.string.menu_label_39), "error");
					}
				}
            });	
		}else
			holder.callBut.setVisibility(View.GONE);
		
		//  add sms
		if(!appHelpers.isNullOrEmpty(bizList.get(position).get("sms")))
		{
			// As with call, the sms button is shown only for a non-empty sms field and hidden
			// otherwise, so recycled cells stay correct.
			holder.smsBut.setVisibility(View.VISIBLE);
			holder.smsBut.setTag(position);
			holder.smsBut.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int position = (Integer)v.getTag();
					 
					try
					{
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						// An sms value 5551234 gives sms:5551234, which opens a messaging app with
						// that number filled in.
						sendIntent.setData(Uri.parse(String.format("sms:%s",bizList.get(position).get("sms"))));
						GridAdapter.this.activity.startActivity(sendIntent);

						// Flag - On
						GridAdapter.this.activitySwitchFlag = true;
					}
					catch (ActivityNotFoundException e)
					{
						appHelpers.mess((Activity)v.getContext(), (ViewGroup)((Activity)v.getContext()).findViewById(R.id.custom_toast_layout_id),
								v.getResources().getString(R.string.menu_label_29), "error");
					}
				} 
            });		
		}else
			holder.smsBut.setVisibility(View.GONE);
		
		
		return vi;
	}
	
	/**
	 * Caches a cell's child views so that rebinding a recycled cell needs no view lookups.
	 */
	public static class ViewHolder
	{
		public ImageView imgGrid;
		public TextView  txtGrid;
		public TextView  txtCatName;
		public TextView  infoBut;
		public TextView  goBut;
		public TextView  emailBut;
		public TextView  callBut;
		public TextView  smsBut;
	}
}
