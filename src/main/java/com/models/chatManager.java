package com.models;

import android.database.DatabaseUtils;

import com.biz.dataManagement.MessagesData;
import com.global.PaptapApplication;

import devTools.dbUtils;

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

        String lastID = db.dbGetString(String.format("select max(msg_id) from tbl_Chat where msg_biz_id = %s and msg_cust_id = %s",
                sqlValue(bizId), sqlValue(custId)));

        return lastID.equals("") ? "0" : lastID;
    }

    /**
     * Stores one message as unread. The same id again replaces the stored row.
     */
    public static void saveChatMessages(String bizId, MessagesData message) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        // The caller has already doubled the quotes of the text for SQL; they are undone here
        // because the value is quoted again below.
        db.dbExecuteSQL(String.format("insert or replace into tbl_Chat (msg_id, msg_biz_id, msg_cust_id, msg_time, msg_text, msg_dir, msg_cust_pic, msg_new)"
                        + " values (%s, %s, %s, %s, %s, %s, %s, 1)",
                message.getMessageID(), sqlValue(bizId), sqlValue(message.getMessageCustID()), sqlValue(message.getMessageTimeStamp()),
                sqlValue(message.getMessageText() == null ? null : message.getMessageText().replace("''", "'")),
                sqlValue(message.getMessageDir()), sqlValue(message.getMessageCustPic())));
    }

    // A quoted SQL literal, or NULL.
    private static String sqlValue(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }
}
