/*
 * Binds CustomerGroup entries to RecyclerView rows built from a layout id the caller chooses. Each
 * bind sets the first row's extra top padding, sets the name and description with escaped quotes
 * undone, and sets the switch from isConnected. A tap on the switch writes its new state into
 * groupsList at the row's bind-time position, so the caller reads the choices from its own list.
 * Taps and long presses on the row go to the two listeners given at construction; neither is
 * null-checked, so both must be given.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.CustomerGroup;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * The groups of one customer, each with a switch that is on when the customer belongs to it.
 * The switches write into groupsList, which the caller saves.
 */
@SuppressLint({"ParserError", "ParserError"})
public class CustomersGroupAdapter extends RecyclerView.Adapter<CustomersGroupAdapter.MyHolder> {

    private Activity activity;
    private int layoutID;
    public ArrayList<CustomerGroup> groupsList = new ArrayList<>();
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public CustomersGroupAdapter(Activity pActivity, ArrayList<CustomerGroup> pLevelsList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = pActivity;
        // Keeps the caller's list itself, not a copy.
        this.groupsList = pLevelsList;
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
        CustomerGroup currentItem = groupsList.get(position);
        holder.bindList(currentItem, listener, longListener, position);
    }

    @Override
    public int getItemCount() {
        return groupsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        View masterView;
        TextView groupName, groupDescription;
        SwitchCompat isActive;

        MyHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.groupName);
            groupDescription = (TextView) itemView.findViewById(R.id.groupDescription);
            isActive = (SwitchCompat) itemView.findViewById(R.id.isActive);
            masterView = itemView;
        }

        /**
         * Padding, texts, switch state and all three listeners are set again on every bind, so a
         * recycled holder never keeps the previous entry's values or callbacks.
         */
        void bindList(final CustomerGroup item, final OnItemClickListener listener, final OnItemLongClickListener longListener, int position) {

            //add padding to top of first element
            // Both branches set the padding because holders are recycled.
            if (position == 0) {
                // Only the first row gets the 50dp top gap; the bottom padding is 0 in both
                // branches.
                masterView.setPadding(masterView.getPaddingLeft(), appHelpers.convertDpToPx(50), masterView.getPaddingRight(), 0);
            } else {
                masterView.setPadding(masterView.getPaddingLeft(), 0, masterView.getPaddingRight(), 0);
            }

            // Turns backslash-escaped quotes back into plain ones.
            groupName.setText(item.getName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            groupDescription.setText(item.getDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

            // setChecked does not fire the click listener, so binding writes nothing into
            // groupsList; only a user tap on the switch does.
            isActive.setChecked(item.isConnected());
            // The tag carries the bind-time position, so the click updates the entry shown.
            isActive.setTag(position);
            isActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds a boxed Integer, which the cast unboxes. For example, turning
                    // on the switch in row 2 runs groupsList.get(2).setConnected(true).
                    int edit_pos = (int) v.getTag();
                    groupsList.get(edit_pos).setConnected(((SwitchCompat) v).isChecked());
                }
            });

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
                    // The long-press listener runs first. Because false is returned, the view can
                    // still handle the press as a normal click when the finger lifts.
                    longListener.onItemLongClick(item);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    // Receives the entry of the tapped row.
    public interface OnItemClickListener {
        void onItemClick(CustomerGroup item);
    }

    // Receives the entry of the long-pressed row.
    public interface OnItemLongClickListener {
        void onItemLongClick(CustomerGroup item);
    }
}
