/*
 * Shows the "creating your app" screen, picks one of five quotes at random, and starts the
 * app-creation request once on a worker thread. The worker stores the parsed reply in responseData
 * and posts message 1, or posts message 0 if the request throws IOException. The handler reads
 * responseData on its own thread. If the response code is "1", it copies the returned app fields
 * into the shared FacebookManager.appObject and asks MarketMain for the next screen. Any other
 * outcome shows an error toast and finishes the activity.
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
import android.widget.TextView;

import com.biz.dataManagement.PTCreateAppObject;
import com.global.FacebookManager;
import com.market.MarketMain;
import com.paptap.R;

import devTools.appApi;
import devTools.appHelpers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishAppFragment extends Fragment{
    /**
     * Parsed reply of the create request, written by the worker thread and read by the handler;
     * once it is non-null, a rebuilt view does not send the request again.
     */
    JSONObject responseData;
    LayoutInflater myInflater;
    View mainView;
    TextView titleLabel,thisMayTakeLabel,quoteLabel;
    /**
     * The handler holds this fragment only weakly, so a pending reply does not keep a closed
     * screen alive. If the fragment has been collected or has left its screen, the reply is dropped.
     */
    private final mainHandler handler = new mainHandler(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myInflater = inflater;
        // The view is not attached to the container here (attachToRoot false), because the
        // fragment manager adds the returned view itself.
        mainView = inflater.inflate(R.layout.create_app_publish,container,false);
        setPublishLayout();
        return mainView;
    }

    public void setPublishLayout(){
        // The list is rebuilt on every layout pass, so each new view can show a different quote.
        ArrayList<String> quotesArray = new ArrayList<String>();
        quotesArray.add("“44% of consumers say that they would like brands to deliver deals and coupons to their mobile devices”.");
        quotesArray.add("“One of the best and easiest ways to increase your revenue and profitability is to sell more to your existing customers”.");
        quotesArray.add("“86% of mobile usage is within apps”.");
        quotesArray.add("“About 62% of the world population can change their mind about the brand, if the brand provides opportunities for mobile access, mobile apps or purchase goods and services via smartphone”.");
        quotesArray.add("“Mobile marketing will become the new “must-have” for SMBs”.");

        titleLabel = (TextView)mainView.findViewById(R.id.creatingYourApp);
        thisMayTakeLabel = (TextView)mainView.findViewById(R.id.thisMayTakeLabel);
        quoteLabel = (TextView)mainView.findViewById(R.id.quoteLabel);

        titleLabel.setText(getResources().getString(R.string.menu_label_346));
        thisMayTakeLabel.setText(getResources().getString(R.string.menu_label_347));

        Random r = new Random();
        // nextInt(size) returns 0 to size-1, so with five quotes the index is 0 to 4, each equally
        // likely.
        int randNumber = r.nextInt(quotesArray.size());
        String randomQuote = quotesArray.get(randNumber);
        quoteLabel.setText(randomQuote);

        // The create request starts once; a view built again (back from the last step) goes on
        // with the reply already received.
        if (responseData == null) publish(); else handler.sendEmptyMessage(1);
    }

    /**
     * The network call runs off the handler's thread. Only IOException is turned into message 0.
     */
    private void publish(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // responseData is assigned before the message is sent, so the handler finds
                    // the reply in place when it handles message 1.
                    responseData = appApi.create_app(FacebookManager.appObject, getContext());
                    handler.sendEmptyMessage(1);
                } catch (IOException e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * A static nested class holds no hidden reference to the fragment; the only link is the weak
     * reference below.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<PublishAppFragment> myClassWeakReference;

        public mainHandler(PublishAppFragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            PublishAppFragment myClass = myClassWeakReference.get();
            // getActivity() and getResources() below need the fragment to be attached, so any
            // message that arrives after it leaves its screen is ignored.
            if (myClass != null && myClass.isAdded()) {
                if (msg.what==1) {
                    try {
                        // Only the string "1" counts as success. A different code, a missing key
                        // (JSONException) and message 0 all end the same way: an error toast and a
                        // finished activity.
                        if (myClass.responseData.getString("responseCode").equals("1")) {
                            PTCreateAppObject appObject = FacebookManager.appObject;
                            JSONObject responseAppDic = myClass.responseData.getJSONObject("responseAppData");
                            appObject.setResponseBizID(responseAppDic.getString("biz_id"));
                            appObject.setResponseBiz_first_mod(responseAppDic.getString("biz_first_id"));
                            appObject.setResponseBizModuleName(responseAppDic.getString("ms_view_type"));
                            appObject.setResponseBizLayout(responseAppDic.getString("biz_layout"));
                            appObject.setResponseBizViewType(responseAppDic.getString("ms_view_type"));
                            // If a key is missing, JSONException is thrown partway through, so the
                            // earlier setters have already changed appObject before the error path
                            // runs.
                            appObject.setResponseBizModCount(responseAppDic.getString("biz_num_mod"));
                            ((MarketMain)myClass.getActivity()).showGoToMyAppFragment();
                        }else{
                            appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id), myClass.getResources().getString(R.string.menu_label_201), "error");
                            // Finishing closes the whole activity, not only this step, so the
                            // creation flow is left entirely.
                            myClass.getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id), myClass.getResources().getString(R.string.menu_label_201), "error");
                        myClass.getActivity().finish();
                    }
                } else {
                    // Message 0, from the IOException path in publish.
                    appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id), myClass.getResources().getString(R.string.menu_label_201), "error");
                    myClass.getActivity().finish();
                }
            }
        }
    }
}
