/*
 * Shows coupons in a RecyclerView, one row per PTCouponObject. onCreateViewHolder inflates the row
 * layout, and MyHolder looks up the row's views once. onBindViewHolder passes each item and its
 * position to bindList. bindList fills in the date, title, image and redeemed marker, and sends
 * the row's taps back through the two listener interfaces. A cached coupon image is read from a
 * local folder; otherwise a background thread fetches it and posts the result to the UI thread.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import user.userData;

@SuppressLint({"ParserError", "ParserError"})
public class CustomersCouponAdapter extends RecyclerView.Adapter<CustomersCouponAdapter.MyHolder> {

    private Activity activity;
    private int layoutID;
    public myImageLoader imageLoader;
    private ArrayList<PTCouponObject> groupsList = new ArrayList<>();
    public boolean activitySwitchFlag = false;
    public boolean isScrolling;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public CustomersCouponAdapter(Activity pActivity, ArrayList<PTCouponObject> pLevelsList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // This is the caller's own list, not a copy. getItemCount and onBindViewHolder read it
        // directly, so its size and order decide the rows once the adapter is notified of changes.
        this.groupsList = pLevelsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        // One loader serves every row. bindList uses it to check and read the bizImages/2 cache
        // and to fetch images that are missing.
        imageLoader = new myImageLoader(this.activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View convertView = inflater.inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        PTCouponObject currentItem = groupsList.get(position);
        holder.bindList(currentItem, listener, longListener, position);
    }

    @Override
    public int getItemCount() {
        return groupsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        View masterView;
        private TextView cardHeader, rewardedText, rewardedLabel;
        private ImageView cardImage;
        public RelativeLayout mainLayout;
        private LinearLayout redeemWrapper, redeemLayout;

        MyHolder(View itemView) {
            super(itemView);
            cardHeader = itemView.findViewById(R.id.cardHeader);
            rewardedText = itemView.findViewById(R.id.rewardedText);
            rewardedLabel = itemView.findViewById(R.id.rewardedLabel);
            cardImage = itemView.findViewById(R.id.cardImage);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            redeemWrapper = itemView.findViewById(R.id.redeemWrapper);
            redeemLayout = itemView.findViewById(R.id.redeemLayout);
            masterView = itemView;
        }

        /**
         * Runs on every bind, including for a reused holder. That is why each branch sets its view
         * state both ways, not only when a condition holds.
         */
        void bindList(final PTCouponObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int position) {

            //add padding to top of first element
            if (position == 0){
                masterView.setPadding(0, appHelpers.convertDpToPx(50), 0, 0);
            }else{
                // Resets the padding. A holder that once showed row 0 can be reused lower down and
                // would otherwise keep the 50dp gap.
                masterView.setPadding(0, 0, 0, 0);
            }

            // Starts at the current moment, so when the stored date can't be parsed the row shows
            // today's date instead of failing.
            Calendar today = Calendar.getInstance();
            Date mDate = today.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                mDate = sdf.parse(item.getDate().trim());
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            DateFormat df;
            // The stored year-month-day text is shown as month/day/year when userData.country is
            // "1", and as day/month/year for any other value.
            if (userData.country.equals("1")){
                df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            }else{
                df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            }
            String date = df.format(mDate);
            rewardedText.setText(date);
            rewardedLabel.setText(String.format("%s:",activity.getResources().getString(R.string.menu_label_249)));
            // Removes the backslash escaping from quotes. Each regex matches a backslash followed
            // by a quote, so it\'s becomes it's and \"sale\" becomes "sale".
            String header = item.getHeader().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
            cardHeader.setText(String.format("%s",header));
            cardHeader.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
            String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl", activity), item.getCouponImageName().trim()), String.format("cup_%s", item.getCouponImageName().trim()));
            // The cache name combines the record id with the part after the last '/'.
            // For example, record 7 with .../bizImages/abc.png gives card_7_abc.png. With no
            // slash, lastIndexOf gives -1 and the whole string is used.
            final String fileName = String.format("card_%s_%s", item.getRecordId(), imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length()));
            // The row's coupon, so a download that ends after the row was reused shows nothing.
            cardImage.setTag(fileName);
            // A cached file is decoded at 300 by 188 from bizImages/2. An error while reading it
            // is caught and nothing more is done.
            if (imageLoader.fileExist(fileName, "bizImages/2")) {
                try {
                    cardImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName, "bizImages/2", 300, 188));
                }catch (Exception e){

                }
            }else {
                // With no cached file, the download runs on a worker thread so the bind does not
                // block scrolling. No other coupon's image shows meanwhile.
                cardImage.setImageDrawable(null);
                final Runnable runnable = new Runnable() {
                    public void run() {
                        // Fetches the image by URL or file into the same folder and at the same
                        // size as the cached path. It runs off the UI thread, so a slow download
                        // does not stall the list.
                        final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl", activity), item.getCouponImageName().trim()), item.getCouponImageName().trim()), "bizImages/2", 300, 188);
                        try {
                            // Waits half a second before posting the result. An interrupt is
                            // caught, and the post still goes ahead.
                            Thread.sleep(500);
                        }catch (Exception e){

                        }
                        // Views may only be touched on the UI thread, so the finished bitmap is
                        // posted back there.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // A failed download leaves the image unchanged, and so does one for a
                                // coupon the row no longer shows.
                                if (original != null && fileName.equals(cardImage.getTag())) {
                                    // Before display, the downloaded bitmap goes through
                                    // appHelpers.draw with the coupon mask, the card background
                                    // colour, the folder and fileName.
                                    cardImage.setImageBitmap(appHelpers.draw(original, "bizImages/2", fileName, R.drawable.coupon_mask_full, ContextCompat.getColor(activity, R.color.adminCardBack), activity));
                                }
                            }
                        });
                    }
                };
                new Thread(runnable).start();
            }

            //check if redeemed and show coupon display
            if (!item.getRedeemDate().isEmpty()){
                // A non-empty redeem date shows the redeemed marker. An empty one hides it, which
                // also clears the marker left on a reused row.
                redeemLayout.setVisibility(View.VISIBLE);
            }else{
                redeemLayout.setVisibility(View.GONE);
            }

            redeemWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's redeemLayout along with the coupon, so the listener can
                    // change that view directly.
                    listener.onItemClick(item, redeemLayout);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    // Returning false reports the long press as not consumed, so the view's own
                    // long-press handling still runs after the listener.
                    return false;
                }
            });
        }
    }

    // Called on a tap on the redeem area, with the coupon and its redeemed-marker view.
    public interface OnItemClickListener {
        void onItemClick(PTCouponObject item, LinearLayout redeemLayout);
    }

    // Called on a long press anywhere on the row, with that row's coupon.
    public interface OnItemLongClickListener {
        void onItemLongClick(PTCouponObject item);
    }
}
