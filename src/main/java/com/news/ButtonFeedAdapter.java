/*
 * Binds feed records to the rows of a list. Each row shows a business icon, a body picture, a
 * headline, a relative post age, a category name and a like count. The row count comes from the
 * strings passed to add, but every value shown is read from responseFeed at the row's position, so
 * responseFeed needs an entry for each added string. Each row is inflated once and then reused
 * through a ViewHolder kept in the view's tag.
 */
package com.news;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

@SuppressWarnings("deprecation")
public class ButtonFeedAdapter extends ArrayAdapter<String> {
	
	View vi;
	public Typeface paptapFont;
	private LayoutInflater inflater = null;

	private Activity activity;

	private myImageLoader imageLoader;
	private LinkedList<HashMap<String, String>> responseFeed;
	

	public ButtonFeedAdapter(Activity activity,LinkedList<HashMap<String, String>> responseFeed) {
		super(activity,android.R.layout.simple_list_item_1);
		this.inflater = LayoutInflater.from(activity);		
		this.activity = activity;
		this.imageLoader = new myImageLoader(activity);;			
		this.responseFeed=responseFeed;		
		paptapFont = Typeface.createFromAsset(activity.getAssets(),"fonts/avantgargotitctregular.ttf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    vi=convertView;
	    ViewHolder holder;
	    // A null convertView means there is no row to reuse, so the layout is inflated and its
	    // views are looked up once into a holder stored as the tag. A reused row takes its holder
	    // back from the tag.
	    if(convertView==null){
	    	holder=new ViewHolder();
	    	vi = inflater.inflate(R.layout.feed_layout_market, parent, false);
	   
	    	holder.iconView=(ImageView)vi.findViewById(R.id.bizIconRound);
	    	holder.imageView=(ImageView)vi.findViewById(R.id.feedImage);
			holder.whiteImage =(ImageView)vi.findViewById(R.id.whiteImage);
			holder.bizIconTreangle=(ImageView)vi.findViewById(R.id.bizIconTreangle);
			holder.seperetLine=(View)vi.findViewById(R.id.seperetLine);
	        holder.feedHeader=(TextView)vi.findViewById(R.id.feedHeader);
	        holder.feedTimeLeft=(TextView)vi.findViewById(R.id.feedTimeLeft);
	        holder.categoryName=(TextView)vi.findViewById(R.id.categoryName);
	        holder.feedlikes=(TextView)vi.findViewById(R.id.feedlikes);	        	
	    	
	        vi.setTag(holder);        
	        
	    }else{ 
	        holder=(ViewHolder)vi.getTag();      
	    }
	    
    	// The icon URL is the session's paptapUrl, then /icon/, then the trimmed bizIcon name. The
    	// same URL is set as the view's tag and then passed to the loader, and a failed load is
    	// only printed.
    	holder.iconView.setTag(appHelpers.returnImageURL((String.format("%s/icon/%s",appHelpers.getSession("paptapUrl",activity), responseFeed.get(position).get("bizIcon").trim())),responseFeed.get(position).get("bizIcon").trim()));
	    try{
	    imageLoader.DisplayLiveImage(appHelpers.returnImageURL((String.format("%s/icon/%s",appHelpers.getSession("paptapUrl",activity), responseFeed.get(position).get("bizIcon").trim())),responseFeed.get(position).get("bizIcon").trim()), activity, holder.iconView, 60, 60);
	    }catch (Exception e) {
			e.printStackTrace();
		}		
	    
		// A body image of transparent.png means the record has no picture of its own, so a
		// category picture bundled in the assets is shown instead and the overlay and triangle
		// views are hidden.
		if(responseFeed.get(position).get("bodyImage").equals("transparent.png")){
			// nextInt(34)+1 gives 1 to 34, so cat_id 5 with a draw of 12 loads
			// graphics/category/5/cat_id_5_12.png. A new number is drawn on each bind, so a
			// rebound row may show a different picture.
			int rndImgPosition = new Random().nextInt(34)+1;
			
			String bgImageName = String.format("cat_id_%s_%s.png", responseFeed.get(position).get("cat_id"),rndImgPosition);
			
			holder.imageView.setTag(bgImageName);
			try{
			String ASSET_GRAPHICS_PATH = "graphics/category/";			
			imageLoader.DisplayAssetImage(String.format("%s%s/%s", ASSET_GRAPHICS_PATH, responseFeed.get(position).get("cat_id"), bgImageName),activity,holder.imageView,320,177);
			}catch (Exception e) {
				Log.e("Error", e.getMessage());
			}
			holder.whiteImage.setVisibility(View.GONE);
			holder.bizIconTreangle.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
		}else{			
		
		// Both branches set all three visibilities because a reused row may come from the other
		// branch.
		holder.whiteImage.setVisibility(View.VISIBLE);
		holder.bizIconTreangle.setVisibility(View.VISIBLE);
		holder.imageView.setVisibility(View.VISIBLE);		
		holder.imageView.setTag(appHelpers.returnImageURL((String.format("%s/bizImages/%s",appHelpers.getSession("paptapUrl",activity), responseFeed.get(position).get("bodyImage").trim())),responseFeed.get(position).get("bodyImage").trim()));
		try{			
		imageLoader.DisplayLiveImage(appHelpers.returnImageURL((String.format("%s/bizImages/%s",appHelpers.getSession("paptapUrl",activity), responseFeed.get(position).get("bodyImage").trim())),responseFeed.get(position).get("bodyImage").trim()), activity, holder.imageView, 320, 177);
		}catch (Exception e) {
			e.printStackTrace();
		}
		}

		holder.seperetLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.couponline));
		// The regexes turn a backslash before a single or double quote into the bare quote, so
		// It\'s shows as It's.
		holder.feedHeader.setText(responseFeed.get(position).get("headLine").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
		holder.feedHeader.setTypeface(paptapFont);
		
		
		String postTime = responseFeed.get(position).get("postTime_date").trim();
		Calendar today = Calendar.getInstance();
		Calendar thatDay = Calendar.getInstance();
		Date mDate = thatDay.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		try {
			// If parsing fails, the error is only printed and mDate keeps the time read when
			// thatDay was created.
			mDate = sdf.parse(postTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		thatDay.setTime(mDate);
		
		// Build a relative age text such as "5 minutes ago"
		long diff  =  appHelpers.converLocalTimeToUtcTime(today.getTimeInMillis()) - thatDay.getTimeInMillis();		
		// Integer division truncates, so Math.round changes nothing. For example, 7,500,000 ms
		// gives 7500 seconds and 125 minutes, which becomes "2 hours ago", and 3000 minutes
		// becomes 50 hours and then "2 days ago".
		long Seconds =  diff / 1000;
		long Minutes =  Math.round(Seconds / 60);
		String multyTime = "";
		String dtData = "";
		// Under one minute, or a post time later than now, leaves the text empty with no "ago".
		if (Minutes > 0){			
		multyTime = Minutes > 1 ? "s" : "";
		dtData = String.format("%s minute%s", Minutes, multyTime);
		if (Minutes >= 60)
		{
		Minutes = Math.round(Minutes / 60);
		multyTime = Minutes > 1 ? "s" : "";
		dtData = String.format("%s hour%s", Minutes, multyTime);
		if (Minutes >= 24)
		{
		Minutes = Math.round(Minutes / 24);
		multyTime = Minutes > 1 ? "s" : "";
		dtData = String.format("%s day%s", Minutes, multyTime);
		}
		}			
		dtData = String.format("%s ago", dtData);
		}
		
		holder.feedTimeLeft.setText(dtData);
		holder.feedTimeLeft.setTypeface(paptapFont);
		holder.categoryName.setText(responseFeed.get(position).get("cat_name").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
		holder.categoryName.setTypeface(paptapFont);
		// The count is shown with a plus sign, so 12 becomes 12+.
		holder.feedlikes.setText(responseFeed.get(position).get("tap_likes")+"+");	
		holder.feedlikes.setTypeface(paptapFont);
	    return vi;
	}

	/**
	 * Each added string adds one row, but the string itself is never shown, since getView reads
	 * only responseFeed.
	 */
	@Override
	public void add(String object) {
	    super.add(object);
	}
}
