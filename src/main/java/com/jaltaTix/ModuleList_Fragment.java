/*
 * Builds a list screen from locally stored data and hands it to the host activity. It reads the
 * module keys from the arguments, sets the header and turns off the host's scroll view. A modID of
 * "17" lists meetings through EventsAdapter, and every other modID, not only "29", lists the
 * business's push messages through PushAdapter. A tap on a message goes back to the host's
 * openPush. The empty-list text shows only when the chosen list has no rows.
 */
package com.jaltaTix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingObject;
import com.biz.dataManagement.PTNotificationObject;
import com.meldeto.EventsAdapter;
import com.meldeto.PushAdapter;
import com.models.calendarManager;
import com.models.pushManager;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * The full list of a list module, from local data: modID "29" the stored push messages of the
 * business (a tap opens the message), "17" its stored meetings, earliest first.
 */
public class ModuleList_Fragment extends extendBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        myInflater = inflater;
        mainLayout = inflater.inflate(R.layout.app_module_list, container, false);
        // Must run before setMainLabel and the modID check, since biz_mod_mod_name and modID come
        // from the arguments.
        fillBundele();
        setMainLabel(biz_mod_mod_name);
        // The list scrolls itself.
        showNested(false);

        RecyclerView list = (RecyclerView) mainLayout.findViewById(R.id.moduleList);
        // A RecyclerView lays out no rows until it has a layout manager.
        list.setLayoutManager(new LinearLayoutManager(activity));
        TextView textListEmpty = (TextView) mainLayout.findViewById(R.id.textListEmpty);
        textListEmpty.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        int count;
        // Only an exact "17" picks meetings, so a null modID falls through to the push list.
        if ("17".equals(modID)) {
            ArrayList<PTMeetingObject> events = calendarManager.get_events(false);
            count = events.size();
            textListEmpty.setText(getResources().getString(R.string.menu_label_281));
            list.setAdapter(new EventsAdapter(activity, events, R.layout.event_selector,
                    new EventsAdapter.OnItemClickListener() {
                        public void onItemClick(PTMeetingObject item) {
                        }
                    },
                    new EventsAdapter.OnItemLongClickListener() {
                        public void onItemLongClick(PTMeetingObject item) {
                        }
                    }));
        } else {
            ArrayList<PTNotificationObject> pushes = pushManager.get_push_messages(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), Integer.MAX_VALUE);
            count = pushes.size();
            // The #bizname# placeholder becomes the business's short name.
            textListEmpty.setText(getResources().getString(R.string.menu_label_280).replace("#bizname#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            list.setAdapter(new PushAdapter(activity, pushes, R.layout.personal_zone_push_layout,
                    new PushAdapter.OnItemClickListener() {
                        // The host's openPush decides between the pop-up, a toast and a fragment
                        // by the message type.
                        public void onItemClick(PTNotificationObject item) {
                            // The external id names the message when there is one, as in the
                            // personal zone.
                            String parent = appHelpers.isNullOrEmpty(item.getExternal_id()) ? String.valueOf(item.getPushId()) : item.getExternal_id();
                            // The server is told the message was opened before it is shown.
                            new pushManager().markPushAsOpenedOnServer(parent);
                            ((extendLayouts) getActivity()).openPush(parent, item.getMessage(), item.getType(), item.getOpen_view(), item.getMod_id(), item.getLevel());
                        }
                    },
                    new PushAdapter.OnItemLongClickListener() {
                        public void onItemLongClick(PTNotificationObject item) {
                        }
                    }));
        }
        // count is the size of the list given to the adapter, so the text shows only when that
        // list is empty.
        textListEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);

        ((extendLayouts) getActivity()).closePB();
        // The host's changeFragment showed the progress bar for this screen, so it is closed once
        // the list is set.
        return mainLayout;
    }
}
