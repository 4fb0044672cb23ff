/*
 * Shows the "app is ready" screen and, on tap, opens the newly created app. goToMyApp reads the
 * server response fields stored on FacebookManager.appObject, packs them into extras, and starts
 * the layout activity named by the response's layout value.
 */
package com.DalriNor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCreateAppObject;
import com.global.FacebookManager;
import com.paptap.R;

import devTools.appHelpers;

public class GoToAppFragment extends Fragment {

    LayoutInflater myInflater;
    View mainView;
    TextView titleLabel;
    TextView seeMyApp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.create_app_go_to_app, container, false);
        myInflater = inflater;

        titleLabel = (TextView)mainView.findViewById(R.id.yourAppIsReadyText);
        seeMyApp = (TextView)mainView.findViewById(R.id.seeMyAppButton);

        setGoToAppLayout();

        return mainView;
    }

    public void setGoToAppLayout() {

        titleLabel.setText(getResources().getString(R.string.menu_label_348));
        seeMyApp.setText(getResources().getString(R.string.menu_label_349));

        seeMyApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMyApp();
            }
        });

    }

    public void goToMyApp() {
        try {
            // The current business id is cleared and the shortcut flag set to "0" before the new
            // app's id is passed in the extras.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            appHelpers.setSession("fromShortcut", "0", getActivity());

            PTCreateAppObject appObject = FacebookManager.appObject;

            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", appObject.getResponseBizID());
            bBiz.putString("biz_num_mod", appObject.getResponseBizModCount());
            bBiz.putString("modID", appObject.getResponseBiz_first_mod());
            bBiz.putString("biz_mod_mod_name", appObject.getResponseBizModuleName());
            // The app is opened at menu level 1 with parent 0, and not as coming from a menu.
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", appObject.getResponseBizViewType());

            bBiz.putString("fromMenu", "0");

            // the layout activity class is picked by name from the created app's layout
            Intent i = new Intent(getActivity(), Class.forName(String.format("com.jaltaTix.Layout%s", appObject.getResponseBizLayout())));
            i.putExtras(bBiz);
            startActivityForResult(i, 3);
        }catch (Exception e) {
            Log.w("error", e.getMessage());
        }
    }

}
