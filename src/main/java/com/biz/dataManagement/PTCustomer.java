/*
 * Holds one customer as text fields plus the group flag, and its setters store values as given
 * with nothing checked or converted. Unlike the coupon, most of its String fields start as null,
 * so a reader must handle null for any value that was never set. Because it implements
 * Serializable, a customer can be passed between screens inside a Bundle.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable customer of a business, from the local customers table or from the server.
 * The last-message values come from the chat table and are null when there is no chat.
 * new_messages starts as "0" (no unread messages); group_connected tells whether the customer is
 * in the group being edited.
 */
public class PTCustomer implements Serializable {

  /**
   * Both ids are text: cust_id names the customer and biz_id names the business the customer
   * belongs to.
   */
  private String cust_id;
  private String biz_id;
  private String cust_first_name;
  private String cust_email;
  private String cust_phone1;
  private String cust_phone2;
  private String cust_address;
  private String cust_city;
  private String cust_zip;
  private String cust_state;
  private String cust_country;
  private String cust_gender;
  /**
   * The birth and wedding dates are text, and this class never checks their format.
   */
  private String cust_birth_date;
  private String cust_wedding_date;
  private String cust_pic;
  private String cust_last_seen;
  /**
   * This is text, not a number, so a reader must parse it, for example "3" for three unread
   * messages. It stays "0" until setNew_messages is called.
   */
  private String new_messages = "0";
  /**
   * The text and the date of the latest message are separate fields, and each can be null, so test
   * each one before showing or formatting it.
   */
  private String last_message_text;
  private String last_message_date;
  /**
   * This is held apart from cust_id, and this class never derives one from the other.
   */
  private String cust_number;
  /**
   * It is false until set, so by default a customer counts as outside the group being edited.
   */
  private boolean group_connected;

  public PTCustomer() {
  }

  public String getCust_id() {
    return cust_id;
  }

  public void setCust_id(String cust_id) {
    this.cust_id = cust_id;
  }

  public String getBiz_id() {
    return biz_id;
  }

  public void setBiz_id(String biz_id) {
    this.biz_id = biz_id;
  }

  public String getCust_first_name() {
    return cust_first_name;
  }

  public void setCust_first_name(String cust_first_name) {
    this.cust_first_name = cust_first_name;
  }

  public String getCust_email() {
    return cust_email;
  }

  public void setCust_email(String cust_email) {
    this.cust_email = cust_email;
  }

  public String getCust_phone1() {
    return cust_phone1;
  }

  public void setCust_phone1(String cust_phone1) {
    this.cust_phone1 = cust_phone1;
  }

  public String getCust_phone2() {
    return cust_phone2;
  }

  public void setCust_phone2(String cust_phone2) {
    this.cust_phone2 = cust_phone2;
  }

  public String getCust_address() {
    return cust_address;
  }

  public void setCust_address(String cust_address) {
    this.cust_address = cust_address;
  }

  public String getCust_city() {
    return cust_city;
  }

  public void setCust_city(String cust_city) {
    this.cust_city = cust_city;
  }

  public String getCust_zip() {
    return cust_zip;
  }

  public void setCust_zip(String cust_zip) {
    this.cust_zip = cust_zip;
  }

  public String getCust_state() {
    return cust_state;
  }

  public void setCust_state(String cust_state) {
    this.cust_state = cust_state;
  }

  public String getCust_country() {
    return cust_country;
  }

  public void setCust_country(String cust_country) {
    this.cust_country = cust_country;
  }

  public String getCust_gender() {
    return cust_gender;
  }

  public void setCust_gender(String cust_gender) {
    this.cust_gender = cust_gender;
  }

  public String getCust_birth_date() {
    return cust_birth_date;
  }

  public void setCust_birth_date(String cust_birth_date) {
    this.cust_birth_date = cust_birth_date;
  }

  public String getCust_wedding_date() {
    return cust_wedding_date;
  }

  public void setCust_wedding_date(String cust_wedding_date) {
    this.cust_wedding_date = cust_wedding_date;
  }

  public String getCust_pic() {
    return cust_pic;
  }

  public void setCust_pic(String cust_pic) {
    this.cust_pic = cust_pic;
  }

  public String getCust_last_seen() {
    return cust_last_seen;
  }

  public void setCust_last_seen(String cust_last_seen) {
    this.cust_last_seen = cust_last_seen;
  }

  public String getNew_messages() {
    return new_messages;
  }

  public void setNew_messages(String new_messages) {
    this.new_messages = new_messages;
  }

  public String getLast_message_text() {
    return last_message_text;
  }

  public void setLast_message_text(String last_message_text) {
    this.last_message_text = last_message_text;
  }

  public String getLast_message_date() {
    return last_message_date;
  }

  public void setLast_message_date(String last_message_date) {
    this.last_message_date = last_message_date;
  }

  public String getCust_number() {
    return cust_number;
  }

  public void setCust_number(String cust_number) {
    this.cust_number = cust_number;
  }

  public boolean isGroup_connected() {
    return group_connected;
  }

  public void setGroup_connected(boolean group_connected) {
    this.group_connected = group_connected;
  }

}
