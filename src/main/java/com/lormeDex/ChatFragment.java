package com.lormeDex;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTCustomer;
import com.models.chatManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

import user.userData;

/**
 * The conversation with one customer (argument customer_data), oldest message first, from the
 * local chat table. Online, the back end's messages (app_admin.php?action=getCustomerChat) are
 * stored there first.
 */
public class ChatFragment extends extendAdminFragment {

    /** Request code of the conversation's download; 0 is apiClass's transport failure. */
    static final int GET_CHAT = 1;
    PTCustomer customer;
    LinearLayout messages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_chat_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        customer = (PTCustomer) getArguments().getSerializable("customer_data");
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(customer.getCust_first_name());
        ((MyApp) getActivity()).hideOptionMenu();

        messages = (LinearLayout) view.findViewById(R.id.chatMessages);
        fillMessages();
        // The stored conversation shows at once, then the back end's.
        if (appHelpers.isOnline(getContext())) {
            apiClass api = new apiClass(GET_CHAT, this, getContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&custid=%s", appHelpers.getSession("paptapUrl", getContext()), "getCustomerChat", customer.getBiz_id(), customer.getCust_id());
            api.execute(apiURL, null);
        }
        return view;
    }

    /** Shows the stored messages of this customer. */
    private void fillMessages() {
        messages.removeAllViews();
        Cursor dt = new dbUtils(getContext()).dbGetRows("select msg_time, msg_text from tbl_Chat where msg_biz_id=? and msg_cust_id=? order by msg_id",
                customer.getBiz_id(), customer.getCust_id());
        dt.moveToPosition(-1);
        while (dt.moveToNext()) {
            View row = myInflater.inflate(R.layout.admin_chat_element, messages, false);
            ((TextView) row.findViewById(R.id.chatTime)).setText(localTime(dt.getString(0)));
            // Texts may come with PHP-style escaped quotes.
            ((TextView) row.findViewById(R.id.chatText)).setText(dt.getString(1).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            messages.addView(row);
        }
        view.findViewById(R.id.noMessages).setVisibility(dt.getCount() == 0 ? View.VISIBLE : View.GONE);
        dt.close();
    }

    /** The back end's messages of this customer, stored as the personal zone stores its own. */
    @Override
    public void getJSON(int requestCode, String json) {
        if (getActivity() == null)
            return;
        if (requestCode != GET_CHAT) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            return;
        }
        try {
            JSONArray rows = new JSONArray(json);
            for (int i = 0; i < rows.length(); i++)
                chatManager.saveChatMessage(customer.getBiz_id(), rows.getJSONObject(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fillMessages();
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
