package com.jaltaTix;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

/**
 * The content of a push message (arguments: md_parent, the message's external id or push id,
 * and biz_mod_mod_name, its text): the stored header and HTML of that message, or its text
 * when the message is not stored here.
 */
public class Info_Fragment extends extendBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        myInflater = inflater;
        mainLayout = inflater.inflate(R.layout.app_item_info, container, false);
        fillBundele();
        setMainLabel(biz_mod_mod_name);

        String[] content = getPushContent(activity, md_parent, biz_mod_mod_name);
        fillItem(mainLayout, content[0], Html.fromHtml(content[1]));
        mainLayout.findViewById(R.id.infoImage).setVisibility(View.GONE);

        ((extendLayouts) getActivity()).closePB();
        return mainLayout;
    }

    /**
     * Header and HTML body of the current business's stored push whose external id or push id
     * is parent; the given message text stands in for a missing one.
     */
    static String[] getPushContent(Context c, String parent, String message) {
        String[] content = {message, message};
        String value = String.valueOf(parent);
        Cursor dt = new dbUtils(c).dbGetRows("select push_header, push_html from tbl_push where push_biz_id = ? and (push_external_id = ? or push_id = ?)",
                String.valueOf(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), value, value);
        if (dt.getCount() > 0) {
            if (!appHelpers.isNullOrEmpty(dt.getString(0))) {
                content[0] = dt.getString(0);
            }
            if (!appHelpers.isNullOrEmpty(dt.getString(1))) {
                content[1] = dt.getString(1);
            }
        }
        dt.close();
        for (int i = 0; i < content.length; i++) {
            content[i] = content[i] == null ? "" : content[i];
        }
        return content;
    }

    /**
     * Header and body of an app_item_info view, in the theme's text colour.
     */
    static void fillItem(View v, String header, CharSequence body) {
        TextView infoHeader = (TextView) v.findViewById(R.id.infoHeader);
        infoHeader.setText(unescape(header));
        infoHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView infoBody = (TextView) v.findViewById(R.id.infoBody);
        infoBody.setText(body == null ? "" : body);
        infoBody.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
    }

    /**
     * A bare image name is a file of the business's images on the server; without one the image
     * is left out.
     */
    static void showImage(View v, Activity activity, String image) {
        ImageView infoImage = (ImageView) v.findViewById(R.id.infoImage);
        if (appHelpers.isNullOrEmpty(image)) {
            infoImage.setVisibility(View.GONE);
        } else {
            new myImageLoader(activity).DisplayImage(image, activity, infoImage,
                    String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
        }
    }

    /**
     * Adds a label and its value under the body of an app_item_info view; an empty value adds
     * nothing.
     */
    static void addDetail(View v, String label, String value) {
        if (appHelpers.isNullOrEmpty(value) || value.trim().equals("")) {
            return;
        }
        LinearLayout infoDetails = (LinearLayout) v.findViewById(R.id.infoDetails);

        TextView labelView = new TextView(v.getContext());
        labelView.setText(label);
        labelView.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        labelView.setPadding(0, appHelpers.convertDpToPx(10), 0, 0);
        infoDetails.addView(labelView);

        TextView valueView = new TextView(v.getContext());
        valueView.setText(unescape(value));
        valueView.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        infoDetails.addView(valueView);
    }

    // Trimmed, with the server's backslash-escaped quotes shown plain; "" for null.
    static String unescape(String text) {
        return text == null ? "" : text.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
    }
}
