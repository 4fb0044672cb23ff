package com.models;

import com.biz.dataManagement.MessagesData;
import com.global.PaptapApplication;

import devTools.dbUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat messages between the business and its customer, kept in tbl_Chat so the personal zone
 * asks the server only for newer ones.
 */
public class chatManager {

    /**
     * The highest stored message id of this business and customer, "0" when there is none.
     */
    public static String getLastChatId(String bizId, String custId) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        String lastID = db.dbGetString("select max(msg_id) from tbl_Chat where msg_biz_id = ? and msg_cust_id = ?", bizId, custId);

        return lastID.equals("") ? "0" : lastID;
    }

    /**
     * Stores one chat row of the back end (ch_id, ch_time, ch_message, ch_dir, cust_id, cust_pic)
     * as unread. A ch_id that is not an integer throws NumberFormatException.
     */
    public static void saveChatMessage(String bizId, JSONObject oneChatJSN) throws JSONException {
        MessagesData message = new MessagesData();

        message.setMessageID(Integer.parseInt(oneChatJSN.getString("ch_id")));
        message.setMessageTimeStamp(oneChatJSN.getString("ch_time"));
        // Single quotes in the message text are doubled before
        // the message object is stored.
        message.setMessageText(oneChatJSN.getString("ch_message").replace("'", "''"));
        message.setMessageDir(oneChatJSN.getString("ch_dir"));
        message.setMessageCustID(oneChatJSN.getString("cust_id"));
        message.setMessageCustPic(oneChatJSN.getString("cust_pic"));

        saveChatMessages(bizId, message);
    }

    /**
     * Stores one message as unread. The same id again replaces the stored row.
     */
    public static void saveChatMessages(String bizId, MessagesData message) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        // The caller has already doubled the quotes of the text for SQL; they are undone here
        // because the value goes in as a parameter.
        db.dbExecuteSQL("insert or replace into tbl_Chat (msg_id, msg_biz_id, msg_cust_id, msg_time, msg_text, msg_dir, msg_cust_pic, msg_new)"
                        + " values (?, ?, ?, ?, ?, ?, ?, 1)",
                message.getMessageID(), bizId, message.getMessageCustID(), message.getMessageTimeStamp(),
                message.getMessageText() == null ? null : message.getMessageText().replace("''", "'"),
                message.getMessageDir(), message.getMessageCustPic());
    }
}
