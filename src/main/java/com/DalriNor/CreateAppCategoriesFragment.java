/*
 * Shows a title and a scrollable list of app categories, each followed by its subcategory rows,
 * and lets the user pick one subcategory. onCreateView inflates the screen, sets the title and
 * calls downloadData. downloadData fetches the list on a new thread and posts message 1 to
 * mainHandler, which calls reloadCategories to build the rows on the handler's thread. Rows are
 * tagged with their data objects, and each category's isVisible flag records whether it is
 * expanded. Tap handlers use these to find rows with findViewWithTag and to close other open
 * categories before toggling the tapped one. Choosing a subcategory stores it on
 * FacebookManager.appObject and asks MarketMain for the sign-up screen.
 */
package com.DalriNor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltaTix.HeightAnimation;
import com.global.FacebookManager;
import com.market.MarketMain;
import com.paptap.R;

import devTools.appApi;
import devTools.appHelpers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

public class CreateAppCategoriesFragment extends Fragment {
    LayoutInflater myInflater;
    View mainView;
    ScrollView mainScrollView;
    LinearLayout containerView;
    /**
     * Filled by downloadData on a background thread and read by reloadCategories and the tap
     * handlers. Each category's isVisible flag is the only record of which subcategory rows are
     * expanded.
     */
    ArrayList<CategorySectionObject> categoryObjectsArray;
    /**
     * Created with the fragment, so it is tied to the looper of the thread that constructs the
     * fragment; messages sent from the download thread are handled there.
     */
    private final mainHandler handler = new mainHandler(this);
    int sectionHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.create_app_categories, container, false);

        myInflater = inflater;

        mainScrollView = (ScrollView)mainView.findViewById(R.id.mainScrollView);

        // Rows built later are appended here in order: a category row, then all of its subcategory
        // rows.
        containerView = (LinearLayout)mainScrollView.findViewById(R.id.containerView);

        setCategoriesLayout();

        downloadData();
        
        return mainView;
    }

    public void setCategoriesLayout() {
        
        TextView titleLabel = (TextView)mainView.findViewById(R.id.titleLabel);
        titleLabel.setText(getResources().getString(R.string.menu_label_334));

    }

    public void downloadData() {
        // Reset before the thread starts, so the field is never null while the download runs. If
        // the fetch throws, no message is sent and no rows are built.
        categoryObjectsArray = new ArrayList<>();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The language stored in the session is passed to the category request.
                    String language = appHelpers.getSession("lang", getActivity());
                    categoryObjectsArray = appApi.get_catergories(language, getActivity());

                    // Views are changed only on the handler's thread. The download thread
                    // therefore only signals with what = 1, and reloadCategories builds the rows.
                    handler.sendEmptyMessage(1);
                    animateTableViewVisibility();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    public void animateTableViewVisibility () {}

    /**
     * Adds one row per category and, right after it, one row per subcategory, giving the order A,
     * A's subs, B, B's subs. Each row's tag is its data object, so click handlers can read it back
     * from the view.
     */
    public void reloadCategories() {
        for (int i=0; i<categoryObjectsArray.size(); i++) {

            CategorySectionObject currentCategoryObj = categoryObjectsArray.get(i);
            
            // Inflated without a parent, so the layout params are set by hand before the row is
            // added.
            View categoryLayout = myInflater.inflate(R.layout.create_app_category_section, null);
            categoryLayout.setTag(currentCategoryObj);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            categoryLayout.setLayoutParams(param);


            sectionHeight = categoryLayout.getHeight();

            TextView catNameText = (TextView)categoryLayout.findViewById(R.id.categoryNameText);
            catNameText.setText(currentCategoryObj.getTitle());

            containerView.addView(categoryLayout);
            
            for (int j = 0; j < currentCategoryObj.items.size(); j++){

                SubCategoryData currentSubCatObj = currentCategoryObj.items.get(j);
                
                View subCategoryLayout = myInflater.inflate(R.layout.create_app_sub_category, null);
                // The tag is the SubCategoryData itself; the collapse and expand loops find this
                // row again by passing the same object to findViewWithTag.
                subCategoryLayout.setTag(currentSubCatObj);

                // sub categories start collapsed to a height of 1
                LinearLayout.LayoutParams tempSubParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                subCategoryLayout.setLayoutParams(tempSubParam);

                TextView subCatNameText = (TextView)subCategoryLayout.findViewById(R.id.subCategoryNameText);

                subCatNameText.setText(currentSubCatObj.getSubCatName());

                containerView.addView(subCategoryLayout);

                subCategoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubCategoryData curSubCatObj = (SubCategoryData) v.getTag();

                        // The shared app object is cleaned first and then given only the chosen
                        // subcategory's id and name before moving on to sign-up.
                        FacebookManager.appObject.cleanData();
                        FacebookManager.appObject.setSubcategoryId(curSubCatObj.getSubCatId());
                        FacebookManager.appObject.setSubcategoryName(curSubCatObj.getSubCatName());

                        ((MarketMain) getActivity()).showSignUpFragment();
                    }
                });

            }


            // Keeps at most one category open. Any other category marked visible has its rows
            // shrunk and its flag cleared, and then the tapped one is toggled. Example: with A
            // open, tapping B closes A's rows and opens B's; tapping B again closes B.
            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategorySectionObject curCatObj = (CategorySectionObject) v.getTag();

                    for (int i = 0; i < categoryObjectsArray.size(); i++) {
                        CategorySectionObject currentCatObj = categoryObjectsArray.get(i);

                        //this means that the category is already opened. We have to close it
                        if (currentCatObj.isVisible && currentCatObj != curCatObj) {

                            //closing all the open categories exept from the current one
                            for (int j = 0; j < currentCatObj.items.size(); j++) {
                                SubCategoryData curSubCatObj = currentCatObj.items.get(j);

                                View curSubCatLayout = containerView.findViewWithTag(curSubCatObj);


                                // Closing animates from 100 to 1 over 300 ms, the reverse of the
                                // opening animation below.
                                HeightAnimation heightAnim = new HeightAnimation(curSubCatLayout, 100, 1);
                                heightAnim.setDuration(300);
                                curSubCatLayout.startAnimation(heightAnim);
                            }

                            //closing the current open category
                            currentCatObj.isVisible = false;
                        }
                    }

                    //thi means that the category is closed. we need to open it
                    if (curCatObj.isVisible == false) {
                        //opening all the sub categorys
                        for (int i = 0; i < curCatObj.items.size(); i++) {
                            SubCategoryData curSubCatObj = curCatObj.items.get(i);

                            View curSubCatLayout = containerView.findViewWithTag(curSubCatObj);

                            HeightAnimation heightAnim = new HeightAnimation(curSubCatLayout, 1, 100);
                            heightAnim.setDuration(300);
                            curSubCatLayout.startAnimation(heightAnim);
                        }

                        //setting the category is visible to TRUE
                        curCatObj.isVisible = true;

                        //this means that the category is open. we need to close it
                    } else {

                        //closing all the sub categorys
                        for (int i = 0; i < curCatObj.items.size(); i++) {
                            SubCategoryData curSubCatObj = curCatObj.items.get(i);

                            View curSubCatLayout = containerView.findViewWithTag(curSubCatObj);

                            HeightAnimation heightAnim = new HeightAnimation(curSubCatLayout, 100, 1);
                            heightAnim.setDuration(300);
                            curSubCatLayout.startAnimation(heightAnim);
                        }

                        curCatObj.isVisible = false;
                    }
                }
            });


        }

    }

    /**
     * Holds the fragment only weakly, so a pending message does not keep a destroyed fragment
     * alive; if the fragment has been collected, the message is ignored. Only what = 1 does any
     * work.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<CreateAppCategoriesFragment> myClassWeakReference;

        public mainHandler(CreateAppCategoriesFragment myClassInstance) {

            myClassWeakReference = new WeakReference<>(myClassInstance);

        }



        @Override
        public void handleMessage(Message msg) {
            CreateAppCategoriesFragment myClass = myClassWeakReference.get();
            if (myClass != null)
            {
                switch (msg.what) {
                    case 0:
                        break;
                    case 1:
                        myClass.reloadCategories();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }
}
