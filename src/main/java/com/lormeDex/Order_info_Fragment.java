/*
 * Shows one shop order, read-only, in an admin screen. onCreateView inflates the layout and reads
 * a serialized PTOrderObject from the fragment arguments into responseOrder. It then calls
 * displayOrder, which fills each label and value from that object, hides empty address lines and
 * inflates one row per product into productsWrapper. Amounts are printed with two decimals and the
 * order's currency. After the content is built, the fragment listens to the scroll view and
 * switches the shade on or off depending on whether the view is scrolled to the very top.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTOrderObject;
import com.global.ScrollViewListener;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import ui.objects.ScrollViewExt;

import user.userData;

/**
 * Admin fragment that renders one order and reacts to scrolling through its ScrollViewListener
 * callback. It relies on inherited fields (view, myViewGroup, myInflater, imageLoader) that
 * onCreateView and displayOrder assign before using them.
 */
public class Order_info_Fragment extends extendAdminFragment implements ScrollViewListener {

    /**
     * Same object as the inherited view after onCreateView; displayOrder looks up every widget
     * through it, so it must be set before displayOrder runs.
     */
    View mainLayout;
    /**
     * Passed as the parent when product rows are inflated, with attachToRoot false, so each row is
     * attached by hand with productsWrapper.addView.
     */
    public ViewGroup localContainer;
    /**
     * Order being shown, deserialized from the "order_data" argument; every field printed by
     * displayOrder comes from here.
     */
    public PTOrderObject responseOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.admin_order_full, container, false);
        myViewGroup = container;
        mainLayout = view;
        // Stored because displayOrder inflates the product rows with myInflater, so this
        // assignment has to come before the displayOrder call below.
        myInflater = inflater;

        // load data
        responseOrder = (PTOrderObject) getArguments().getSerializable("order_data");

        // Runs only after responseOrder and mainLayout are set; a missing "order_data" argument
        // would leave responseOrder null and make the first getter call here throw.
        displayOrder();

        // The listener is registered after the content is built, so onScrollChanged only ever sees
        // the filled layout.
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);

        return view;
    }

    /**
     * Fills the whole order layout in one pass from top to bottom: header, date, id, payment,
     * status, shipping address, one inflated row per product, then the totals. Every label gets
     * its text and colour in code rather than from the layout.
     */
    private void displayOrder() {

        TextView txtMainLabel = (TextView) mainLayout.findViewById(R.id.txtMainLabel);
        txtMainLabel.setText(getResources().getString(R.string.menu_label_402));
        txtMainLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtDateLabel = (TextView) mainLayout.findViewById(R.id.txtDateLabel);
        txtDateLabel.setText(getResources().getString(R.string.menu_label_358));
        txtDateLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtDate = (TextView) mainLayout.findViewById(R.id.txtDate);
        txtDate.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // With no order date, txtDate keeps whatever text the layout gives it.
        if (responseOrder.getOrderDate() != null){
            String elementDescription = responseOrder.getOrderDate().trim();
            Date mDate = null;
            // The stored date is read as "yyyy-MM-dd HH:mm:ss" in UTC. The display formatters
            // below set no time zone, so they print the time in the device's default zone, which
            // converts it from UTC to local time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A parse failure is only logged; mDate stays null and the date text is left unset by
            // the check further down.
            try {
                mDate = sdf.parse(elementDescription);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateFormat df;
            DateFormat tf;
            // A country value of "1" selects month-first dates and a 12-hour clock; any other
            // value gives day-first dates and a 24-hour clock. For 13:05 UTC on a device set to
            // UTC, the first prints "01:05 PM" after the date and the second prints "13:05".
            if (userData.country.equals("1"))
            {
                df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }
            else
            {
                df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            }
            if (mDate != null) {
                txtDate.setText(String.format("%s %s",df.format(mDate),tf.format(mDate)));
            }

        }

        TextView txtIDLabel = (TextView) mainLayout.findViewById(R.id.txtIDLabel);
        txtIDLabel.setText(getResources().getString(R.string.menu_label_359));
        txtIDLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtID = (TextView) mainLayout.findViewById(R.id.txtID);
        txtID.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtID.setText(responseOrder.getOrderLongID());

        TextView txtMethodLabel = (TextView) mainLayout.findViewById(R.id.txtMethodLabel);
        txtMethodLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_264)));
        txtMethodLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtMethod = (TextView) mainLayout.findViewById(R.id.txtMethod);
        txtMethod.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtMethod.setText(responseOrder.getPaymentMethodType());

        TextView txtStatusLabel = (TextView) mainLayout.findViewById(R.id.txtStatusLabel);
        txtStatusLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_403)));
        txtStatusLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtStatus = (TextView) mainLayout.findViewById(R.id.txtStatus);
        txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // The status value is a fixed string resource and does not depend on the order.
        txtStatus.setText(getResources().getString(R.string.menu_label_404));

        TextView txtShippingLabel = (TextView) mainLayout.findViewById(R.id.txtShippingLabel);
        txtShippingLabel.setText(getResources().getString(R.string.menu_label_405));
        txtShippingLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtNameLabel = (TextView) mainLayout.findViewById(R.id.txtNameLabel);
        txtNameLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_247)));
        txtNameLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtName = (TextView) mainLayout.findViewById(R.id.txtName);
        txtName.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtName.setText(responseOrder.getShipName());

        TextView txtShipLabel = (TextView) mainLayout.findViewById(R.id.txtShipLabel);
        txtShipLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_308)));
        txtShipLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtShip = (TextView) mainLayout.findViewById(R.id.txtShip);
        txtShip.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtShip.setText(responseOrder.getShipAddress1());
        // Each address line is hidden when its value is the empty string, so no blank line is left
        // in the address block. The check calls equals on the value, so it expects a non-null
        // string.
        if (responseOrder.getShipAddress1().equals(""))
        {
            txtShip.setVisibility(View.GONE);
        }
        TextView txtShip2 = (TextView) mainLayout.findViewById(R.id.txtShip2);
        txtShip2.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtShip2.setText(responseOrder.getShipAddress2());
        if (responseOrder.getShipAddress2().equals(""))
        {
            txtShip2.setVisibility(View.GONE);
        }

        TextView txtCity = (TextView) mainLayout.findViewById(R.id.txtCity);
        txtCity.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtCity.setText(responseOrder.getShipCity());
        if (responseOrder.getShipCity().equals(""))
        {
            txtCity.setVisibility(View.GONE);
        }

        TextView txtCountry = (TextView) mainLayout.findViewById(R.id.txtCountry);
        txtCountry.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // The stored country value is turned into a display name by appHelpers.getCountryName; the
        // visibility test below still checks the raw value, not the name.
        txtCountry.setText(appHelpers.getCountryName(responseOrder.getShipCountry(),getContext()));

        if (responseOrder.getShipCountry().equals(""))
        {
            txtCountry.setVisibility(View.GONE);
        }

        TextView txtzip = (TextView) mainLayout.findViewById(R.id.txtzip);
        txtzip.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // The zip gets a ", " prefix only when a country is shown, so the pair reads as one line.
        // With a country and zip "12345" the text is ", 12345"; with no country it is just
        // "12345". An empty zip hides this view whatever the prefix.
        String coma = "";
        if (!responseOrder.getShipCountry().equals(""))
        {
            coma = ", ";
        }
        txtzip.setText(String.format("%s%s",coma,responseOrder.getShipZip()));

        if (responseOrder.getShipZip().equals(""))
        {
            txtzip.setVisibility(View.GONE);
        }

        TextView txtShipStatusLabel = (TextView) mainLayout.findViewById(R.id.txtShipStatusLabel);
        txtShipStatusLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_360)));
        txtShipStatusLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
        TextView txtShipStatus = (TextView) mainLayout.findViewById(R.id.txtShipStatus);
        txtShipStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtShipStatus.setText(responseOrder.getOrderStatusName());

        TextView txtSummeryLabel = (TextView) mainLayout.findViewById(R.id.txtSummeryLabel);
        txtSummeryLabel.setText(getResources().getString(R.string.menu_label_406));
        txtSummeryLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        LinearLayout productsWrapper = (LinearLayout) mainLayout.findViewById(R.id.productsWrapper);

        // A new loader is created each time the order is displayed and shared by all product rows.
        imageLoader = new myImageLoader(getActivity());

        // Each product is a string map read by key: md_icon, tri_name, tri_variation_values,
        // tri_quantity and tri_price. Rows are added in list order.
        for (int i = 0; i < responseOrder.getProducts().size(); i++){
            View product_layout = myInflater.inflate(R.layout.layout_order_product, localContainer, false);

            HashMap<String, String> item = responseOrder.getProducts().get(i);

            ImageView productsImage = (ImageView) product_layout.findViewById(R.id.productsImage);
            // An icon value that starts with "http" is loaded as a full URL, and the URL is also
            // stored as the view's tag. Any other value is handed to DisplayImage together with a
            // "bizImages/<biz id>" folder built from the current business id. A missing md_icon
            // key returns null, and startsWith then throws.
            if (item.get("md_icon").startsWith("http")){
                productsImage.setTag(item.get("md_icon"));
                imageLoader.DisplayLiveFullImage(item.get("md_icon"),getActivity(),productsImage);
            }else {
                imageLoader.DisplayImage(item.get("md_icon"),
                        getActivity(),
                        productsImage,
                        String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                        43,
                        27,
                        true);
            }

            TextView txtProductName = (TextView) product_layout.findViewById(R.id.txtProductName);
            txtProductName.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            txtProductName.setText(item.get("tri_name"));

            TextView txtVariations = (TextView) product_layout.findViewById(R.id.txtVariations);
            txtVariations.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
            txtVariations.setText(item.get("tri_variation_values"));


            TextView txtQuantity = (TextView) product_layout.findViewById(R.id.txtQuantity);
            txtQuantity.setText(String.format("%s:",getResources().getString(R.string.menu_label_307)));
            txtQuantity.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

            TextView txtQuantityValue = (TextView) product_layout.findViewById(R.id.txtQuantityValue);
            txtQuantityValue.setText(item.get("tri_quantity"));
            txtQuantityValue.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

            TextView totalUnitLabel = (TextView) product_layout.findViewById(R.id.totalUnitLabel);
            totalUnitLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_241)));
            totalUnitLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

            TextView totalUnitPrice = (TextView) product_layout.findViewById(R.id.totalUnitPrice);
            // The line total is worked out here as quantity times unit price in float arithmetic.
            // Locale.ENGLISH keeps "." as the decimal mark on every device. For quantity "3" and
            // price "2.50" the text is "7.50" followed by the order currency. A value that is not
            // a number makes parseFloat throw NumberFormatException.
            totalUnitPrice.setText(String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(item.get("tri_quantity")) * Float.parseFloat(item.get("tri_price")),responseOrder.getCurrency()));
            totalUnitPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

            LinearLayout saparatorProduct = (LinearLayout) product_layout.findViewById(R.id.saparatorProduct);
            saparatorProduct.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminFormBorder));

            // The row is inflated without being attached, so adding it here is what makes it
            // appear.
            productsWrapper.addView(product_layout);
        }

        TextView txtSubTotalLabel = (TextView) mainLayout.findViewById(R.id.txtSubTotalLabel);
        txtSubTotalLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_315)));
        txtSubTotalLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtSubTotal = (TextView) mainLayout.findViewById(R.id.txtSubTotal);
        txtSubTotal.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        // The subtotal, VAT, shipping and total are not recomputed from the product rows. Each is
        // parsed from the order's own string and printed again with two decimals, so each must
        // hold a numeric string.
        txtSubTotal.setText(String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(responseOrder.getSubTotal()),responseOrder.getCurrency()));

        TextView txtVatLabel = (TextView) mainLayout.findViewById(R.id.txtVatLabel);
        txtVatLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_242)));
        txtVatLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtVat = (TextView) mainLayout.findViewById(R.id.txtVat);
        txtVat.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtVat.setText(String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(responseOrder.getVat()),responseOrder.getCurrency()));

        TextView txtShippingPriceLabel = (TextView) mainLayout.findViewById(R.id.txtShippingPriceLabel);
        txtShippingPriceLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_364)));
        txtShippingPriceLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtShippingPrice = (TextView) mainLayout.findViewById(R.id.txtShippingPrice);
        txtShippingPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        txtShippingPrice.setText(String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(responseOrder.getSippingPrice()),responseOrder.getCurrency()));

        TextView txtAmountLabel = (TextView) mainLayout.findViewById(R.id.txtAmountLabel);
        txtAmountLabel.setText(String.format("%s:",getResources().getString(R.string.menu_label_243)));
        txtAmountLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

        TextView txtAmount = (TextView) mainLayout.findViewById(R.id.txtAmount);
        // Only the grand total uses the adminBlue colour; every other value is adminBlack.
        txtAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlue));
        txtAmount.setText(String.format(Locale.ENGLISH,"%.2f %s",Float.parseFloat(responseOrder.getTotal()),responseOrder.getCurrency()));

    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour of their own.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Logs all four scroll coordinates on every scroll event.
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // A y of 0 means the content is at its top, so the shade is hidden. Any other offset shows
        // it, and it is called again on every scroll event while scrolled.
        if (y == 0){
            hideShade();
        }else {
            displayShade();
        }

        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));
    }
}
