/*
 * Holds one push record: pushId and pushBizId are ints, while the routing values are text. Every
 * field starts at its Java default (0, false or null) and keeps it until its setter is called.
 */
package com.biz.dataManagement;

/**
 * One push message of a business, as kept in the local push table. type "6"/"7" opens a pop-up,
 * "-1" is a message only; open_view, mod_id, level and external_id say where a tap leads.
 */
public class PTNotificationObject {

  /**
   * Both ids are ints, unlike the text ids of the other business objects, and each is 0 until set.
   */
  private int pushId;
  private int pushBizId;
  /**
   * contentHTML and message are separate fields, so either one can be set without the other.
   */
  private String contentHTML;
  private String message;
  private String openTime;
  private String sendTime;
  private boolean pushInServer;
  private String header;
  /**
   * Compare this as text, for example "6".equals(getType()), not with ==. Putting the literal
   * first also covers a type that is still null.
   */
  private String type;
  /**
   * external_id, level, mod_id and open_view stay null until set, so code that handles a tap must
   * cope with a push that carries none of them.
   */
  private String external_id;
  private String level;
  private String mod_id;
  private String open_view;

  public PTNotificationObject() {
  }

  public int getPushId() {
    return pushId;
  }

  public void setPushId(int pushId) {
    this.pushId = pushId;
  }

  public int getPushBizId() {
    return pushBizId;
  }

  public void setPushBizId(int pushBizId) {
    this.pushBizId = pushBizId;
  }

  public String getContentHTML() {
    return contentHTML;
  }

  public void setContentHTML(String contentHTML) {
    this.contentHTML = contentHTML;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getOpenTime() {
    return openTime;
  }

  public void setOpenTime(String openTime) {
    this.openTime = openTime;
  }

  public String getSendTime() {
    return sendTime;
  }

  public void setSendTime(String sendTime) {
    this.sendTime = sendTime;
  }

  public boolean isPushInServer() {
    return pushInServer;
  }

  public void setPushInServer(boolean pushInServer) {
    this.pushInServer = pushInServer;
  }

  public String getHeader() {
    return header;
  }

  public void setHeader(String header) {
    this.header = header;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getExternal_id() {
    return external_id;
  }

  public void setExternal_id(String external_id) {
    this.external_id = external_id;
  }

  public String getLevel() {
    return level;
  }

  public void setLevel(String level) {
    this.level = level;
  }

  public String getMod_id() {
    return mod_id;
  }

  public void setMod_id(String mod_id) {
    this.mod_id = mod_id;
  }

  public String getOpen_view() {
    return open_view;
  }

  public void setOpen_view(String open_view) {
    this.open_view = open_view;
  }

}
