/*
 * Lists meetings in a RecyclerView, one row per PTMeetingObject. Each bind shows the employee
 * name, the meeting type name and the start and end times. It loads the employee picture through
 * myImageLoader and reports taps and long presses with the item and the position it was bound at.
 * A meeting that starts and ends on the same day uses one date line; otherwise start and end are
 * split over two lines.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingObject;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class CustomersMeetingAdapter extends RecyclerView.Adapter<CustomersMeetingAdapter.MyHolder> {

    private Activity activity;
    private int layoutID;
    public myImageLoader imageLoader;
    // The constructor replaces this empty list with the caller's own list, which is then read
    // directly for the row count and each bind.
    ArrayList<PTMeetingObject> levelsList = new ArrayList<PTMeetingObject>();
    public boolean activitySwitchFlag = false;
    // One field shared by all holders. Each bind overwrites it with that row's cleaned meeting
    // type name just before showing it.
    String elementHeader;
    public boolean isScrolling;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private LayoutInflater inflater = null;

    public CustomersMeetingAdapter(Activity pActivity, ArrayList<PTMeetingObject> pLevelsList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        this.levelsList = pLevelsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(this.activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(layoutID, parent, false);
        // Inflated with attachToRoot false, because RecyclerView attaches each row itself.
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        PTMeetingObject currentItem = levelsList.get(position);
        holder.bindList(currentItem, listener, longListener, position);
    }

    @Override
    public int getItemCount() {
        return levelsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        View masterView;
        public TextView txtDateFrom, txtEventName, txtWith, txtWithContent, txtFrom, txtDateTo;
        public ImageView employeePic;
        public LinearLayout employeBorder;

        MyHolder(View itemView) {
            super(itemView);
            txtDateFrom = itemView.findViewById(R.id.txtDateFrom);
            txtEventName = itemView.findViewById(R.id.txtEventName);
            txtWith = itemView.findViewById(R.id.txtWith);
            txtWithContent = itemView.findViewById(R.id.txtWithContent);
            txtFrom = itemView.findViewById(R.id.txtFrom);
            txtDateTo = itemView.findViewById(R.id.txtDateTo);
            employeePic = itemView.findViewById(R.id.employeePic);
            employeBorder = itemView.findViewById(R.id.employeBorder);
            masterView = itemView;
        }

        /**
         * Runs again whenever a holder is reused, so padding, visibility and listeners are all set
         * on every call.
         */
        void bindList(final PTMeetingObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int position) {

            //add padding to top of first element
            if (position == 0){
                // The first row gets 50dp above it. Every row gets 25dp below it, and the else
                // branch resets a reused holder that once showed row 0.
                masterView.setPadding(0, appHelpers.convertDpToPx(50), 0, appHelpers.convertDpToPx(25));
            }else{
                masterView.setPadding(0, 0, 0, appHelpers.convertDpToPx(25));
            }

            String txtWithString = activity.getResources().getString(R.string.menu_label_209);
            txtWith.setText(String.format("%s:", txtWithString));
            String txtWithContentString = item.getEmployeName().trim();
            txtWithContent.setText(txtWithContentString);
            String txtFromString = activity.getResources().getString(R.string.menu_label_210);
            txtFrom.setText(String.format("%s:", txtFromString));
            // The stamps are numeric text. Long.valueOf throws NumberFormatException on anything
            // else, which ends the bind for that row.
            String dDate = appHelpers.getDateFromTimestamp(Long.valueOf(item.getStartTimeStamp()));
            String dTime = appHelpers.getTimeFromTimestamp(Long.valueOf(item.getStartTimeStamp()));
            String dDateEnd =  appHelpers.getDateFromTimestamp(Long.valueOf(item.getEndTimeStamp()));
            String dTimeEnd = appHelpers.getTimeFromTimestamp(Long.valueOf(item.getEndTimeStamp()));
            // Same day: one line such as "10:00 - 11:30", with the second line hidden. Different
            // days: the first line ends in "10:00 -", and txtDateTo shows the end date and time.
            if (dDate.equals(dDateEnd)){
                dTime = String.format("%s - %s", dTime, dTimeEnd);
                txtDateTo.setVisibility(View.GONE);
            }else{
                dTime = String.format("%s -", dTime);
                txtDateTo.setVisibility(View.VISIBLE);
            }
            txtDateFrom.setText(String.format("%s, %s", dDate, dTime));
            // Set in both cases so the text is ready whenever the view is visible; when hidden it
            // stays set but unseen.
            txtDateTo.setText(String.format("%s, %s", dDateEnd, dTimeEnd));
            elementHeader = item.getMeetingTypeName().trim();
            // Turns \' into ' and \" into ", the same unescaping the coupon header uses.
            elementHeader = elementHeader.replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
            txtEventName.setText(elementHeader);

            try {
                // Uses a cache folder per business id, a size of 100 by 100, and the avatar
                // drawable as the fallback image.
                imageLoader.DisplayImage(item.getEmployePic(), activity, employeePic, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, R.drawable.avatar);
            }catch (Exception e){
                // Logs only a non-null message. Either way the bind continues with the border and
                // the listeners.
                if (e.getMessage() != null){
                    Log.e("error", e.getMessage());
                }
            }
            // SRC_IN keeps the shape of the border's background and fills it with the admin border
            // colour.
            employeBorder.getBackground().setColorFilter(ContextCompat.getColor(activity, R.color.adminFormBorder), PorterDuff.Mode.SRC_IN);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position this row was bound at, together with its meeting.
                    listener.onItemClick(item, position);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item, position);
                    // Returning false leaves the long press unconsumed, so default long-press
                    // handling can still follow.
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener {
        /**
         * pos is the adapter position captured when the row was last bound.
         */
        void onItemClick(PTMeetingObject item, int pos);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTMeetingObject item, int pos);
    }
}
