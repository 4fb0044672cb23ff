/*
 * Shows the admin list of customer groups, either from a list already held by the fragment or from
 * a server request made through groupsManager. onCreateView sets up the host activity's label,
 * menus and add item. It then calls fillList with the cached groupsList, or asks for groups and
 * waits for getResponse. getResponse parses the reply and hands a non-empty array to fillList.
 * fillList builds the adapter and scroll listener and closes the progress indicator. onDetach
 * undoes the host UI changes made in onCreateView.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.GroupAdapter;
import com.biz.dataManagement.CustomerGroup;
import com.models.groupsManager;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupsFragment extends extendAdminFragment implements View.OnClickListener,groupsManager.OnTaskComplete {

    /**
     * Request code that getResponse compares against to recognise the groups reply; other codes
     * are ignored.
     */
    static int GET_GROUPS = 1;
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
    RecyclerView list;
    GroupAdapter adapter = null;
    ArrayList<CustomerGroup> groupsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false,true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.groups));
        ((MyApp) getActivity()).hideOptionMenu();
        setSpaceHeight();


        ((MyApp) getActivity()).mAdd.setVisible(true);
        // The shared add item's icon is tinted for this screen; a null icon is left untouched.
        Drawable prevIcon = ((MyApp) getActivity()).mAdd.getIcon();
        if(prevIcon!=null)
        {
            // mutate() gives this drawable its own state, so the colour filter does not spread to
            // other drawables loaded from the same resource.
            Drawable newIcon = prevIcon.mutate();
            newIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).mAdd.setIcon(newIcon);
        }
        ((MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // A new, empty CustomerGroup is sent as group_data under the add_group title, so
                // EditGroupFragment starts from a blank group.
                CustomerGroup item = new CustomerGroup();
                Bundle bundle = new Bundle();
                bundle.putString("title",getActivity().getResources().getString(R.string.add_group));
                bundle.putSerializable("group_data",  item);
                ((MyApp) getActivity()).openFragment("EditGroupFragment", true, bundle);

                return false;
            }
        });


        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        // reuse the loaded list unless a group was saved meanwhile
        if (groupsList != null && !(((MyApp) getActivity()).formeSaved)) {

            // Passing null makes fillList keep groupsList as it is instead of parsing new data.
            fillList(null);

        } else {
            groupsManager gm = new groupsManager(getActivity(), this);
            gm.getGroupsFromServer();


        }

        return view;
    }

    /**
     * Non-null data replaces groupsList with the parsed groups; null reuses the current list, so
     * groupsList must already be set in that case.
     */
    private void fillList(JSONArray data) {
        if (data != null) {
            groupsList = groupsManager.getGroups(data);
        }

        adapter = new GroupAdapter(getActivity(), groupsList, R.layout.admin_groups_element, new GroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CustomerGroup item, int position) {
                // position -1 signals a deleted group
                if (position == -1) {
                    appHelpers.showSnackBar(view, getResources().getString(R.string.group_deleted));
                }
            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);


        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset of 0 means the list is at its very top, so the shade is hidden; any
                // scroll below the top shows it again.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                } else {
                    displayShade();
                }

            }
        });


        ((MyApp) getActivity()).closePB();
    }





    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restores the host activity's label, option menu and add item, reversing what onCreateView
     * set.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ((MyApp) getActivity()).mAdd.setVisible(false);

    }

    @Override
    public void getResponse(int requestCode, Object response) {
        // A reply that comes after the screen was left finds no activity: nothing to show it on.
        if (getActivity() == null) return;
        if(requestCode == GET_GROUPS)
        {
            try {
                // Text that is not a JSON array throws JSONException, which is handled below.
                JSONArray jsMain = new JSONArray(response.toString());
                // An empty array closes the progress indicator, leaves the screen and shows the
                // no-groups snackbar instead of drawing an empty list.
                if (jsMain.length() == 0) {
                    ((MyApp) getActivity()).closePB();
                    ((MyApp) getActivity()).globalGoBack();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.no_groups));

                } else {
                    fillList(jsMain);
                }
            } catch (JSONException e) {
                // On a parse failure only the progress indicator is closed, so the screen stays
                // without a list.
                e.printStackTrace();
                ((MyApp) getActivity()).closePB();
            }


        }
    }
}
