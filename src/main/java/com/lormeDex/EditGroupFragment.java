/*
 * Fills two fields from the group passed in, then posts their texts as one JSON body through
 * apiClass. On a successful request code it flags the activity so the groups list reloads, and
 * goes back. Any other code leaves the form open with what was typed.
 */
package com.lormeDex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.biz.dataManagement.CustomerGroup;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a group (an empty group_data) or edits one: its name and description, saved with
 * POST app_admin.php?action=saveGroup&bizid=..&groupid=.. (groupid empty for a new group), body
 * data={"cg_name","cg_description"}. The answer is not checked; GroupsFragment loads the list
 * again once back.
 */
public class EditGroupFragment extends extendAdminFragment {

    /** Request code of the save; 0 is apiClass's transport failure. */
    static final int SAVE_GROUP = 1;
    CustomerGroup group;
    EditText groupNameTB, groupDescriptionTB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_edit_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // For a new group this is a CustomerGroup with nothing set, so its name, description and
        // id may be null, and each use checks for that.
        group = (CustomerGroup) getArguments().getSerializable("group_data");
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getArguments().getString("title"));
        ((MyApp) getActivity()).hideOptionMenu();

        groupNameTB = (EditText) view.findViewById(R.id.groupNameTB);
        groupDescriptionTB = (EditText) view.findViewById(R.id.groupDescriptionTB);
        // A new group has no name or description yet; texts may come with escaped quotes.
        if (group.getName() != null)
            groupNameTB.setText(group.getName().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        if (group.getDescription() != null)
            groupDescriptionTB.setText(group.getDescription().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        view.findViewById(R.id.btnSaveGroup).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSaveGroup) {
            // This is checked before the progress indicator shows, so an offline tap leaves the
            // form untouched apart from the error message.
            if (!appHelpers.isOnline(getContext())) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                return;
            }
            // With the name VIP and an empty description, the body becomes
            // data={"cg_name":"VIP","cg_description":""}, with the JSON text placed after data= as
            // it is.
            JSONObject data = new JSONObject();
            try {
                data.put("cg_name", groupNameTB.getText().toString());
                data.put("cg_description", groupDescriptionTB.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String bizId = ((MyApp) getActivity()).appData.getAppId();
            ((MyApp) getActivity()).showPB("");
            apiClass api = new apiClass(SAVE_GROUP, this, getContext());
            // A null id gives groupid= with nothing after it, which is what marks the request as a
            // new group rather than an edit.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&groupid=%s", appHelpers.getSession("paptapUrl", getContext()), "saveGroup", bizId, group.getId() == null ? "" : group.getId());
            api.execute(apiURL, bizId, String.format("data=%s", data.toString()));
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // An answer that arrives after the fragment has left its activity is dropped before any
        // activity call.
        if (getActivity() == null)
            return;
        ((MyApp) getActivity()).closePB();
        if (requestCode == SAVE_GROUP) {
            // GroupsFragment reloads its list when formeSaved is set.
            ((MyApp) getActivity()).formeSaved = true;
            ((MyApp) getActivity()).globalGoBack();
        } else {
            // Any code other than SAVE_GROUP, including apiClass's 0, ends here after the progress
            // has closed, so the texts stay and the user can save again.
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }
}
