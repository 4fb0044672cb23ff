/*
 * Keeps a business's local tbl_Customers table in step with customer data, and talks to the admin
 * API about one customer's details, group membership and benefit actions. Static methods read rows
 * into PTCustomer lists, write server JSON into the table with insert-or-replace, and copy the
 * current order's contact and shipping fields into a customer row. Instance methods build
 * app_admin.php URLs on the base stored in the paptapUrl session value and pass them to apiClass
 * with one of the request codes below. apiClass answers through getJSON, which forwards each
 * result to the OnTaskComplete listener, if one was given, tagged by the same code.
 */
package com.models;

import android.database.Cursor;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.global.PaptapApplication;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

/**
 * Implements apiClass.OnJsonComplete so that every request an instance starts comes back to
 * getJSON on that same instance. The static helpers need neither an instance nor a listener.
 */
public class customerManager implements apiClass.OnJsonComplete {
    /**
     * Request codes handed to apiClass and echoed back to getJSON and then to the listener. They
     * are all distinct and none is 0, because getJSON reads a code of 0 as a failed call.
     */
    private static int GET_CUSTOMER_DATA = 20;
    private static int SET_GROUPS = 21;
    private static int REDEEM_BENEFIT = 22;
    private static int PUNCH_CARD = 23;
    private static int GET_GROUP_CUSTOMERS = 1;
    private static final int SAVE_GROUP_CUSTOMERS = 2;
    /**
     * Receives every outcome. It stays null when the no-argument constructor is used, and then
     * server results and offline notices go nowhere.
     */
    private OnTaskComplete listener;
    public customerManager() {}
    public customerManager(OnTaskComplete listener) {
        this.listener=listener;
    }

    /**
     * Builds the customer list for one business from the local database. Each row carries the
     * customer's last chat message and an unread count. The device's own customer id (deviceID)
     * and rows with an empty cust_id are left out. The two queries are identical except for their
     * ORDER BY clause.
     */
    public static ArrayList<PTCustomer> getCustomersList(String bizID, String deviceID, String module) {
        ArrayList<PTCustomer> customersArray = new ArrayList<>();
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        Cursor dt;
        // The "customers" module lists people alphabetically. Any other module puts the most
        // recent conversation first and breaks ties by first name.
        if (module.equals("customers")) {
            // The inner join picks, for each msg_cust_id, the chat row with the latest msg_time
            // and keeps it only when it belongs to this business. A second subquery counts rows
            // with msg_new=1 per customer. Both are left-joined, so customers without chats still
            // appear, with null message columns. bizID is inserted unquoted, as a number.
            dt = db.dbGetRows(String.format("select * from tbl_Customers cust left join ( select custrow.*,ifnull(newmess, 0) newmess from ( select t.* from tbl_Chat t inner join ( select msg_cust_id, max(msg_time) as msg_time from tbl_Chat group by msg_cust_id ) as t2 where t2.msg_cust_id = t.msg_cust_id and t2.msg_time = t.msg_time and t.msg_biz_id=%1$s ) custrow left join (select msg_cust_id, count(msg_new) newmess from tbl_Chat where msg_new=1 and msg_biz_id=%1$s group by msg_cust_id) mescount on mescount.msg_cust_id = custrow.msg_cust_id ) mess on cust.cust_id=mess.msg_cust_id and cust.cust_biz_id=mess.msg_biz_id where cust.cust_biz_id=%1$s and cust.cust_id<>'' and cust.cust_id<>'%2$s' order by cust.cust_first_name", bizID, deviceID));
        } else {
            dt = db.dbGetRows(String.format("select * from tbl_Customers cust left join ( select custrow.*,ifnull(newmess, 0) newmess from ( select t.* from tbl_Chat t inner join ( select msg_cust_id, max(msg_time) as msg_time from tbl_Chat group by msg_cust_id ) as t2 where t2.msg_cust_id = t.msg_cust_id and t2.msg_time = t.msg_time and t.msg_biz_id=%1$s ) custrow left join (select msg_cust_id, count(msg_new) newmess from tbl_Chat where msg_new=1 and msg_biz_id=%1$s group by msg_cust_id) mescount on mescount.msg_cust_id = custrow.msg_cust_id ) mess on cust.cust_id=mess.msg_cust_id and cust.cust_biz_id=mess.msg_biz_id where cust.cust_biz_id=%1$s and cust.cust_id<>'' and cust.cust_id<>'%2$s' order by mess.msg_time desc, cust.cust_first_name", bizID, deviceID));
        }

        // With no matching rows the loop is skipped and an empty list is returned; moveToFirst is
        // needed because a fresh cursor sits before the first row.
        if (dt.getCount() > 0) {
            dt.moveToFirst();
            do {
                PTCustomer customerData = new PTCustomer();
                customerData.setCust_id(dt.getString(dt.getColumnIndex("cust_id")));
                customerData.setBiz_id(bizID);
                customerData.setCust_first_name(dt.getString(dt.getColumnIndex("cust_first_name")));
                // replaceAll removes every "N/A" in the text, so a stored "N/A" placeholder comes
                // out as an empty email.
                customerData.setCust_email(dt.getString(dt.getColumnIndex("cust_email")).replaceAll("N/A", ""));
                customerData.setCust_phone1(dt.getString(dt.getColumnIndex("cust_phone1")));
                customerData.setCust_phone2(dt.getString(dt.getColumnIndex("cust_phone2")));
                customerData.setCust_address(dt.getString(dt.getColumnIndex("cust_address")));
                customerData.setCust_city(dt.getString(dt.getColumnIndex("cust_city")));
                customerData.setCust_zip(dt.getString(dt.getColumnIndex("cust_zip")));
                customerData.setCust_state(dt.getString(dt.getColumnIndex("cust_state")));
                customerData.setCust_country(dt.getString(dt.getColumnIndex("cust_country")));
                customerData.setCust_gender(dt.getString(dt.getColumnIndex("cust_gender")));
                customerData.setCust_birth_date(dt.getString(dt.getColumnIndex("cust_birth_date")));
                customerData.setCust_wedding_date(dt.getString(dt.getColumnIndex("cust_wedding_date")));
                customerData.setCust_pic(dt.getString(dt.getColumnIndex("cust_pic")));
                customerData.setCust_last_seen(dt.getString(dt.getColumnIndex("cust_last_seen")));
                // the query's count of the unread messages kept here; a customer with none keeps "0"
                if (!dt.isNull(dt.getColumnIndex("newmess")))
                    customerData.setNew_messages(dt.getString(dt.getColumnIndex("newmess")));
                // For a customer with no chat history the left join leaves msg_text and msg_time
                // null, and they are passed on as null.
                customerData.setLast_message_text(dt.getString(dt.getColumnIndex("msg_text")));
                customerData.setLast_message_date(dt.getString(dt.getColumnIndex("msg_time")));
                customersArray.add(customerData);
            } while (dt.moveToNext());
        }
        // The cursor is closed here because only the built PTCustomer objects leave the method.
        dt.close();
        return customersArray;
    }

    /**
     * Writes each customer object from a server JSON array as one row. Only whitelisted keys
     * become columns, text is quoted, numbers go in raw and dates are reformatted. Each record
     * gets its own insert-or-replace statement.
     */
    public static void saveCustomerToDB(JSONArray jArray){
                    dbUtils db = new dbUtils(PaptapApplication.getAppContext());
                    ArrayList<String> insertFields = new ArrayList<>();
                    ArrayList<String> insertVal = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++) {
                        try {

                            JSONObject oneCustomerJSN = jArray.getJSONObject(i);
                            // The column and value lists are recreated for each record so that
                            // fields from the previous customer never leak into the next
                            // statement.
                            insertFields = new ArrayList<>();
                            insertVal = new ArrayList<>();
                            Iterator<?> iter = oneCustomerJSN.keys();
                            // When the server flags a new photo, the cached small and large images
                            // (user_<id>.png and user_big_<id>.png under customers/<biz id>) are
                            // deleted. This only happens if cust_pic is non-empty, and it runs
                            // before the row is written.
                            if(oneCustomerJSN.optString("cust_need_photo_update").equals("1")){
                                myImageLoader imageLoader=new myImageLoader(PaptapApplication.getAppContext());
                                if(!appHelpers.isNullOrEmpty(oneCustomerJSN.get("cust_pic").toString())){
                                    String fileName=String.format("user_%s.png",oneCustomerJSN.get("cust_id"));
                                    String fileNameBig=String.format("user_big_%s.png",oneCustomerJSN.get("cust_id"));
                                    imageLoader.DeleteImage(fileName,String.format("customers/%s", oneCustomerJSN.get("cust_biz_id")));
                                    imageLoader.DeleteImage(fileNameBig,String.format("customers/%s", oneCustomerJSN.get("cust_biz_id")));
                                }
                            }
                            // Keys that match none of the three lists below are ignored, so extra
                            // server fields never reach the SQL.
                            while (iter.hasNext()) {
                                String key = (String) iter.next();
                                String fValue = oneCustomerJSN.get(key).toString();

                                // Text columns: each value is wrapped in single quotes with
                                // embedded quotes doubled. For example, O'Neil becomes 'O''Neil'.
                                if (key.equals("cust_id") || key.equals("cust_first_name")
                                        || key.equals("cust_pic")|| key.equals("cust_email")
                                        || key.equals("cust_address")|| key.equals("cust_city")
                                        || key.equals("cust_zip")|| key.equals("cust_phone1")|| key.equals("cust_phone2")
                                        || key.equals("cust_gender")) {
                                    insertFields.add(key);
                                    insertVal.add(String.format("'%s'",fValue.replace("'","''")));
                                }
                                // These columns are written unquoted, so the server is expected to
                                // send numeric values for them.
                                if (key.equals("cust_biz_id") || key.equals("cust_country")
                                        || key.equals("cust_state")|| key.equals("new_messages")) {
                                    insertFields.add(key);
                                    insertVal.add(String.format("%s",fValue));
                                }
                                // Date columns always get a quoted value. An empty or null-text
                                // value is stored as-is instead of being split.
                                if ( key.equals("cust_birth_date") || key.equals("cust_wedding_date") || key.equals("cust_last_seen") ) {
                                    insertFields.add(key);
                                    // "yyyy-mm-dd [hh:mm:ss]" becomes a local date, month first when country is "1"
                                    if(!appHelpers.isNullOrEmpty(fValue)){
                                        String[] allDateParts=fValue.split(" ");
                                        String[] dateParts=allDateParts[0].split("-");
                                        String[] timeParts=null;
                                        if(allDateParts.length>1) timeParts=allDateParts[1].split(":");
                                        // Example: "1985-07-04 13:45:10" becomes "07/04/1985
                                        // 13:45" when userData.country is "1", and "04/07/1985
                                        // 13:45" otherwise. A date-only "1985-07-04" becomes
                                        // "07/04/1985" or "04/07/1985".
                                        if(userData.country.equals("1")){
                                            fValue=String.format("%s/%s/%s", dateParts[1],dateParts[2],dateParts[0]);
                                        }
                                        else{
                                            fValue=String.format("%s/%s/%s", dateParts[2],dateParts[1],dateParts[0]);
                                        }
                                        // Only hours and minutes are kept; seconds are dropped.
                                        if(timeParts!=null) fValue=String.format("%s %s:%s", fValue,timeParts[0],timeParts[1]);
                                    }
                                    insertVal.add(String.format("'%s'",fValue));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // a record that failed part way is not saved over the stored row
                            continue;
                        }
                        String SqlFields=appHelpers.listArrayToSQL(insertFields);
                        String SqlVal=appHelpers.listArrayToSQL(insertVal);
                        // In SQLite, when this insert hits an existing unique key the old row is
                        // deleted before the new one goes in. Columns missing from this record,
                        // such as the cust_ship_* values written from orders, then take their
                        // defaults.
                        String SQLupdateString=String.format("insert or replace into tbl_Customers (%s) values (%s)",SqlFields,SqlVal);
                        db.dbExecuteSQL(SQLupdateString);
                    }
    }

    /**
     * Reports whether this device is stored as a customer of the given business, using the device
     * id as cust_id. It is true when at least one row matches. The cursor is closed before
     * returning.
     */
    public static boolean checkRegisteredCustomer(String bizId){
        String cust_id=userData.getDeviceId();
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        Cursor customerRow = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, cust_id));
        boolean registered = customerRow.getCount()!=0;
        customerRow.close();
        return registered;

    }
    /**
     * Reads the first-name column for one business/customer pair through dbGetString. The result
     * is whatever dbGetString returns for that query.
     */
    public static String getCustFirstName(String bizId, String custId){
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String customerName = db.dbGetString(String.format("SELECT cust_first_name FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));
        if(customerName.isEmpty()){customerName="";}
        return customerName;

    }
    /**
     * Same lookup as getCustFirstName, but for the stored picture value.
     */
    public static String getCustPic(String bizId, String custId){
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String customerPic = db.dbGetString(String.format("SELECT cust_pic FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));
        if(customerPic.isEmpty()){customerPic="";}
        return customerPic;
    }
    /**
     * Returns the open cursor itself, so the caller owns it and has to close it after reading.
     */
    public static Cursor getCustRow(String bizId, String custId){
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        return db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));
    }

    /**
     * Copies the customer and shipping fields of the current order (the static
     * OrderObject.OrdertData) onto an existing row of the current business. If no row matches,
     * nothing changes, which is why addCustomerFromOrder exists for new customers.
     */
    public static void updateCustomerFromOrder(String customerID){
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        // Every text value goes through sqlText so quotes are doubled. The business id comes from
        // BizInfo and is inserted unquoted.
        String SQLupdateString=String.format("update tbl_Customers set cust_first_name='%s',cust_email='%s',cust_phone1='%s',cust_ship_name='%s',cust_ship_address1='%s',cust_ship_address2='%s',cust_ship_country='%s',cust_ship_state='%s',cust_ship_zip='%s',cust_ship_phone='%s',cust_ship_city='%s' where cust_id='%s' and cust_biz_id=%s",sqlText(OrderObject.OrdertData.CustName()),sqlText(OrderObject.OrdertData.CustEmail()),sqlText(OrderObject.OrdertData.CustPhone()),sqlText(OrderObject.OrdertData.ShipName()),sqlText(OrderObject.OrdertData.ShipAddress1()),sqlText(OrderObject.OrdertData.ShipAddress2()),sqlText(OrderObject.OrdertData.ShipCountry()),sqlText(OrderObject.OrdertData.ShipState()),sqlText(OrderObject.OrdertData.ShipZip()),sqlText(OrderObject.OrdertData.ShipPhone()),sqlText(OrderObject.OrdertData.ShipCity()),sqlText(customerID),BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        db.dbExecuteSQL(SQLupdateString);
    }
    /**
     * Inserts a new row from the current order, with cust_send_email fixed to 1. It uses the same
     * field mapping as updateCustomerFromOrder and adds cust_id and cust_biz_id.
     */
    public  static void addCustomerFromOrder(String customerID){
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String SQLupdateString=String.format("insert into tbl_Customers (cust_id,cust_biz_id,cust_send_email,cust_first_name,cust_email,cust_phone1,cust_ship_name,cust_ship_address1,cust_ship_address2,cust_ship_country,cust_ship_state,cust_ship_zip,cust_ship_phone,cust_ship_city) values ('%s',%s,1,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",sqlText(customerID),BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),sqlText(OrderObject.OrdertData.CustName()),sqlText(OrderObject.OrdertData.CustEmail()),sqlText(OrderObject.OrdertData.CustPhone()),sqlText(OrderObject.OrdertData.ShipName()),sqlText(OrderObject.OrdertData.ShipAddress1()),sqlText(OrderObject.OrdertData.ShipAddress2()),sqlText(OrderObject.OrdertData.ShipCountry()),sqlText(OrderObject.OrdertData.ShipState()),sqlText(OrderObject.OrdertData.ShipZip()),sqlText(OrderObject.OrdertData.ShipPhone()),sqlText(OrderObject.OrdertData.ShipCity()));
        db.dbExecuteSQL(SQLupdateString);
    }

    /**
     * Doubles single quotes for use inside a quoted SQL literal. A null input stays null, and
     * String.format then writes the text null between the quotes.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * The caller supplies the extra column list and the matching value list already formatted,
     * with text values quoted and escaped, because both are pasted into the statement verbatim.
     * cust_id and cust_biz_id are always added in front.
     */
    public  static void addCustomerFromString(String bizId,String customerID,String SqlFields, String SqlVal){
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String SQLupdateString=String.format("insert into tbl_Customers (cust_id,cust_biz_id,%s) values ('%s',%s,%s)",SqlFields,customerID,bizId,SqlVal);
        db.dbExecuteSQL(SQLupdateString);
    }
    /**
     * updateString is a ready SET clause such as cust_city='Paris', pasted in verbatim. The row is
     * matched by customer id and business id.
     */
    public static void updateCustomerFromString(String bizId,String customerID,String updateString){
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String SQLupdateString=String.format("update tbl_Customers set %s where cust_id='%s' and cust_biz_id=%s",updateString,customerID,bizId);
        db.dbExecuteSQL(SQLupdateString);
    }




    /**
     * Asks the server for one customer's full record. The answer arrives in getJSON under
     * GET_CUSTOMER_DATA and is parsed there into PTCustomerData.
     */
    public void getCustomerFromServer(String bizId, String custId) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_CUSTOMER_DATA, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/app_admin.php?action=%s&custid=%s&bizid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "getCustomer", custId, bizId);
                api.execute(apiURL, null);
            } catch (Exception e) {
            }
        } else {
            // When offline no request is made, and the listener gets code 0 with the no_internet
            // text. This is the same code getJSON uses for communication errors.
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Fetches the customers of one group. getJSON hands the raw JSON to the listener under
     * GET_GROUP_CUSTOMERS, and it can be turned into PTCustomer objects with getCustomers.
     */
    public void getGroupCustomersFromServer(String bizId, String groupId) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_GROUP_CUSTOMERS, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/app_admin.php?action=%s&groupid=%s&bizid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "getGroupCustomers", groupId, bizId);
                api.execute(apiURL, null);
            } catch (Exception e) {
            }
        } else {
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Sends each customer's cust_number with its checked state (isGroup_connected) so the server
     * can set the group's membership. The reply is forwarded raw under SAVE_GROUP_CUSTOMERS.
     */
    public void sevGroupCustomersFromServer(String bizId, String groupId, ArrayList<PTCustomer> customers) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            JSONArray dataToSave = new JSONArray();
            // An empty list still sends a request, with data=[] as the payload.
            if (customers.size() > 0) {
                for (int i = 0; i < customers.size(); i++) {
                    PTCustomer customer = customers.get(i);
                    JSONObject oneCustomer = new JSONObject();
                    try {
                        oneCustomer.put("cust_number", customer.getCust_number());
                        oneCustomer.put("checked", customer.isGroup_connected());
                        // A customer whose fields fail to go into the JSON object is left out of
                        // the payload, and the others are still sent.
                        dataToSave.put(oneCustomer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The whole selection travels as a single data= parameter holding the JSON array, for
            // example data=[{"cust_number":"17","checked":true}].
            String postData = String.format("data=%s", dataToSave.toString());
            apiClass api = new apiClass(SAVE_GROUP_CUSTOMERS, this, PaptapApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&groupid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "saveGroupCustomers", bizId, groupId);
            api.execute(apiURL, bizId, postData);
        } else {
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Sends the group ids with their checked states for one customer. On reply the listener gets
     * SET_GROUPS with a null response, so it learns only that the call finished.
     */
    public void saveCustomerGroups(String bizId, String custId, ArrayList<CustomerGroup> groups) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            JSONArray dataToSave = new JSONArray();
            if (groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    CustomerGroup group = groups.get(i);
                    JSONObject oneGroup = new JSONObject();
                    try {
                        oneGroup.put("group_id", group.getId());
                        oneGroup.put("checked", group.isConnected());
                        dataToSave.put(oneGroup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String postData = String.format("data=%s", dataToSave.toString());
            apiClass api = new apiClass(SET_GROUPS, this, PaptapApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&custid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "setCustomerGroups", bizId, custId);
            api.execute(apiURL, bizId, postData);
        } else {
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Redeems a coupon for a code. There is no connectivity check before the request, unlike the
     * fetch and save methods above.
     */
    public void redeamCoupon(String BizId, String couponId, String code) {
        apiClass api = new apiClass(REDEEM_BENEFIT, this, PaptapApplication.getAppContext());
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponId=%s&code=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "redeemCoupon", BizId, couponId, code);
        api.execute(apiURL, null);
    }

    /**
     * Uses the same REDEEM_BENEFIT code as redeamCoupon, so the listener cannot tell the two
     * replies apart by code alone. Both get the raw JSON.
     */
    public void redeamReward(String BizId, String benefitId, String code) {
        apiClass api = new apiClass(REDEEM_BENEFIT, this, PaptapApplication.getAppContext());
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&rewardId=%s&code=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "redeemReward", BizId, benefitId, code);
        api.execute(apiURL, null);
    }

    /**
     * Punches a loyalty card; the raw reply comes back under PUNCH_CARD.
     */
    public void punchLoyalty(String BizId, String cardId) {
        apiClass api = new apiClass(PUNCH_CARD, this, PaptapApplication.getAppContext());
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&cardId=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "punchLoyalty", BizId, cardId);
        api.execute(apiURL, null);
    }

    /**
     * Turns a server JSON array into PTCustomer objects without touching the database. The same
     * "N/A" email cleanup is used as for database rows.
     */
    public static ArrayList<PTCustomer> getCustomers(JSONArray customers) {
        ArrayList<PTCustomer> data = new ArrayList<>();
        for (int i = 0; i < customers.length(); i++) {
            try {
                // The fields read with getString below must all be present. If one is missing,
                // getString throws and that customer is skipped, while the rest of the array is
                // still read.
                JSONObject customerJson = (JSONObject) customers.get(i);
                PTCustomer customerData = new PTCustomer();
                customerData.setCust_id(customerJson.getString("cust_id"));
                customerData.setBiz_id(customerJson.getString("cust_biz_id"));
                customerData.setCust_first_name(customerJson.getString("cust_first_name"));
                customerData.setCust_email(customerJson.getString("cust_email").replaceAll("N/A", ""));
                customerData.setCust_phone1(customerJson.getString("cust_phone1"));
                customerData.setCust_phone2(customerJson.getString("cust_phone2"));
                customerData.setCust_address(customerJson.getString("cust_address"));
                customerData.setCust_city(customerJson.getString("cust_city"));
                customerData.setCust_zip(customerJson.getString("cust_zip"));
                customerData.setCust_state(customerJson.getString("cust_state"));
                customerData.setCust_country(customerJson.getString("cust_country"));
                customerData.setCust_gender(customerJson.getString("cust_gender"));
                customerData.setCust_birth_date(customerJson.getString("cust_birth_date"));
                customerData.setCust_wedding_date(customerJson.getString("cust_wedding_date"));
                customerData.setCust_pic(customerJson.getString("cust_pic"));
                // These keys appear only in some responses, so each is copied only when present.
                // Otherwise the PTCustomer keeps its own default.
                if (customerJson.has("cust_last_seen")) {
                    customerData.setCust_last_seen(customerJson.getString("cust_last_seen"));
                }
                if (customerJson.has("new_messages")) {
                    customerData.setNew_messages(customerJson.getString("new_messages"));
                }
                if (customerJson.has("msg_text")) {
                    customerData.setLast_message_text(customerJson.getString("msg_text"));
                }
                if (customerJson.has("msg_time")) {
                    customerData.setLast_message_date(customerJson.getString("msg_time"));
                }
                if (customerJson.has("connected_to_group")) {
                    // Only the string "1" counts as a group member; any other value means not
                    // connected.
                    customerData.setGroup_connected(customerJson.getString("connected_to_group").equals("1"));
                }
                if (customerJson.has("cust_number")) {
                    customerData.setCust_number(customerJson.getString("cust_number"));
                }
                data.add(customerData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Callback for every outcome. code is one of the request constants, or 0 for offline or failed
     * calls. response is the message text for 0, PTCustomerData for GET_CUSTOMER_DATA, null for
     * SET_GROUPS, and the raw JSON string otherwise.
     */
    public interface OnTaskComplete {
        void getResponse(int code, Object response);
    }

    /**
     * Entry point for apiClass replies; it sends each one to the listener according to its request
     * code. The checks are independent ifs, but since the codes are distinct at most one branch
     * runs.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        // A request code of 0 from apiClass marks a failed call, and the listener gets the
        // comunication_error text instead of data.
        if (requestCode == 0) {
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.comunication_error));
            }
        }
        if (requestCode == GET_CUSTOMER_DATA) {
            // The PTCustomerData object is delivered even when the reply is empty or fails to
            // parse. Sections read before a parse error stay filled, and later ones stay unset.
            PTCustomerData custData = new PTCustomerData();
            try {
                if (!json.equals("")) {
                    JSONObject jsMain = new JSONObject(json);
                    // Every section must exist in the reply. The first missing key throws and
                    // stops filling the rest.
                    custData.setDetails(jsMain.getJSONObject("details"));
                    custData.setHistory(jsMain.getJSONArray("history"));
                    custData.setGroups(jsMain.getJSONArray("groups"));
                    custData.setRewards(jsMain.getJSONArray("rewards"));
                    custData.setCoupons(jsMain.getJSONArray("coupons"));
                    custData.setMeetings(jsMain.getJSONArray("meetings"));
                    custData.setOrders(jsMain.getJSONArray("orders"));
                    custData.setLoyaltyCards(jsMain.getJSONArray("loyalty"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.getResponse(GET_CUSTOMER_DATA, custData);
            }
        }
        if (requestCode == SET_GROUPS) {
            if (listener != null) {
                listener.getResponse(SET_GROUPS, null);
            }
        }
        if (requestCode == REDEEM_BENEFIT) {
            if (listener != null) {
                listener.getResponse(REDEEM_BENEFIT, json);
            }
        }
        if (requestCode == PUNCH_CARD) {
            if (listener != null) {
                listener.getResponse(PUNCH_CARD, json);
            }
        }
        if (requestCode == GET_GROUP_CUSTOMERS) {
            if (listener != null) {
                listener.getResponse(GET_GROUP_CUSTOMERS, json);
            }
        }
        if (requestCode == SAVE_GROUP_CUSTOMERS) {
            if (listener != null) {
                listener.getResponse(SAVE_GROUP_CUSTOMERS, json);
            }
        }
    }
}
