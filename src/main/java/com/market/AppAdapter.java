/*
 * Binds a list of page records to rows that show each page's name and category in a bundled font,
 * plus a 100x100 picture fetched in the background from a URL built from the page id. Rows are
 * recycled through a ViewHolder kept in the view's tag. The holder also keeps the row's current
 * download task, so a later bind can cancel it. Tapping a row records that page's id on
 * FacebookManager.appObject and asks the hosting MarketMain activity to show its publish fragment.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.FacebookPageData;
import com.global.FacebookManager;
import com.paptap.R;

import devTools.DownloadImageTask;

import java.util.ArrayList;
import java.util.Random;

public class AppAdapter extends BaseAdapter {
	
	/**
	 * Backing list; getView and the click listener index straight into it by the adapter position.
	 */
	ArrayList<FacebookPageData> bizList;
	/**
	 * An inflater from this adapter's own activity.
	 */
	private LayoutInflater inflater=null;
	public Typeface paptapFont;
	public boolean activitySwitchFlag = false;
	public boolean isScrolling;
	private Context context;
	Random random;

	public static class ViewHolder {
		public TextView facebookPageName,facebookPageTextCategory;;
		public ImageView facebookPageImage;
		public DownloadImageTask task;
	}


	public AppAdapter(Activity pActivity, ArrayList<FacebookPageData> pBizList){
		bizList = pBizList;
		inflater = ( LayoutInflater )pActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		paptapFont = Typeface.createFromAsset(pActivity.getAssets(),"fonts/avantgargotitctregular.ttf");
		context = pActivity;
		random=new Random();
	}

	public int getCount() {
		return bizList.size();
	}

	/**
	 * Returns the position itself rather than the list entry, so callers get an Integer, not a
	 * FacebookPageData.
	 */
	public Object getItem(int pos) {
		return pos;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(final int position, View pConvertView, ViewGroup pParent) {


		try {
			// Asks for a 100x100 picture of the page whose id sits at this position.
			String fullURL = String.format("http://graph.facebook.com/%s/picture?width=100&height=100&type=normal&redirect=0", bizList.get(position).getPageId());

			ViewHolder holder;
			if (pConvertView == null) {
				// inflate the layout
				pConvertView = inflater.inflate(R.layout.facebook_item, null);
				// well set up the ViewHolder
				holder = new ViewHolder();

				holder.facebookPageImage = (ImageView) pConvertView
						.findViewById(R.id.facebookPageImage);
				holder.facebookPageName = (TextView) pConvertView
						.findViewById(R.id.facebookPageName);
				holder.facebookPageTextCategory = (TextView) pConvertView
						.findViewById(R.id.facebookPageTextCategory);
				// store the holder with the view.
				pConvertView.setTag(holder);
			} else {
				// we've just avoided calling findViewById() on resource every
				// time
				// just use the viewHolder
				holder = (ViewHolder) pConvertView.getTag();
			}

			// A new download starts every time the row is bound, including when a recycled view is
			// reused; the row's earlier download is cancelled, so it can't show another page's picture.
			if (holder.task != null)
				holder.task.cancel(true);
			holder.task = new DownloadImageTask(
					holder.facebookPageImage, true, 14);
			holder.task.execute(fullURL);

			holder.facebookPageName.setTypeface(paptapFont);
			holder.facebookPageName.setText(bizList.get(position).getPageName());

			holder.facebookPageTextCategory.setTypeface(paptapFont);
			holder.facebookPageTextCategory.setText(bizList.get(position).getCategory());



		} catch (Exception e) {
			Log.e("error",e.getMessage());
		}

		// The listener is replaced on every bind and captures this call's position, so a recycled
		// row acts on the page it currently shows.
		pConvertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FacebookPageData currentData = bizList.get(position);

				// The page id goes into shared state that the next screen reads. The cast below
				// requires the adapter's context to be a MarketMain; any other host throws
				// ClassCastException.
				FacebookManager.appObject.setPageId(currentData.getPageId());

				((MarketMain) context).showPublishFragment();

			}
		});

		return pConvertView;
	}
}
