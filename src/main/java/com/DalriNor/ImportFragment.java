/*
 * Offers three ways to seed a new app: import Facebook pages, import a website address, or just
 * type an app name. Each choice writes its result onto the shared FacebookManager.appObject and
 * then asks MarketMain for the next screen, usually publish. The website and name buttons only
 * reveal their own input and go button, and resetStyle hides both pairs first so only one pair
 * shows at a time. The Facebook button registers a completion handler and then calls getAcounts.
 * That handler routes by how many pages came back and by whether a typed email differs from the
 * Facebook one.
 */
package com.DalriNor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.biz.dataManagement.FacebookPageData;
import com.global.FacebookManager;
import com.global.OnResultListener;
import com.market.MarketMain;
import com.paptap.R;

import devTools.appHelpers;

public class ImportFragment extends Fragment {

    TextView titleLabel;
    TextView grabFromFacebookButton;
    TextView grabFromWebsiteButton;
    TextView appNameButton;
    TextView websiteTF;
    TextView appNameTF;
    TextView goWebsite;
    TextView goAppName;


    LayoutInflater myInflater;
    View mainView;
    ScrollView mainScrollView;
    RelativeLayout containerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.create_app_imoprt, container, false);

        myInflater = inflater;

        mainScrollView = (ScrollView)mainView.findViewById(R.id.mainScrollView);
        containerView = (RelativeLayout)mainScrollView.findViewById(R.id.containerView);

        setImportLayout();

        return mainView;
    }

    public void setImportLayout() {
        
        titleLabel = (TextView)mainView.findViewById(R.id.importTitleTextView);
        grabFromFacebookButton = (TextView)mainView.findViewById(R.id.grabFromFacebookButton);
        grabFromWebsiteButton = (TextView)mainView.findViewById(R.id.grabFromWebsiteButton);
        // The no-thanks button is the one that reveals the app-name input.
        appNameButton = (TextView)mainView.findViewById(R.id.noThanksButton);
        websiteTF = (TextView)mainView.findViewById(R.id.websiteTF);
        appNameTF = (TextView)mainView.findViewById(R.id.appNameTF);
        goWebsite = (TextView)mainView.findViewById(R.id.goWebiste);
        goAppName = (TextView)mainView.findViewById(R.id.goAppName);


        websiteTF.setHint(getResources().getString(R.string.menu_label_341));
        appNameTF.setHint(getResources().getString(R.string.menu_label_159));

        titleLabel.setText(getResources().getString(R.string.menu_label_338));
        grabFromFacebookButton.setText(getResources().getString(R.string.menu_label_339));
        grabFromWebsiteButton.setText(getResources().getString(R.string.menu_label_340));
        appNameButton.setText(getResources().getString(R.string.menu_label_343));

        // The setOnClickListener calls below make goWebsite and goAppName clickable again, because
        // Android marks a view clickable when a click listener is attached.
        websiteTF.setClickable(false);
        appNameTF.setClickable(false);
        goAppName.setClickable(false);
        goWebsite.setClickable(false);


        grabFromFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The handler is registered before getAcounts is called, so it is in place
                // whenever the account lookup completes. When success is false, nothing happens.
                FacebookManager.setCompletionHandler(new OnResultListener() {
                    @Override
                    public void handle(boolean success) {

                        if (success == true) {
                            // With no pages, the stored Facebook id, token and email are cleared
                            // and an error toast is shown, leaving the user on this screen.
                            if(FacebookManager.pagesArray.size() == 0) {

                                FacebookManager.appObject.setFacebookId("");
                                FacebookManager.appObject.setFacebookToken("");
                                FacebookManager.appObject.setFacebookEmail("");

                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_332), "error");
                            }else if (FacebookManager.pagesArray.size() >= 1){
                                // The dialog is shown only when the user typed an email earlier
                                // and it differs from the Facebook email; an empty typed email
                                // goes straight to routing.
                                if (!FacebookManager.appObject.getEmailString().isEmpty() && !FacebookManager.appObject.getEmailString().equals(FacebookManager.appObject.getFacebookEmail())) {

                                        String alertTextRaw = getResources().getString(R.string.menu_label_350);
                                        // The #fmail# placeholder in the message is replaced by
                                        // the Facebook email.
                                        String alertText = alertTextRaw.replace("#fmail#", String.format("%s", FacebookManager.appObject.getFacebookEmail()));

                                        AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
                                        // Not cancelable, so the user must pick one of the two
                                        // buttons.
                                        lBuilder.setCancelable(false);

                                        lBuilder.setMessage(alertText);

                                        String continueText = getResources().getString(R.string.menu_label_351);
                                        String chooseNewText = getResources().getString(R.string.menu_label_352);


                                        lBuilder.setPositiveButton(continueText, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface pDialog, int pWhich) {
                                                // Continuing with Facebook drops the typed email and
                                                // password and then routes. Exactly one page is
                                                // taken automatically, with its id stored before
                                                // publishing; more pages open the list for choosing.
                                                FacebookManager.appObject.setEmailString("");
                                                FacebookManager.appObject.setPasswordString("");

                                                if (FacebookManager.pagesArray.size() == 1){
                                                    FacebookPageData pageData = FacebookManager.pagesArray.get(0);
                                                    FacebookManager.appObject.setPageId(pageData.getPageId());

                                                    ((MarketMain) getActivity()).showPublishFragment();
                                                }else if (FacebookManager.pagesArray.size() > 1){
                                                    ((MarketMain) getActivity()).showFacebookPagesListFragment();
                                                }

                                            }
                                        });

                                        // Choosing a new account returns to the sign-up screen
                                        // instead.
                                        lBuilder.setNegativeButton(chooseNewText, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((MarketMain) getActivity()).popToSignUpFragment();
                                            }
                                        });

                                        AlertDialog lDialog = lBuilder.create();
                                        lDialog.show();
                                }else {
                                    // With no typed email, or the Facebook one, pages are routed the same
                                    // way without asking.
                                    if (FacebookManager.pagesArray.size() == 1){
                                        FacebookPageData pageData = FacebookManager.pagesArray.get(0);
                                        FacebookManager.appObject.setPageId(pageData.getPageId());

                                        ((MarketMain) getActivity()).showPublishFragment();
                                    }else {
                                        ((MarketMain) getActivity()).showFacebookPagesListFragment();
                                    }
                                }
                            }
                        }
                    }
                });

                // Starts the Facebook lookup; its result arrives through the handler set above.
                FacebookManager.getAcounts(getActivity());

            }
        });

        grabFromWebsiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both input pairs first, so only the website field and its go button are
                // shown.
                resetStyle();
                websiteTF.setVisibility(View.VISIBLE);
                goWebsite.setVisibility(View.VISIBLE);

                websiteTF.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus is moved to the field first, so the soft keyboard opens on it.
                imm.showSoftInput(websiteTF, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        appNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStyle();
                appNameTF.setVisibility(View.VISIBLE);
                goAppName.setVisibility(View.VISIBLE);

                appNameTF.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(appNameTF, InputMethodManager.SHOW_IMPLICIT);

            }
        });
        goWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String rawValue = websiteTF.getText().toString();

                if(!rawValue.startsWith("http")){
                    rawValue = String.format("http://%s", rawValue);
                }

                // Only a string matching Android's WEB_URL pattern is stored and sent on to
                // publish. Otherwise an error toast is shown and the screen stays.
                if(Patterns.WEB_URL.matcher(rawValue).matches()){
                    FacebookManager.appObject.setWebsiteUrl(rawValue);

                    ((MarketMain) getActivity()).showPublishFragment();
                }else {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_333), "error");
                }


            }
        });
        goAppName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty text, even only spaces, is accepted as the app name.
                if (!appNameTF.getText().toString().isEmpty()){
                    FacebookManager.appObject.setAppName(appNameTF.getText().toString());
                    ((MarketMain) getActivity()).showPublishFragment();
                }else {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_164), "error");

                }
            }
        });

    }

    /**
     * INVISIBLE hides the fields but keeps their space, so the layout does not shift when one pair
     * is shown again.
     */
    public void resetStyle() {
        appNameTF.setVisibility(View.INVISIBLE);
        websiteTF.setVisibility(View.INVISIBLE);
        goAppName.setVisibility(View.INVISIBLE);
        goWebsite.setVisibility(View.INVISIBLE);
    }

}
