/*
 * Fills a Spinner with PTComboElement values, using one row layout for both the closed view and
 * the drop-down. A ViewHolder kept in each row's tag saves repeat view lookups when rows are
 * recycled. In the drop-down, the row whose position equals selID gets a light blue background
 * with white text, but position 0 is never highlighted. Every other row is reset to black text on
 * a transparent background.
 */
package com.meldeto;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTComboElement;
import com.paptap.R;

import java.util.ArrayList;

/**
 * class that populates a form spinner with combo elements
 * and highlights the selected one in the drop down
 */
public class formSpinnerAdapter extends BaseAdapter {


    private Context activity;
    private ArrayList<PTComboElement> data;
    /**
     * Static, so all instances share one inflater, and each constructor replaces it with one from
     * its own context.
     */
    private static LayoutInflater inflater = null;
    public boolean isScrolling, activitySwitchFlag = false;
    /**
     * Compared with the row position, not with an element id; it is public so the caller can
     * change the highlighted row.
     */
    public int selID;

    public formSpinnerAdapter(Context pActivity, ArrayList<PTComboElement> pData,int selectedID) {
        this.activity = pActivity;
        this.data = pData;
        this.selID = selectedID;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell the elements apart.
        return 0;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {

        ViewHolder holder;
        if (vi == null) {
            vi = inflater.inflate(R.layout.spinner_form_element, parent, false);
            holder = new ViewHolder();
            holder.spinnerValue = (TextView) vi.findViewById(R.id.coboValue);

            vi.setTag(holder);

        }else {
            holder = (ViewHolder) vi.getTag();

        }

        holder.spinnerValue.setText(((PTComboElement)getItem(position)).getValue());
        // The closed spinner always uses black text, whatever is selected.
        holder.spinnerValue.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));

        return vi;
    }


    @Override
    public View getDropDownView(int position, View vi, ViewGroup parent) {

        ViewHolder holder;
        if (vi == null) {
            vi = inflater.inflate(R.layout.spinner_form_element, parent, false);
            holder = new ViewHolder();
            holder.spinnerValue = (TextView) vi.findViewById(R.id.coboValue);
            // Only drop-down holders look up spinnerElement, because only drop-down rows change
            // their background.
            holder.spinnerElement = (LinearLayout) vi.findViewById(R.id.spinnerElement);

            vi.setTag(holder);

        }else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.spinnerValue.setText(((PTComboElement)getItem(position)).getValue());

        // check if the selected ID is the index of this item the highlight it
        if(selID==position && position!=0) {
            // turn the background color of the container,and the value then white
            holder.spinnerElement.setBackgroundColor(ContextCompat.getColor(activity, R.color.adminBlueLight));
            holder.spinnerValue.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }else{
            // Recycled rows may still carry the highlight, so unselected rows are reset
            // explicitly.
            holder.spinnerValue.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
            holder.spinnerElement.setBackgroundColor(Color.TRANSPARENT);

        }

        return vi;
    }

    public static class ViewHolder{
        public TextView spinnerValue;
        public LinearLayout spinnerElement;

    }

}
