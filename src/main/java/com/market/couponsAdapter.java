/*
 * Binds a list of coupons to grid cells. Each cell gets the coupon image, and the header and short
 * description with their escaped quotes undone; in mode 1 it also gets the claim code. The
 * constructor loads the font and one image loader that all cells share. getView inflates
 * cupon_item_market only when no recycled cell is given, keeps its four views in a ViewHolder tag,
 * and binds them again on each reuse. The list is the caller's own object, not a copy.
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

import com.biz.dataManagement.PTCouponObject;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Coupon grid of the market: image, header and short description of each coupon. In "my
 * coupons" mode (workingOn 1) each cell also shows its claim code.
 */
public class couponsAdapter extends BaseAdapter
{
	private Activity activity;
	private ArrayList<PTCouponObject> coupons;
	private LayoutInflater inflater;

	/**
	 * 0 lists all coupons from the API, 1 the claimed ones stored locally.
	 */
	public int workingOn = 0;

	public myImageLoader imageLoader;
	public Typeface paptapFont;

	public couponsAdapter(Activity pActivity, ArrayList<PTCouponObject> pCoupons)
	{
		activity = pActivity;
		coupons = pCoupons;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		paptapFont = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");
		imageLoader = new myImageLoader(activity);
	}

	public int getCount()
	{
		return coupons.size();
	}

	public Object getItem(int pos)
	{
		// get throws IndexOutOfBoundsException for a position outside the list.
		return coupons.get(pos);
	}

	public long getItemId(int pos)
	{
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		ViewHolder holder;
		if (vi == null)
		{
			vi = inflater.inflate(R.layout.cupon_item_market, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) vi.findViewById(R.id.cuponItemImage);
			holder.header = (TextView) vi.findViewById(R.id.cuponItemHeader);
			holder.description = (TextView) vi.findViewById(R.id.cuponItemDescription);
			holder.code = (TextView) vi.findViewById(R.id.cuponItemCode);
			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) vi.getTag();
		}

		// The image name, header and short description must not be null: trim on null throws, and
		// nothing here catches it.
		PTCouponObject coupon = coupons.get(position);
		String image = coupon.getCouponImageName().trim();
		// For example, a base B from the session and image c.jpg give B/bizImages/c.jpg.
		String imageURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl", activity), image), image);
		holder.image.setTag(imageURL);
		// Images are asked for at 160 by 100, while FeaturedAdapter asks for icons at 80 by 80.
		imageLoader.DisplayImage(imageURL, activity, holder.image, "bizImages", 160, 100);

		holder.header.setText(coupon.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.header.setTypeface(paptapFont);
		holder.description.setText(coupon.getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.description.setTypeface(paptapFont);

		// Both branches set the visibility because cells are recycled. A cell that showed a code
		// in one row must hide it when it is reused for another row. Mode 1 with a null code also
		// hides it.
		if (workingOn == 1 && coupon.getRedeem_code() != null)
		{
			holder.code.setText(coupon.getRedeem_code());
			holder.code.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.code.setVisibility(View.GONE);
		}
		return vi;
	}

	public static class ViewHolder
	{
		ImageView image;
		TextView header;
		TextView description;
		TextView code;
	}
}
