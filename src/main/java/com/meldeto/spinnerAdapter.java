/*
 * Backs a Spinner with a list of maps, showing each map's "_value" entry and storing its "_id"
 * entry as the row view's tag. The fromCart flag switches the styling. When it is false, the text,
 * the divider and the drop-down background use theme colours. When it is true, the text keeps the
 * layout's colour and the divider uses a fixed gray resource.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;

import devTools.appHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class that populates a spinner
 * and colors its content with the theme colors
 */
public class spinnerAdapter extends SimpleAdapter {

    private Activity activity;
    public boolean isScrolling, activitySwitchFlag = false,fromCart;

    public spinnerAdapter(Activity pActivity,
                       List<? extends Map<String, ?>> data, int resource,
                       String[] from, int[] to,boolean pFromCart) {
        super(pActivity, data, resource, from, to);
        this.fromCart=pFromCart;
        this.activity = pActivity;
    }
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        if(convertView==null){
            // The closed view uses its own layout, not the resource passed to the constructor;
            // both must contain text1.
            convertView = activity.getLayoutInflater().inflate(R.layout.custom_spinner_item_text, parent, false);
        }

        HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);

        TextView item = (TextView)convertView.findViewById(R.id.text1);
        item.setText((String)data.get("_value"));

        if(!fromCart)
            item.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The tag holds the row's "_id", so the caller can read the id from the selected view.
        convertView.setTag(data.get("_id"));
        return convertView;

    }

    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent) {

        // Binding here comes from SimpleAdapter, using the from/to mapping and resource passed to
        // the constructor.
        View view = super.getView(position, convertView,parent);
        // The cast requires the drop-down parent to be a ListView.
        ListView list = (ListView) parent;
        if(!fromCart)
            list.setDivider(new ColorDrawable(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2())));
        else
            list.setDivider(new ColorDrawable(ContextCompat.getColor(activity, R.color.purchaceGrayLight)));

        // The divider is 1 pixel high in both styles.
        list.setDividerHeight(1);
        TextView text = (TextView) view.findViewById(R.id.text1);
        text.setPadding(10,0,10,0);
        if(!fromCart)
        {
            text.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            // This recolours the whole drop-down list, and it is repeated for each row that is
            // bound.
            parent.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        }

        return view;
    }
}
