/*
 * Lists customer orders in a RecyclerView, one row per PTOrderObject. bindList shows the order
 * date and time, long id, total with currency and status name. The row's two buttons go to one
 * click listener, told apart by an action string, and a long press goes to a second listener. The
 * stored order time is read as UTC and shown in the device's time zone, in a layout chosen by
 * userData.country.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.PTOrderObject;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import user.userData;

@SuppressLint({"ParserError", "ParserError"})
public class CustomersOrderAdapter extends RecyclerView.Adapter<CustomersOrderAdapter.MyHolder> {

    private Activity activity;
    private int layoutID;
    public myImageLoader imageLoader;
    // The caller's own list, kept public. The rows reflect whatever it holds when the adapter is
    // notified.
    public ArrayList<PTOrderObject> groupsList = new ArrayList<>();
    public boolean activitySwitchFlag = false;
    public boolean isScrolling;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public CustomersOrderAdapter(Activity pActivity, ArrayList<PTOrderObject> pLevelsList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        this.groupsList = pLevelsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        imageLoader = new myImageLoader(this.activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(layoutID, parent, false);
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        PTOrderObject currentItem = groupsList.get(position);
        holder.bindList(currentItem, listener, longListener, position);
    }

    @Override
    public int getItemCount() {
        return groupsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        View masterView;
        public int pos;
        TextView orderDate, orderID, orderTotal, orderStatus, editOrder, orderDetails;

        MyHolder(View itemView) {
            super(itemView);
            orderDate = itemView.findViewById(R.id.orderDate);
            orderID = itemView.findViewById(R.id.orderID);
            orderTotal = itemView.findViewById(R.id.orderTotal);
            orderStatus = itemView.findViewById(R.id.orderStatus);
            editOrder = itemView.findViewById(R.id.editOrder);
            orderDetails = itemView.findViewById(R.id.orderDetails);
            masterView = itemView;
        }

        void bindList(final PTOrderObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int position) {

            //add padding to top of first element
            if (position == 0){
                // The first row gets an extra 50dp on top. All rows keep 25dp below, and the else
                // branch resets a reused holder.
                masterView.setPadding(0, appHelpers.convertDpToPx(50), 0, appHelpers.convertDpToPx(25));
            }else{
                masterView.setPadding(0, 0, 0, appHelpers.convertDpToPx(25));
            }

            // Stays null when parsing fails; the display step below checks for that.
            Date mDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Stored times are UTC, while the output formats use the device's default zone. For
            // example, a stored 14:30:00 shows as 16:30 on a device two hours ahead of UTC.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            DateFormat df;
            DateFormat tf;
            try {
                mDate = sdf.parse(item.getOrderDate());
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            // Country "1" gets month/day/year with a 12-hour clock, such as 04:30 PM. Any other
            // value gets day/month/year and 24-hour time, such as 16:30.
            if (userData.country.equals("1")){
                df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }else{
                df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            }
            // An empty or unreadable stored date is shown as it is.
            String date = mDate == null ? item.getOrderDate() : df.format(mDate);
            // Empty when parsing failed, so the row shows the raw stored text followed by a
            // trailing space.
            String time = mDate == null ? "" : tf.format(mDate);
            orderDate.setText(String.format("%s %s", date, time));
            orderID.setText(item.getOrderLongID());
            // Total then currency, separated by a space, for example 25.00 USD.
            orderTotal.setText(String.format("%s %s", item.getTotal(), item.getCurrency()));
            orderStatus.setText(item.getOrderStatusName());

            editOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons use the same listener. The action string "edit" or "details"
                    // tells the caller which one was pressed.
                    listener.onItemClick(item, position, "edit");
                }
            });
            orderDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, "details");
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener {
        /**
         * action is "edit" or "details", matching the button pressed.
         */
        void onItemClick(PTOrderObject item, int pos, String action);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTOrderObject item);
    }
}
