package com.lormeDex;

import android.content.Intent;
import android.os.Bundle;

import com.biz.dataManagement.PTCustomer;
import com.models.customerManager;

/**
 * The admin area opened from a push (pushManager.startPushChat in the app-preview build), for the
 * push's business. A chat push (chat_id not "0") opens the conversation with its customer.
 */
public class AdminPreview extends MyApp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String chatId = getIntent().getStringExtra("chat_id");
        if (chatId != null && !chatId.equals("0")) {
            // The customer's device id is the customer id; a push names it CustDeviceId.
            String custId = getIntent().hasExtra("cust_id") ? getIntent().getStringExtra("cust_id") : getIntent().getStringExtra("CustDeviceId");
            PTCustomer customer = new PTCustomer();
            customer.setCust_id(custId);
            customer.setBiz_id(appData.getAppId());
            customer.setCust_first_name(customerManager.getCustFirstName(appData.getAppId(), custId));
            customer.setCust_pic(customerManager.getCustPic(appData.getAppId(), custId));
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer_data", customer);
            openFragment("ChatFragment", true, bundle);
        }
    }

    /** The push names the business by biz_id, biz_name, LayoutID and MenuType. */
    @Override
    protected void fillAppData(Intent intent) {
        appData.setAppId(intent.getStringExtra("biz_id"));
        appData.setName(intent.getStringExtra("biz_name"));
        appData.setAppLayout(intent.getStringExtra("LayoutID"));
        appData.setViewType(intent.getStringExtra("MenuType"));
    }
}
