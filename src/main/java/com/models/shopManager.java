/*
 * Turns order JSON from the server into PTOrderObject records, caches them in the local tbl_orders
 * table, and sends order-status changes through the admin API. fillDataOrderss walks a JSON array,
 * converting each element with getOrderFromJson and writing it with saveOrderToDB. Each row is
 * tagged with the business id currently held in BizInfo.BizProperty.bizGeneralInfoData, so that id
 * must be set before saving. setOrderStatus starts an asynchronous apiClass request tagged
 * EDIT_ORDER, and getJSON passes the reply on to the listener given to the constructor.
 */
package com.models;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTOrderObject;
import com.global.PaptapApplication;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class shopManager implements apiClass.OnJsonComplete {
    private OnTaskComplete listener;

    /**
     * Request code matched in getJSON to recognise the status-change reply.
     */
    private static int EDIT_ORDER = 24;

    /**
     * Leaves listener null, so getJSON passes nothing on for instances made this way.
     */
    public shopManager() {

    }

    public shopManager(OnTaskComplete listener) {
        this.listener = listener;
    }


    public static void fillDataOrderss(JSONArray bizData) {
        try {

            // A first element whose recordID is "0" means there are no orders, and nothing is
            // saved. An empty array makes getJSONObject(0) throw; the exception is caught and
            // nothing is saved. A non-object element later in the array ends the loop, and earlier
            // orders stay saved.
            if (!bizData.getJSONObject(0).getString("recordID").equals("0")) {
                for (int i = 0; i < bizData.length(); i++) {
                    JSONObject jsOrder = bizData.getJSONObject(i);
                    //get one order from json
                    PTOrderObject oneOrder = getOrderFromJson(jsOrder);
                    // Add order to data base.
                    saveOrderToDB(oneOrder);

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fields are filled in order, and a missing key stops at that field: the exception is caught
     * and the partly filled object is still returned, without products. fillDataOrderss will then
     * save that partial order.
     */
    public static PTOrderObject getOrderFromJson(JSONObject jsOrder) {

        PTOrderObject oneOrder = new PTOrderObject();
        try {
            oneOrder.setOrderServerID(jsOrder.getString("recordID"));
            oneOrder.setOrderDate(jsOrder.getString("cto_order_tyme").toString());
            oneOrder.setOrderStatus(jsOrder.getString("status_id").toString());
            oneOrder.setOrderStatusName(jsOrder.getString("status_name"));

            oneOrder.setLastStatusDate(jsOrder.getString("status_date").toString());

            oneOrder.setTotal(jsOrder.getString("cto_amount").toString());
            oneOrder.setSubTotal(jsOrder.getString("cto_without_vat").toString());
            oneOrder.setVat(jsOrder.getString("cto_vat"));

            oneOrder.setShipCountry(jsOrder.getString("cto_addr_country"));
            oneOrder.setShipState(jsOrder.getString("cto_addr_state"));
            oneOrder.setShipCity(jsOrder.getString("cto_addr_city"));
            oneOrder.setShipAddress1(jsOrder.getString("cto_addr_line1"));
            oneOrder.setShipAddress2(jsOrder.getString("cto_addr_line2"));
            oneOrder.setShipZip(jsOrder.getString("cto_addr_postcode"));
            oneOrder.setShipName(jsOrder.getString("cto_addr_name"));
            oneOrder.setShipPhone(jsOrder.getString("cto_addr_phone"));
            oneOrder.setCustEmail(jsOrder.getString("cto_buyer_email"));

            oneOrder.setSippingPrice(jsOrder.getString("cto_sipping"));
            oneOrder.setShippingTypeID(jsOrder.getString("cto_shipping_type_id"));
            oneOrder.setShippingTypeName(jsOrder.getString("ship_method_name"));
            oneOrder.setShippingTypeDays(jsOrder.getString("ship_method_time"));
            oneOrder.setOrderLongID(jsOrder.getString("cto_long_order_id"));
            oneOrder.setCurrency(jsOrder.getString("cto_currency"));

            oneOrder.setPaymentMethodType(jsOrder.getString("tr_paymentMethodType"));

            // The raw items text is kept as well, and saveOrderToDB stores this string in
            // ord_products.
            oneOrder.setProductsAsString(jsOrder.getString("items"));

            ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();

            // items holds JSON array text. A malformed array or an item missing one of the five
            // keys stops item parsing, but the items read so far are still set, so a list whose
            // second item lacks md_icon gives a one-element product list.
            try {

                JSONArray items = new JSONArray(jsOrder.getString("items"));
                for (int j = 0; j < items.length(); j++) {

                    JSONObject jsItem = items.getJSONObject(j);

                    HashMap<String, String> item = new HashMap<String, String>();

                    item.put("tri_name", jsItem.getString("tri_name"));
                    item.put("tri_quantity", jsItem.getString("tri_quantity"));
                    item.put("tri_price", jsItem.getString("tri_price"));
                    item.put("tri_variation_values", jsItem.getString("tri_variation_values"));
                    item.put("md_icon", jsItem.getString("md_icon"));

                    products.add(item);
                }


            } catch (JSONException e) {
                e.printStackTrace();

            }

            oneOrder.setProducts(products);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oneOrder;
    }

    /**
     * Uses INSERT OR REPLACE into tbl_orders, with the biz id and server id unquoted and the
     * remaining values inside quotes. Payment last-4 digits and payment status come from the order
     * object, but getOrderFromJson never sets them, so they hold whatever PTOrderObject starts
     * with.
     */
    private static void saveOrderToDB(PTOrderObject order) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        String SQL = String.format("insert or replace INTO tbl_orders (ord_biz_id,ord_server_id,ord_date,ord_sub_total,ord_vat,ord_total,ord_status,ord_status_date,ord_paymentMethodType,ord_paymentMethodLast4Digits,"
                + "ord_paymentStatus,ord_sip_name,ord_sip_country,ord_sip_state,ord_sip_city,ord_sip_address1,ord_sip_address2,ord_sip_zip,ord_sip_phone,ord_SippingPrice,"
                + "ord_ShippingTypeID,ord_ShippingTypeName,ord_ShippingTypeDays,ord_long_id,ord_status_name,ord_currency,ord_products)"
                + " VALUES ( %s,%s,'%s','%s','%s','%s','%s','%s','%s','%s',"
                + "'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',"
                + "'%s','%s','%s','%s','%s','%s','%s')"

                , BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), order.getOrderServerID(), order.getOrderDate(), appHelpers.dbEscapeString(order.getSubTotal()), appHelpers.dbEscapeString(order.getVat()), appHelpers.dbEscapeString(order.getTotal()), order.getOrderStatus(), order.getLastStatusDate(), appHelpers.dbEscapeString(order.getPaymentMethodType()), appHelpers.dbEscapeString(order.getPaymentMethodLast4Digits())
                , appHelpers.dbEscapeString(order.getPaymentStatus()), appHelpers.dbEscapeString(order.getShipName()), appHelpers.dbEscapeString(order.getShipCountry()), appHelpers.dbEscapeString(order.getShipState()), appHelpers.dbEscapeString(order.getShipCity()), appHelpers.dbEscapeString(order.getShipAddress1()), appHelpers.dbEscapeString(order.getShipAddress2()), appHelpers.dbEscapeString(order.getShipZip()), appHelpers.dbEscapeString(order.getShipPhone()), appHelpers.dbEscapeString(String.valueOf(order.getSippingPrice()))
                , appHelpers.dbEscapeString(order.getShippingTypeID()), appHelpers.dbEscapeString(order.getShippingTypeName()), appHelpers.dbEscapeString(order.getShippingTypeDays()), appHelpers.dbEscapeString(order.getOrderLongID()), appHelpers.dbEscapeString(order.getOrderStatusName()), appHelpers.dbEscapeString(order.getCurrency()), appHelpers.dbEscapeString(order.getProductsAsString())
        );

        db.dbExecuteSQL(SQL);

    }

    public void setOrderStatus(String BizId, String orderId, String status) {
        apiClass api = new apiClass(EDIT_ORDER, this, PaptapApplication.getAppContext());
        // BizId, orderId and status go into the query exactly as given, and the reply reaches
        // getJSON tagged EDIT_ORDER.
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&orderId=%s&status=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "setOrderStatus", BizId, orderId, status);
        api.execute(new String[]{apiURL, null});
    }


    @Override
    public void getJSON(int requestCode, String json) {
        // Any other request code, and any reply when no listener was given, is dropped.
        if (requestCode == EDIT_ORDER && listener != null) {

            listener.getResponse(EDIT_ORDER, json);

        }

    }


    /**
     * resultCode is EDIT_ORDER (24), and data is the raw JSON string from the server.
     */
    public interface OnTaskComplete {
        public void getResponse(int resultCode, Object data);
    }

}
