/*
 * Fetches and deletes customer groups through the admin API and parses a returned group list into
 * CustomerGroup objects. Each request method checks connectivity, shows the host activity's
 * progress indicator and starts an apiClass call tagged with a request code. The getJSON callback
 * receives that code and passes the raw JSON on to the OnTaskComplete listener. The request
 * methods and getJSON cast the stored activity to MyApp, so they need an instance built with the
 * two-argument constructor from a MyApp activity. getGroups is static and can parse the relayed
 * JSON without an instance.
 */
package com.models;

import android.app.Activity;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.CustomerGroup;
import com.global.PaptapApplication;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class groupsManager implements apiClass.OnJsonComplete {

    private OnTaskComplete listener;
    private Activity activity;

    /**
     * Request codes given to apiClass and matched in getJSON; getJSON treats SERVER_ERROR (0) as a
     * failed call.
     */
    private static final int GET_GROUPS = 1;
    private static final int DELETE_GROUP = 2;
    private static final int SERVER_ERROR = 0;

    /**
     * Leaves activity and listener null, and the request methods dereference activity, so this
     * form only suits calls to the static getGroups.
     */
    public groupsManager() {

    }

    public groupsManager(Activity activity, OnTaskComplete listener) {
        this.listener = listener;
        this.activity = activity;
    }

    public void getGroupsFromServer() {

        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(GET_GROUPS, this, PaptapApplication.getAppContext());
            // The base comes from the saved paptapUrl session value and bizid is the host app's
            // id.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "getGroupsList", ((MyApp) activity).appData.getAppId());
            api.execute(new String[]{apiURL, null});
        } else {
            // When offline, only a no-internet toast is shown and no request starts, so the
            // listener is never called.
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");

        }

    }

    public void deleteGroup(String groupId) {

        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(DELETE_GROUP, this, PaptapApplication.getAppContext());
            // groupId is placed into the query string exactly as given.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&groupid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "deleteGroup", ((MyApp) activity).appData.getAppId(), groupId);
            api.execute(new String[]{apiURL, null});
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");

        }


    }

    /**
     * Each element is parsed in its own try, so a non-object entry or one missing a key is skipped
     * with a stack trace while the rest still parse; an empty array gives an empty list. connected
     * is true only for the exact string "1", so "1" gives true while "0" or "true" give false.
     */
    public static ArrayList<CustomerGroup> getGroups(JSONArray groups){
        ArrayList<CustomerGroup> data = new ArrayList<>();


        for (int i = 0; i < groups.length(); i++) {
            try {
                JSONObject groupData = (JSONObject) groups.get(i);
                CustomerGroup custGroup = new CustomerGroup();
                custGroup.setId(groupData.getString("cg_id"));
                custGroup.setName(groupData.getString("cg_name"));
                custGroup.setDescription(groupData.getString("cg_description"));
                custGroup.setConnected(groupData.getString("connected").equals("1"));
                data.add(custGroup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }


    @Override
    public void getJSON(int requestCode, String json) {

        // This branch closes the progress indicator and shows a communication error, and the
        // listener is not called for it.
        if (requestCode == SERVER_ERROR) {
            ((MyApp) activity).closePB();
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.comunication_error), "error");

        }

        // The JSON string is passed on unparsed as the data object; the listener can run it
        // through getGroups.
        if (requestCode == GET_GROUPS && listener != null) {

            listener.getResponse(GET_GROUPS, json);

        }

        if (requestCode == DELETE_GROUP && listener != null) {

            listener.getResponse(DELETE_GROUP, json);

        }

    }


    /**
     * resultCode is GET_GROUPS (1) or DELETE_GROUP (2), and data is the raw JSON string.
     */
    public interface OnTaskComplete {
        public void getResponse(int resultCode, Object data);
    }
}
