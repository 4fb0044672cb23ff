package com.lormeDex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTCustomer;
import com.paptap.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import user.userData;

/**
 * The conversation with one customer (argument customer_data), oldest message first, from the
 * local chat table.
 */
public class ChatFragment extends extendAdminFragment {

    PTCustomer customer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_chat_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        customer = (PTCustomer) getArguments().getSerializable("customer_data");
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(customer.getCust_first_name());
        ((MyApp) getActivity()).hideOptionMenu();

        LinearLayout messages = (LinearLayout) view.findViewById(R.id.chatMessages);
        // dbUtils takes no query arguments, so the values go in as parameters on its database
        // file (created by the dbUtils constructor).
        new dbUtils(getContext());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(getContext().getDatabasePath("app.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor dt = db.rawQuery("select msg_time, msg_text from tbl_Chat where msg_biz_id=? and msg_cust_id=? order by msg_id",
                new String[]{customer.getBiz_id(), customer.getCust_id()});
        while (dt.moveToNext()) {
            View row = inflater.inflate(R.layout.admin_chat_element, messages, false);
            ((TextView) row.findViewById(R.id.chatTime)).setText(localTime(dt.getString(0)));
            // Texts may come with PHP-style escaped quotes.
            ((TextView) row.findViewById(R.id.chatText)).setText(dt.getString(1).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            messages.addView(row);
        }
        view.findViewById(R.id.noMessages).setVisibility(dt.getCount() == 0 ? View.VISIBLE : View.GONE);
        dt.close();
        db.close();
        return view;
    }

    /** A UTC "yyyy-MM-dd HH:mm:ss" time as local date and time, month first for country "1". */
    private String localTime(String utcTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat df = new SimpleDateFormat(userData.country.equals("1") ? "MM/dd/yyyy hh:mm a" : "dd/MM/yyyy HH:mm", Locale.getDefault());
        try {
            return df.format(sdf.parse(utcTime));
        } catch (ParseException e) {
            return utcTime;
        }
    }

    // While the conversation shows, pushes from this customer are not announced (pushManager.isInChat).
    @Override
    public void onResume() {
        super.onResume();
        appHelpers.setSession("chat_cust_id", customer.getCust_id(), getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        appHelpers.setSession("chat_cust_id", "", getContext());
    }
}
