/*
 * Shows push notifications in a RecyclerView, inflating every row from the layout id given to the
 * constructor. Each row binds a PTNotificationObject. The send time is parsed as UTC and shown in
 * the device's zone, month-first with an AM/PM clock when userData.country is "1", and day-first
 * with a 24-hour clock otherwise. The message is shown with escaped quotes undone, and the card
 * and text colours come from the business theme. Taps and long presses pass the item to the
 * listeners given to the constructor.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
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
public class PushAdapter extends RecyclerView.Adapter<PushAdapter.MyHolder> {


    private Activity activity;
    private ArrayList<PTNotificationObject> levelsList = new ArrayList<>();
    // The inflated layout must contain txtTime, txtMess, btn_details and card_view, which MyHolder
    // looks up.
    private int layoutID;

    public boolean isScrolling, activitySwitchFlag = false;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public myImageLoader imageLoader;


    public interface OnItemClickListener {
        void onItemClick(PTNotificationObject item);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(PTNotificationObject item);
    }



    public PushAdapter(Activity pActivity, ArrayList<PTNotificationObject> pLevelsList,
                       int pLayoutID,OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // The caller's list is kept by reference, so changes to it show after a notify call.
        this.levelsList = pLevelsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.imageLoader =  new myImageLoader(this.activity);
    }




    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }



    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        PTNotificationObject currentItem= levelsList.get(position);
        holder.bindList(currentItem,listener,longListener);

    }

    @Override
    public int getItemCount(){
        return levelsList.size();
    }























    class MyHolder extends RecyclerView.ViewHolder {

        TextView txtTime, txtMess, btn_details;
        CardView card_view;

        MyHolder(View itemView) {
            super(itemView);

            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            txtMess = (TextView) itemView.findViewById(R.id.txtMess);
            btn_details = (TextView) itemView.findViewById(R.id.btn_details);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
        }

        void bindList(final PTNotificationObject item,final OnItemClickListener listener
                ,final OnItemLongClickListener longListener){


            // Theme colours are applied on every bind, so recycled rows always carry the current
            // theme.
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            btn_details.setText(activity.getResources().getString(R.string.menu_label_397));
            btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));



            // The send time may arrive as the literal string "null", which is treated like a
            // missing value: the row then shows no time.
            txtTime.setText("");
            if(item.getSendTime()!=null && !item.getSendTime().equals("null")) {

                // Retrieve send time
                String elementDescription = item.getSendTime().trim();
                Date mDate = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Parsing as UTC and formatting in the default zone shifts the time: 12:00 UTC
                // shows as 14:00 on a device two hours ahead.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                // try to parse the string
                try {
                    mDate = sdf.parse(elementDescription);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                DateFormat df;
                DateFormat tf;

                // Only the exact value "1" selects month-first dates and an AM/PM clock; any other
                // value selects day-first and 24-hour time.
                if (userData.country.equals("1")) {
                    df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                    tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                }


                // If parsing fails, mDate stays null and the time text stays empty; only its
                // colour is set.
                if (mDate != null) {
                    txtTime.setText(String.format("%s %s", df.format(mDate), tf.format(mDate)));
                }
                txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            }

            // The same backslash-quote unescaping as the news rows is applied, so \'ok\' shows as
            // 'ok'.
            if(item.getMessage()!=null){
                String elementDescription = item.getMessage().trim()
                        .replaceAll("\\\\'", "'")
                        .replaceAll("\\\\\"", "\"");

                txtMess.setText(elementDescription);
                txtMess.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


            }


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(item);
                }
            });


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    longListener.onItemLongClick(item);

                    // Returning false leaves the long press unconsumed, so the click listener may
                    // also fire when the finger lifts.
                    return false;
                }
            });


    }
}

}
