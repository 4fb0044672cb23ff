package com.models;

import android.database.Cursor;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingObject;
import com.global.PaptapApplication;

import devTools.dbUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meetings booked with the business: read back from tbl_events (which the personal zone sync
 * writes) and built from the server's meet_* records.
 */
public class calendarManager {

    /**
     * The stored meetings of the current business, earliest first. With upcomingOnly, meetings
     * that have already ended are left out. Time stamps are Unix seconds.
     */
    public static ArrayList<PTMeetingObject> get_events(boolean upcomingOnly) {
        ArrayList<PTMeetingObject> events = new ArrayList<PTMeetingObject>();
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        String bizId = String.valueOf(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        Cursor dt = upcomingOnly
                ? db.dbGetRows("select * from tbl_events where meet_biz_id = ? and meet_end_timestamp >= ? order by meet_start_timestamp",
                        bizId, String.valueOf(System.currentTimeMillis() / 1000))
                : db.dbGetRows("select * from tbl_events where meet_biz_id = ? order by meet_start_timestamp", bizId);

        if (dt.getCount() > 0) {
            do {
                PTMeetingObject oneEvent = new PTMeetingObject();
                oneEvent.setMeetingId(dt.getString(dt.getColumnIndex("meet_id")));
                oneEvent.setSecondaryId(dt.getString(dt.getColumnIndex("meet_secondary_id")));
                oneEvent.setBizId(dt.getString(dt.getColumnIndex("meet_biz_id")));
                oneEvent.setEmployeId(dt.getString(dt.getColumnIndex("meet_emp_id")));
                oneEvent.setEmployeName(dt.getString(dt.getColumnIndex("meet_emp_name")));
                oneEvent.setMeetingTypeId(dt.getString(dt.getColumnIndex("meet_type_id")));
                oneEvent.setMeetingTypeName(dt.getString(dt.getColumnIndex("meet_type_name")));
                oneEvent.setStartTimeStamp(dt.getString(dt.getColumnIndex("meet_start_timestamp")));
                oneEvent.setEndTimeStamp(dt.getString(dt.getColumnIndex("meet_end_timestamp")));
                oneEvent.setCustName(dt.getString(dt.getColumnIndex("meet_cust_name")));
                oneEvent.setEmployePic(dt.getString(dt.getColumnIndex("meet_emp_pic")));
                events.add(oneEvent);
            } while (dt.moveToNext());
        }
        dt.close();

        return events;
    }

    /**
     * One meeting from a server meet_* record. A missing key leaves the fields after it
     * unset.
     */
    public static PTMeetingObject getEventFromJson(JSONObject jsEvent) {

        PTMeetingObject oneEvent = new PTMeetingObject();
        try {
            oneEvent.setMeetingId(jsEvent.getString("meet_id"));
            oneEvent.setSecondaryId(jsEvent.getString("meet_secondary_id"));
            // The server's meeting records carry no business id; the stored ones do.
            oneEvent.setBizId(jsEvent.optString("meet_biz_id"));
            oneEvent.setEmployeId(jsEvent.getString("meet_emp_id"));
            oneEvent.setEmployeName(jsEvent.getString("meet_emp_name"));
            oneEvent.setMeetingTypeId(jsEvent.getString("meet_type_id"));
            oneEvent.setMeetingTypeName(jsEvent.getString("meet_type_name"));
            oneEvent.setStartTimeStamp(jsEvent.getString("meet_start_timestamp"));
            oneEvent.setEndTimeStamp(jsEvent.getString("meet_end_timestamp"));
            oneEvent.setCustName(jsEvent.getString("meet_cust_name"));
            oneEvent.setEmployePic(jsEvent.getString("meet_emp_pic"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oneEvent;
    }
}
