/*
 * Runs the sign-up step of the app-creation flow by email and password or by Facebook. The email
 * button checks both fields locally, then calls check_user on a worker thread, parses its reply as
 * an int and posts it as the message code. The handler treats 0 as a new registration, -1 as an
 * error, and any other value as the id of an existing owner. On both success paths it saves the
 * email and password into the shared FacebookManager.appObject and opens the import screen. The
 * Facebook button registers a completion listener, then calls getAcounts, and routes on how many
 * pages come back.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.global.FacebookManager;
import com.global.OnResultListener;
import com.market.MarketMain;
import com.paptap.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appApi;
import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class SignUpFragment extends Fragment {
    LayoutInflater myInflater;
    RelativeLayout containerView;
    View mainView;

    TextView emailTF,passwordTF,signUpButton,signUpWithFacebookButton,orTextView,signUpTextView;
    ScrollView mainScrollView;

    private SimpleFacebook simpleFacebook;
    private final mainHandler handler = new mainHandler(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myInflater = inflater;
        mainView = inflater.inflate(R.layout.create_app_sign_up,container,false);
        mainScrollView = (ScrollView)mainView.findViewById(R.id.mainScrollView);
        // The container is looked up inside the scroll view, not the root view.
        containerView = (RelativeLayout)mainScrollView.findViewById(R.id.containerView);
        simpleFacebook = SimpleFacebook.getInstance(getActivity());
        setSignUpLayout();
        return mainView;
    }

    public void setSignUpLayout(){
        emailTF = (TextView) mainView.findViewById(R.id.emailTF);
        passwordTF = (TextView) mainView.findViewById(R.id.passwordTF);
        signUpButton = (TextView) mainView.findViewById(R.id.signUpButton);
        signUpWithFacebookButton = (TextView) mainView.findViewById(R.id.signUpWithFacebookButton);
        orTextView = (TextView) mainView.findViewById(R.id.orTextView);
        signUpTextView = (TextView) mainView.findViewById(R.id.signUpTextView);

        emailTF.setHint(getResources().getString(R.string.menu_label_20));
        passwordTF.setHint(getResources().getString(R.string.menu_label_161));
        signUpButton.setText(getResources().getString(R.string.menu_label_335));
        signUpWithFacebookButton.setText(getResources().getString(R.string.menu_label_337));
        signUpTextView.setText(getResources().getString(R.string.menu_label_335));
        orTextView.setText(getResources().getString(R.string.menu_label_336));

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is checked before the password, so an invalid email is reported even
                // when the password is also bad.
                if(appHelpers.checkEmail(emailTF.getText().toString())){
                    if(checkPassword(passwordTF.getText().toString())){
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    String result = appApi.check_user(emailTF.getText().toString(), passwordTF.getText().toString(), "1", getActivity(), "");
                                    // A reply that is not a plain integer makes parseInt throw
                                    // NumberFormatException. The catch below only prints it, so no
                                    // message is sent and the screen stays as it is.
                                    int resultInt = Integer.parseInt(result);
                                    // The reply becomes the message code: for example "0" means
                                    // register, "-1" means the error toast, and "57" means login
                                    // as owner "57".
                                    handler.sendEmptyMessage(resultInt);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }else if(passwordTF.getText().toString().equals("")){
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_166), "error");
                    }else{
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_203), "error");
                    }
                }else{
                    // As with the password, an empty email and a malformed email get different
                    // messages.
                    if(emailTF.getText().toString().equals("")){
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_24), "error");
                    }else{
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_25), "error");
                    }
                }
            }
        });
        signUpWithFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set before getAcounts is called, so it is already in place when
                // the outcome is reported. If success is false, nothing happens.
                FacebookManager.setCompletionHandler(new OnResultListener() {
                    @Override
                    public void handle(boolean success) {
                        if (success) {
                            // With no pages the user goes to import. With exactly one page, that
                            // page is chosen automatically and the flow jumps straight to publish.
                            // With two or more pages, a list is shown to choose from.
                            if (FacebookManager.pagesArray.size()==0) {
                                ((MarketMain)getActivity()).showImportFragment();
                            } else if (FacebookManager.pagesArray.size()==1) {
                                FacebookManager.appObject.setPageId(FacebookManager.pagesArray.get(0).getPageId());
                                ((MarketMain)getActivity()).showPublishFragment();
                            } else {
                                ((MarketMain)getActivity()).showFacebookPagesListFragment();
                            }
                        }
                    }
                });

                // getAcounts is given the activity; the listener registered above reacts to its
                // result.
                FacebookManager.getAcounts(getActivity());
            }
        });
    }

    public void showImportScreen(){
        ((MarketMain)getActivity()).showImportFragment();
    }

    /**
     * Accepts only strings longer than one character: "ab" passes, while "a" and "" fail.
     */
    public boolean checkPassword(String password){
        if(password.length()>1){
            return true;
        }
        return false;
    }

    /**
     * Stores the credentials on the shared appObject before leaving, so they remain available
     * after this fragment is gone.
     */
    public void saveRegEmailAndPassAndImport(){
        FacebookManager.appObject.setEmailString(emailTF.getText().toString());
        FacebookManager.appObject.setPasswordString(passwordTF.getText().toString());
        showImportScreen();
    }

    /**
     * A static class with a weak reference, so a late reply from check_user does not keep the
     * fragment alive.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<SignUpFragment> myClassWeakReference;

        public mainHandler(SignUpFragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            SignUpFragment myClass = myClassWeakReference.get();
            if (myClass != null && myClass.isAdded()) {
                // Code 0 is a new account: the owner id is "0" and the source is "register".
                if(msg.what==0){
                    FacebookManager.appObject.setOwnerId("0");
                    FacebookManager.appObject.setSource("register");
                    FacebookManager.appObject.setRegType("1");
                    myClass.saveRegEmailAndPassAndImport();
                }else if(msg.what==-1){
                    appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id), myClass.getResources().getString(R.string.menu_label_322), "error");
                }else{
                    // Any other code is taken as an existing owner's id and formatted as a decimal
                    // string (for example 42 becomes "42"), with the source "login". Both success
                    // paths set reg type "1".
                    FacebookManager.appObject.setOwnerId(String.format("%s", msg.what));
                    FacebookManager.appObject.setSource("login");
                    FacebookManager.appObject.setRegType("1");
                    myClass.saveRegEmailAndPassAndImport();
                }
            }
            // This is reached even when the fragment has been collected or has left its screen and
            // the message was ignored.
            super.handleMessage(msg);
        }
    }
}
