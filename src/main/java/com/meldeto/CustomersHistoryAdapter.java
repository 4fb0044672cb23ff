/*
 * Binds CustomerHistory entries to RecyclerView rows built from a layout id the caller chooses,
 * showing each entry's date, status and description. Every bind sets the padding, the three texts
 * and both row listeners again, so recycled holders carry nothing from an earlier entry. Taps and
 * long presses pass the bound entry to the listeners given at construction; neither is
 * null-checked, so both must be given. Unlike CustomersGroupAdapter, it only displays the list and
 * writes nothing back to it.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.CustomerHistory;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * A customer's recent activity: date, status and short message of each entry.
 */
@SuppressLint({"ParserError", "ParserError"})
public class CustomersHistoryAdapter extends RecyclerView.Adapter<CustomersHistoryAdapter.MyHolder> {

    private Activity activity;
    private int layoutID;
    // The empty list is replaced in the constructor. The field is private, so rows change only
    // through the caller's own list, after which the adapter must be notified.
    private ArrayList<CustomerHistory> levelsList = new ArrayList<>();
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public CustomersHistoryAdapter(Activity pActivity, ArrayList<CustomerHistory> pLevelsList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // Keeps the caller's list itself, not a copy.
        this.levelsList = pLevelsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent so the parent's layout params apply, but it is
        // not attached, because RecyclerView attaches it itself.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(layoutID, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // get throws IndexOutOfBoundsException if the list shrank without the adapter being
        // notified.
        CustomerHistory currentItem = levelsList.get(position);
        holder.bindList(currentItem, listener, longListener, position);
    }

    @Override
    public int getItemCount() {
        return levelsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        View masterView;
        TextView txtDate, txtStatus, txtDescription;

        MyHolder(View itemView) {
            super(itemView);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
            masterView = itemView;
        }

        void bindList(final CustomerHistory item, final OnItemClickListener listener, final OnItemLongClickListener longListener, int position) {

            //add padding to top of first element
            // Every row gets 25dp bottom padding and the first also 50dp on top; both branches
            // set it because holders are recycled.
            if (position == 0) {
                // For example, the first row gets a 50dp top and 25dp bottom padding, and the
                // second row gets 0dp top and 25dp bottom.
                masterView.setPadding(masterView.getPaddingLeft(), appHelpers.convertDpToPx(50), masterView.getPaddingRight(), appHelpers.convertDpToPx(25));
            } else {
                masterView.setPadding(masterView.getPaddingLeft(), 0, masterView.getPaddingRight(), appHelpers.convertDpToPx(25));
            }

            // The date is already formatted for display by PTCustomerData.
            txtDate.setText(item.getCreated());
            // The status is shown as given, with no trim or quote handling, unlike the
            // description.
            txtStatus.setText(item.getStatus());
            // Turns backslash-escaped quotes back into plain ones.
            txtDescription.setText(item.getDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is the one captured when the row was last bound.
                    listener.onItemClick(item);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long-press listener runs before false is returned, so it always gets the
                    // entry even though the press is not consumed.
                    longListener.onItemLongClick(item);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    // Receives the entry of the tapped row.
    public interface OnItemClickListener {
        void onItemClick(CustomerHistory item);
    }

    // Receives the entry of the long-pressed row.
    public interface OnItemLongClickListener {
        void onItemLongClick(CustomerHistory item);
    }
}
