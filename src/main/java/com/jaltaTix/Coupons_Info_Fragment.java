/*
 * Builds the coupon detail screen from the serialized coupon in its arguments, filling the shared
 * app_item_info layout through Info_Fragment's static helpers. Order matters here: fillBundele
 * runs before setMainLabel reads biz_mod_mod_name. closePB is called on the hosting extendLayouts
 * activity only after every row has been added.
 */
package com.jaltaTix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCouponObject;
import com.paptap.R;


/**
 * One coupon of the personal zone (argument "coupon_data"): its image, header and short
 * description, then its time left, hours, disclaimer, description, terms, price and, once
 * claimed, its code. Empty fields are left out.
 */
public class Coupons_Info_Fragment extends extendBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        myInflater = inflater;
        mainLayout = inflater.inflate(R.layout.app_item_info, container, false);
        fillBundele();
        setMainLabel(biz_mod_mod_name);

        // The arguments must hold a PTCouponObject under "coupon_data". Without it, coupon is null
        // and the next line throws a NullPointerException.
        PTCouponObject coupon = (PTCouponObject) getArguments().getSerializable("coupon_data");
        // Only the short description is unescaped; the header is shown as stored.
        Info_Fragment.fillItem(mainLayout, coupon.getHeader(), Info_Fragment.unescape(coupon.getShortDescription()));

        Info_Fragment.showImage(mainLayout, activity, coupon.getCouponImageName());

        // Rows appear in the order these calls are made, and each label comes from string
        // resources.
        Info_Fragment.addDetail(mainLayout, getResources().getString(R.string.menu_label_117), coupon.getTimeLeft());
        Info_Fragment.addDetail(mainLayout, getResources().getString(R.string.menu_label_118), coupon.getHours());
        Info_Fragment.addDetail(mainLayout, getResources().getString(R.string.menu_label_119), coupon.getDisclaimer());
        Info_Fragment.addDetail(mainLayout, getResources().getString(R.string.menu_label_120), coupon.getFulldescription());
        Info_Fragment.addDetail(mainLayout, getResources().getString(R.string.menu_label_121), coupon.getTermsLink());
        // A price of "0" is free.
        String price = "0".equals(coupon.getPrice()) ? getResources().getString(R.string.menu_label_270)
                : String.format("%s %s", coupon.getPrice(), BizInfo.BizProperty.get_ess_currency());
        // The price string is built first, but a null price is passed on as null so the row can be
        // left out, rather than showing text like "null" followed by the currency.
        Info_Fragment.addDetail(mainLayout, getResources().getString(R.string.menu_label_241), coupon.getPrice() == null ? null : price);
        Info_Fragment.addDetail(mainLayout, getResources().getString(R.string.menu_label_123), coupon.getRedeem_code());

        ((extendLayouts) getActivity()).closePB();
        return mainLayout;
    }
}
