/*
 * Handles push payloads held in a Bundle. It decides whether a push should open a screen, builds
 * the notification icon, reports delivery and opening to the server, and keeps a local tbl_push
 * cache of push messages. startPushChat is the routing entry: it sends a push either to
 * AdminPreview or, through showPushChatUser, to a layout activity chosen by name. Both routes
 * launch from ShortCut.mContext and finish it, so that activity must be set. fillDataPush writes
 * server JSON into tbl_push, get_push_messages and getLastPushId read it back, and sqlValue
 * formats values for those SQL strings.
 */
package com.models;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lormeDex.AdminPreview;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
import com.global.PaptapApplication;
import com.global.ShortCut;
import com.paptap.R;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class pushManager implements apiClass.OnJsonComplete {


    public static boolean isInChat(Bundle b) {

        // The null check comes first so equals is never called on a missing session value; the
        // result is true only when the saved chat_cust_id matches the bundle's CustDeviceId.
        return appHelpers.getSession("chat_cust_id", PaptapApplication.getAppContext()) != null && appHelpers.getSession("chat_cust_id", PaptapApplication.getAppContext()).equals(b.getString("CustDeviceId"));
    }




    /**
     * The call runs on a new background thread and every exception is swallowed, so the caller
     * gets no result. When offline nothing is sent, and nothing in this method tries again later.
     */
    public static void markPushAsDeliveredOnServer(final Bundle b) {

        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {

            new Thread(new Runnable() {
                public void run() {


                    try {

                        appApi.set_push_delivered(b.getString("biz_id"), b.getString("push_id"), PaptapApplication.getAppContext());

                    } catch (Exception ex) {

                    }

                }
            }).start();


        }

    }

    public void markPushAsOpenedOnServer(String pushId) {

        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {

            // Request code -1 is used and this class's getJSON is empty, so the server's reply to
            // setOpen is discarded.
            apiClass api = new apiClass(-1, this, PaptapApplication.getAppContext());
            String apiURL = String.format("%s/api/get_push.php?action=%s&push_id=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "setOpen", pushId);
            api.execute(new String[]{apiURL, null});


        }

    }

    public static boolean isAppPreview() {

        // Compares the user_id metadata value from appHelpers (default 0), as a string, with "2";
        // isFromPapTapMarket below does the same with "0".
        return (appHelpers.metaData("user_id", 0, PaptapApplication.getAppContext()).toString().equals("2"));
    }

    public static boolean isFromPapTapMarket() {

        return (appHelpers.metaData("user_id", 0, PaptapApplication.getAppContext()).toString().equals("0"));
    }





    /**
     * The icon name is looked up first in tbl_favorites for the bundle's biz_id, falling back to
     * the bundle's own biz_icon. Any exception while loading gives the app's R.drawable.icon,
     * which is then scaled like a downloaded icon. A null bitmap gives the same default icon
     * unscaled.
     */
    public static Bitmap getPushIcon(Bundle b) {

        Bitmap icn;
        Resources res = PaptapApplication.getAppContext().getResources();
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String biz_icon = db.dbGetString(String.format("SELECT biz_icon FROM tbl_favorites WHERE biz_id = %s", sqlValue(b.getString("biz_id"))));
        // A lookup result that is empty or contains the text "Index 0 requested" is treated as no
        // stored icon.
        if (biz_icon.contains("Index 0 requested") || biz_icon.equals("")) {
            biz_icon = b.getString("biz_icon");
        }
        myImageLoader iml = new myImageLoader(PaptapApplication.getAppContext());
        try {
            // This branch tests the bundle's biz_icon, not the looked-up value. Names containing
            // "user_" load from the cust_pic folder and cache under customers/<biz_id>; others
            // load from the base URL and cache under icon/<biz_id>.
            if (b.getString("biz_icon") != null && b.getString("biz_icon").contains("user_")) {

                icn = iml.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), b.getString("biz_id"), b.getString("biz_icon")), b.getString("biz_icon")), String.format("customers/%s", b.getString("biz_id")), 50, 50);

            } else {

                icn = iml.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), biz_icon), biz_icon), String.format("icon/%s", b.getString("biz_id")), 50, 50);

            }
        } catch (Exception ex) {
            icn = BitmapFactory.decodeResource(res, R.drawable.icon);
        }

        if (icn != null) {

            DisplayMetrics metrics = PaptapApplication.getAppContext().getResources().getDisplayMetrics();


            // 36 is kept for any density not listed below.
            int iconSize = 36;


            // Notification icon size per screen density
            switch (metrics.densityDpi) {

                case DisplayMetrics.DENSITY_LOW:
                    iconSize = 36;
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    iconSize = 48;
                    // A medium-density screen 800 or more pixels wide gets 72 instead of 48; for
                    // example, 800 px wide gives 72 and 600 px gives 48.
                    if (metrics.widthPixels >= 800) iconSize = 72;
                    break;

                // HIGH has no body and falls through to TV, so both use 72.
                case DisplayMetrics.DENSITY_HIGH:

                case DisplayMetrics.DENSITY_TV:
                    iconSize = 72;
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    iconSize = 96;
                    break;

                // DENSITY_400, XXHIGH, 560 and XXXHIGH all fall through to 144.
                case DisplayMetrics.DENSITY_400:

                case DisplayMetrics.DENSITY_XXHIGH:

                case DisplayMetrics.DENSITY_560:

                case DisplayMetrics.DENSITY_XXXHIGH:
                    iconSize = 144;
                    break;

                default:
                    iconSize = 36;
                    break;

            }

            // The result is always square at iconSize by iconSize, whatever the source aspect
            // ratio, with filtering on.
            icn = Bitmap.createScaledBitmap(icn, iconSize, iconSize, true);
        } else {
            icn = BitmapFactory.decodeResource(res, R.drawable.icon);
        }

        return icn;

    }


    /**
     * Returns true and launches a screen when push_id or chat_id is present and not "0", or when
     * push_type is "-1"; otherwise it returns false and launches nothing. A chat id wins over a
     * push id. With chat_id "5" and push_id "9", the chat screen opens and no open-mark is sent.
     * With push_id "9" and type "3", the push screen opens and setOpen is sent. With type "-1" and
     * no push_id, the push screen opens with no mark.
     */
    public static boolean startPushChat(Bundle extras) {
        String push_id = extras.getString("push_id");
        String chat_id = extras.getString("chat_id");
        String pushType;
        // A missing push_type becomes "" so the later equals calls cannot hit null.
        if(extras.getString("push_type")==null){
            pushType = "";
        }else{
            pushType = extras.getString("push_type");
        }
        // markPushAsOpenedOnServer is an instance method, so a throwaway instance is needed from
        // this static context.
        pushManager nonStattic = new pushManager();
        if ((push_id != null && !push_id.equals("0"))|| (chat_id != null && !chat_id.equals("0"))||pushType.equals("-1")) {

            // In preview mode the whole incoming bundle goes to AdminPreview. The flags replace
            // the current task, and the ShortCut activity is finished.
            if(pushManager.isAppPreview())
            {

                Intent i = new Intent(PaptapApplication.getAppContext(), AdminPreview.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtras(extras);

                ShortCut.mContext.startActivity(i);
                ShortCut.mContext.finish();
            }
            else{
                if(chat_id != null && !chat_id.equals("0")){
                    pushManager.showPushChatUser(extras,true);
                }
                else{
                    if((push_id != null && !push_id.equals("0")) || pushType.equals("-1")){
                        pushManager.showPushChatUser(extras,false);
                        if(!pushType.equals("-1")) {
                            nonStattic.markPushAsOpenedOnServer(push_id);
                        }
                    }
                }

            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets fromShortcut to "1", clears the current biz id to "" and resets CAT_ID and SUB_CAT_ID
     * to "0" before launching. The target class is com.jaltaTix.Layout followed by the LayoutID
     * extra, so LayoutID "3" gives com.jaltaTix.Layout3. Any failure, such as an unknown class
     * name or a null ShortCut.mContext, is caught and only printed, and then no screen opens.
     */
    private static void showPushChatUser(Bundle extras,boolean isChat){
        String biz_id = extras.getString("biz_id");
        String biz_name = extras.getString("biz_name");
        String push_id = extras.getString("push_id");


        appHelpers.setSession("fromShortcut", "1", PaptapApplication.getAppContext());
        try {
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            appHelpers.setSession("fromShortcut", "1",PaptapApplication.getAppContext());
            appHelpers.setSession("CAT_ID", "0",PaptapApplication.getAppContext());
            appHelpers.setSession("SUB_CAT_ID", "0",PaptapApplication.getAppContext());

            Bundle bBiz = new Bundle();
            String cust_id = userData.deviceID;
            // Both variants share the navigation keys. The chat variant adds fromchat and the
            // device id as cust_id, while the push variant adds frompush and copies the push
            // fields from the incoming bundle.
            if(isChat){
                bBiz.putString("biz_id", biz_id);
                bBiz.putString("biz_num_mod", "2");
                bBiz.putString("modID", "0");
                bBiz.putString("biz_mod_mod_name", biz_name);
                bBiz.putString("ms_level_no", "1");
                bBiz.putString("md_parent", "0");
                bBiz.putString("ms_view_type", extras.getString("MenuType"));
                bBiz.putString("fromMenu", "0");
                bBiz.putString("fromchat", "1");
                bBiz.putString("cust_id", cust_id);
            }
            else{
                bBiz.putString("biz_id", biz_id);
                bBiz.putString("biz_num_mod", "2");
                bBiz.putString("modID", "0");
                bBiz.putString("biz_mod_mod_name", biz_name);
                bBiz.putString("ms_level_no", "1");
                bBiz.putString("md_parent", "0");
                bBiz.putString("ms_view_type", extras.getString("MenuType"));
                bBiz.putString("fromMenu", "0");
                bBiz.putString("frompush", "1");
                bBiz.putString("pushID", push_id);
                bBiz.putString("push_type", extras.getString("push_type"));
                bBiz.putString("external_id", extras.getString("external_id"));
                bBiz.putString("mod_id", extras.getString("mod_id"));
                bBiz.putString("level", extras.getString("level"));
                bBiz.putString("fragment_to_open", extras.getString("fragment_to_open"));
                bBiz.putString("mesage", extras.getString("mesage"));
            }

            Intent i = new Intent(PaptapApplication.getAppContext(), Class.forName(String.format("com.jaltaTix.Layout%s", extras.getString("LayoutID"))));
            i.putExtras(bBiz);
            i.putExtras(bBiz);
            // NEW_TASK with CLEAR_TASK clears the existing task, so the launched layout becomes
            // its only activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ShortCut.mContext.startActivity(i);
            ShortCut.mContext.finish();


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Left empty: replies to the setOpen request from markPushAsOpenedOnServer are ignored.
     */
    @Override
    public void getJSON(int resultCode, String json) {


    }

    /**
     * Gives the highest cached push_id for the business as a string, for example "15" when rows
     * hold 12 and 15. The default "0" is kept when the lookup gives nothing usable.
     */
    public static String getLastPushId(String biz_id)
    {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        String RetLastID = "0";
        String lastID = db.dbGetString(String.format("select max(push_id) from tbl_push where push_biz_id = %s", sqlValue(biz_id)));

        if(!appHelpers.isNullOrEmpty(lastID))
            RetLastID = lastID;

        return RetLastID;
    }

    /**
     * Reads the business's cached pushes newest first by push_sent_time, up to limit_show_messages
     * rows, and gives an empty list when none match. push_id and push_biz_id go through
     * Integer.parseInt, so a non-numeric stored value throws out of the method. push_in_server
     * uses Boolean.valueOf, which is true only for "true" in any case, so "1" reads as false.
     */
    public static ArrayList<PTNotificationObject> get_push_messages(String biz_id,int limit_show_messages)
    {
        Cursor dt;
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        ArrayList<PTNotificationObject> pushNotificationObjectsArray = new ArrayList<PTNotificationObject>();

        dt = db.dbGetRows(String.format("select * from tbl_push where push_biz_id=%s order by push_sent_time desc limit %s",sqlValue(biz_id),limit_show_messages));
        if(dt.getCount()>0)
        {
            // The cursor must be moved onto the first row before the do-while reads columns; the
            // count check above keeps an empty result from reaching it.
            dt.moveToFirst();
            do{
                PTNotificationObject newPush = new PTNotificationObject();
                newPush.setPushId(Integer.parseInt(dt.getString(dt.getColumnIndex("push_id"))));
                newPush.setPushBizId(Integer.parseInt(dt.getString(dt.getColumnIndex("push_biz_id"))));
                newPush.setContentHTML(dt.getString(dt.getColumnIndex("push_html")));
                newPush.setMessage(dt.getString(dt.getColumnIndex("push_message")));
                newPush.setOpenTime(dt.getString(dt.getColumnIndex("push_open_time")));
                newPush.setSendTime(dt.getString(dt.getColumnIndex("push_sent_time")));
                newPush.setPushInServer(Boolean.valueOf(dt.getString(dt.getColumnIndex("push_in_server"))));
                newPush.setHeader(dt.getString(dt.getColumnIndex("push_header")));
                newPush.setType(dt.getString(dt.getColumnIndex("push_type")));
                newPush.setExternal_id(dt.getString(dt.getColumnIndex("push_external_id")));
                newPush.setLevel(dt.getString(dt.getColumnIndex("push_level")));
                newPush.setMod_id(dt.getString(dt.getColumnIndex("push_mod_id")));
                newPush.setOpen_view(dt.getString(dt.getColumnIndex("push_view_android")));
                pushNotificationObjectsArray.add(newPush);
            }while (dt.moveToNext());
        }
        dt.close();

        return pushNotificationObjectsArray;
    }

    /**
     * Each push is written with INSERT OR REPLACE, so a row that clashes on a unique constraint is
     * overwritten rather than failing the statement. A JSONException on any element, such as a
     * missing key, ends the loop; rows written before it stay in the table.
     */
    public static void fillDataPush(String biz_id,JSONArray pushList)
    {

        JSONObject jsOnePush;

        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        try {
            for (int i = 0; i < pushList.length(); i++) {
                jsOnePush = pushList.getJSONObject(i);

                String modId;
                // A push_mod_id of "1" is stored as "29"; every other value is stored unchanged.
                if (jsOnePush.getString("push_mod_id").equals("1")) {

                    modId = "29";
                } else {
                    modId = jsOnePush.getString("push_mod_id");
                }

                // Columns with bare placeholders take sqlValue output. Quoted text columns have
                // each single quote doubled, so O'Neil is written as 'O''Neil'.
                String SQLupdateString = String.format("insert or replace into tbl_push (push_id,push_biz_id,push_html,push_message,push_open_time,push_sent_time,"
                                + "push_in_server,push_header,push_type,push_external_id,push_level,push_mod_id,push_view_android"
                                + ") values (%s,%s,'%s','%s','%s','%s',"
                                + "'%s','%s',%s,%s,%s,'%s','%s')",
                        sqlValue(jsOnePush.getString("push_id")), sqlValue(biz_id), jsOnePush.getString("push_html").replace("'","''"), jsOnePush.getString("push_message").replace("'","''"), jsOnePush.getString("push_open_time").replace("'","''"), jsOnePush.getString("push_sent_time").replace("'","''"),
                        jsOnePush.getString("push_in_server").replace("'","''"), jsOnePush.getString("push_header").replace("'","''"), sqlValue(jsOnePush.getString("push_type")), sqlValue(jsOnePush.getString("push_external_id")), sqlValue(jsOnePush.getString("push_level")), modId.replace("'","''"), jsOnePush.getString("push_view_android").replace("'","''")
                );
                db.dbExecuteSQL(SQLupdateString);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats one value for the SQL strings above. null becomes NULL. Integers and decimals such
     * as "-12" or "3.5", and the word "null" in any case, pass through unquoted. Anything else is
     * quoted by DatabaseUtils.sqlEscapeString, so abc becomes 'abc'.
     */
    private static String sqlValue(String value) {
        if (value == null) {
            return "NULL";
        }
        if (value.matches("-?\\d+(\\.\\d+)?") || value.equalsIgnoreCase("null")) {
            return value;
        }
        return DatabaseUtils.sqlEscapeString(value);
    }



}
