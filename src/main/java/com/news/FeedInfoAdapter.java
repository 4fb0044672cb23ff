/*
 * Shows info feed records with a headline, a short story and a like count, and lets the user share
 * a record or toggle its like. On each bind the like icon is chosen from the local tbl_like table.
 * A like tap runs the server call and the table write on a worker thread, then posts message 1 so
 * the handler can update the tapped row. The tapped row's views, the new count and the like state
 * reach the handler through shared fields, so only one like runs at a time.
 */
package com.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.paptap.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.HashMap;
import java.util.LinkedList;

@SuppressWarnings("deprecation")
public class FeedInfoAdapter extends BaseAdapter {
	public Typeface paptapFont;
	public Typeface paptapFontBold;


	private LayoutInflater inflater;

	private dbUtils db = null;
	private Activity activity;

	private LinkedList<HashMap<String, String>> responseFeed;
	/**
	 * likeCountTextObject, likeIcon and newLikes are written on each tap and read by the handler.
	 * The worker sets newLikes before it sends the message.
	 */
	private TextView likeCountTextObject;
	private ImageView likeIcon;
	private String newLikes;

	/**
	 * "1" means the tap sends a like and "0" means it removes one. A tap sets it from the tapped
	 * record's stored like, and the handler flips it after the successful call.
	 */
	private String noLike = "1";
	/**
	 * Holds the worker for the current like, and the tap guard checks whether it is still alive.
	 */
	Thread thread = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1){				
				likeCountTextObject.setText(newLikes);
				// noLike still holds the value just sent, so a sent like shows add_like and a
				// removal shows no_like. The flip leaves the opposite value, though the next tap
				// reads it again from the table.
				if (noLike.equals("1")){
					noLike = "0";
					likeIcon.setBackgroundResource(R.drawable.add_like);
				}else{
					noLike = "1";
					likeIcon.setBackgroundResource(R.drawable.no_like);
				}				
			}
		}
	};



	public FeedInfoAdapter(Activity activity,LinkedList<HashMap<String, String>> responseFeed) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.responseFeed=responseFeed;
		paptapFont = Typeface.createFromAsset(activity.getAssets(),"fonts/avantgargotitctregular.ttf");
		paptapFontBold = Typeface.createFromAsset(activity.getAssets(),"fonts/avantgargotitctbold.ttf");
		db = new dbUtils(activity);
	}

	@Override
	public int getCount() {
		return responseFeed.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the position itself, not the record.
	 */
	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderInfo holder;
		if(convertView==null){
			holder = new ViewHolderInfo();
			convertView = inflater.inflate(R.layout.feed_layout_info, parent, false);
			holder.likeIcon =(ImageView)convertView.findViewById(R.id.likeIcon);
			holder.shareIcon =(ImageView)convertView.findViewById(R.id.shareIcon);
			holder.feedHeader=(TextView)convertView.findViewById(R.id.feedHeader);
			holder.feedBody=(TextView)convertView.findViewById(R.id.feedBody);
			holder.feedlikes=(TextView)convertView.findViewById(R.id.feedlikes);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolderInfo) convertView.getTag();
		}

		// recordID is quoted by sqlEscapeString. A matching row with like_score '1' means the
		// record is already liked.
		Cursor rateRow = db.dbGetRows(String.format("SELECT * FROM tbl_like where like_record_id=%s and like_score='1'", DatabaseUtils.sqlEscapeString(String.valueOf(responseFeed.get(position).get("recordID")))));
		if (rateRow.getCount() > 0){
			holder.likeIcon.setBackgroundResource(R.drawable.add_like);
		}else{
			holder.likeIcon.setBackgroundResource(R.drawable.no_like);
		}
		// The cursor is read only for its count and is closed straight after.
		rateRow.close();
		holder.feedHeader.setText(responseFeed.get(position).get("headLine").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
		holder.feedHeader.setTypeface(paptapFontBold);
		holder.feedBody.setText(responseFeed.get(position).get("story_short").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
		holder.feedBody.setTypeface(paptapFont);
		holder.feedlikes.setText(responseFeed.get(position).get("tap_likes"));
		holder.feedlikes.setTypeface(paptapFont);
		
		// The tag carries the position, so the click handler reads the record for this bind.
		holder.shareIcon.setTag(position);
		holder.shareIcon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				int position = (Integer) v.getTag();
				String postString =responseFeed.get(position).get("story_short").replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
				
				// The link has the form paptapUrl/app/bizID/n-recordID.
				String URL =String.format("%s/app/%s/n-%s",appHelpers.getSession("paptapUrl",activity),responseFeed.get(position).get("bizID"),responseFeed.get(position).get("recordID"));
				String shareBody = responseFeed.get(position).get("headLine").replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
				
				String shortBody = shareBody;
				// Headlines over 140 characters are cut to their first 139 for the short text, so
				// 200 characters become 139. Shorter or empty headlines pass whole.
				if (!shareBody.equals("")){
					if (shareBody.length() > 140){
						shortBody = shareBody.substring(0, 139);
					}  						 
				}

				appHelpers.onShareClick(activity, shareBody,postString,shortBody ,URL);
			}
		});		
		
		holder.likeIcon.setTag(position);
		holder.likeIcon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final int position = (Integer) v.getTag();
				// One like at a time: a tap while one is on its way, or its reply not yet shown, is ignored.
				if ((thread != null && thread.isAlive()) || handler.hasMessages(1))
					return;
				// The handler updates the tapped row, and the tap's state is its record's stored like.
				likeCountTextObject = holder.feedlikes;
				likeIcon = holder.likeIcon;
				// A stored score of 1 means the record is liked, so this tap sends 0 to remove the
				// like. Any other stored value makes it send 1.
				noLike = db.dbGetString("SELECT like_score FROM tbl_like where like_record_id=?", String.valueOf(responseFeed.get(position).get("recordID"))).equals("1") ? "0" : "1";
				thread = new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							newLikes = appApi.set_tap_like(responseFeed.get(position).get("recordID"), noLike,activity);
							// The local score is written only after set_tap_like returns without
							// throwing, so a failed call leaves the table, the icon and the count
							// as they were.
							db.dbExecuteSQL(String.format("REPLACE INTO tbl_like (like_record_id, like_score) VALUES (%s, %s)", DatabaseUtils.sqlEscapeString(String.valueOf(responseFeed.get(position).get("recordID"))), DatabaseUtils.sqlEscapeString(noLike)));
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							Log.e("set_tap_like Error", e.getMessage());
						}
					}
				});
				thread.start();
			}
		});

		return convertView;
	}	
}
