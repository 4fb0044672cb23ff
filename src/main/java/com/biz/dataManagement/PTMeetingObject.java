/*
 * Holds one booking with every field as text, null until set, and does no conversion itself. A
 * reader must parse startTimeStamp and endTimeStamp and multiply by 1000 to get Java milliseconds,
 * so "3600" becomes 3600000.
 */
package com.biz.dataManagement;

/**
 * One meeting booked with the business (a meet_* record). The time stamps are Unix seconds kept
 * as numeric text.
 */
public class PTMeetingObject {

  /**
   * These are two separate ids for the same booking, and nothing here ties one to the other.
   */
  private String meetingId;
  private String secondaryId;
  private String bizId;
  /**
   * The employee's id, name and picture are copied into each meeting, so a later change to the
   * employee elsewhere does not show up in meeting objects that already exist.
   */
  private String employeId;
  private String employeName;
  private String employePic;
  private String meetingTypeId;
  private String meetingTypeName;
  /**
   * The duration is end minus start after parsing, so "3600" and "5400" give 1800 seconds.
   */
  private String startTimeStamp;
  private String endTimeStamp;
  private String custName;

  public PTMeetingObject() {
  }

  public String getMeetingId() {
    return meetingId;
  }

  public void setMeetingId(String meetingId) {
    this.meetingId = meetingId;
  }

  public String getSecondaryId() {
    return secondaryId;
  }

  public void setSecondaryId(String secondaryId) {
    this.secondaryId = secondaryId;
  }

  public String getBizId() {
    return bizId;
  }

  public void setBizId(String bizId) {
    this.bizId = bizId;
  }

  public String getEmployeId() {
    return employeId;
  }

  public void setEmployeId(String employeId) {
    this.employeId = employeId;
  }

  public String getEmployeName() {
    return employeName;
  }

  public void setEmployeName(String employeName) {
    this.employeName = employeName;
  }

  public String getEmployePic() {
    return employePic;
  }

  public void setEmployePic(String employePic) {
    this.employePic = employePic;
  }

  public String getMeetingTypeId() {
    return meetingTypeId;
  }

  public void setMeetingTypeId(String meetingTypeId) {
    this.meetingTypeId = meetingTypeId;
  }

  public String getMeetingTypeName() {
    return meetingTypeName;
  }

  public void setMeetingTypeName(String meetingTypeName) {
    this.meetingTypeName = meetingTypeName;
  }

  public String getStartTimeStamp() {
    return startTimeStamp;
  }

  public void setStartTimeStamp(String startTimeStamp) {
    this.startTimeStamp = startTimeStamp;
  }

  public String getEndTimeStamp() {
    return endTimeStamp;
  }

  public void setEndTimeStamp(String endTimeStamp) {
    this.endTimeStamp = endTimeStamp;
  }

  public String getCustName() {
    return custName;
  }

  public void setCustName(String custName) {
    this.custName = custName;
  }

}
