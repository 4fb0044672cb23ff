/*
 * Shows the Facebook pages held in FacebookManager.pagesArray together with a skip link.
 * onCreateView inflates the screen, and setFacebookPagesLayout fills in the title, underlines the
 * skip label and binds the list through AppAdapter. Tapping skip asks MarketMain for the import
 * screen instead of picking a page.
 */
package com.DalriNor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.global.FacebookManager;
import com.market.AppAdapter;
import com.market.MarketMain;
import com.paptap.R;

public class FacebookPagesListFragment extends Fragment{

    LayoutInflater myInflater;
    View mainView;
    ScrollView mainScrollView;
    RelativeLayout containerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.create_app_facebook_pages, container, false);

        myInflater = inflater;

        mainScrollView = (ScrollView)mainView.findViewById(R.id.mainScrollView);

        containerView = (RelativeLayout)mainScrollView.findViewById(R.id.containerView);

        setFacebookPagesLayout();

        return mainView;
    }

    public void setFacebookPagesLayout() {

        ListView facebookPages = (ListView)mainView.findViewById(R.id.facebookPagesList);
        TextView facebookPagesTitleTextView = (TextView)mainView.findViewById(R.id.facebookPagesTitleTextView);
        TextView skipButton = (TextView)mainView.findViewById(R.id.skipButton);


        facebookPagesTitleTextView.setText(getResources().getString(R.string.menu_label_345));


        SpannableString content = new SpannableString(getResources().getString(R.string.menu_label_156));
        // The underline spans the whole label, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        skipButton.setText(content);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MarketMain) getActivity()).showImportFragment();
            }
        });

        // The adapter reads the shared pages list. ImportFragment's Facebook flow routes here only
        // when more than one page came back.
        AppAdapter facebookAdapter = new AppAdapter(getActivity(), FacebookManager.pagesArray);
        facebookPages.setAdapter(facebookAdapter);


    }

}
