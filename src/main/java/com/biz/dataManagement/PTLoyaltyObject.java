/*
 * Serializable holder for one loyalty card or reward, with every field a String. PTCustomerData
 * fills it in two ways: getRewards sets every field from a reward entry, while getLoyaltyCards
 * leaves benefit_id and benefit_date null and sets benefit_type to "loyaltyCard". Only getStamps
 * changes a value on the way out; every other getter returns exactly what was set, or null before
 * that.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTLoyaltyObject implements Serializable {
  
  private String card_id;
  private String image;
  private String header;
  private String description;
  private String program_type;
  private String stamp_type;
  private String stamp_number;
  private String reward_type;
  private String reward_number;
  private String valid_from;
  private String valid_to;
  private String disclaimer;
  private String customer_card_id;
  /**
   * stamps, stamp_number and reward_number are kept as text; nothing in this class converts them
   * to numbers.
   */
  private String stamps;
  /**
   * benefit_type is "loyalty" or "personal" when the object comes from getRewards and
   * "loyaltyCard" when it comes from getLoyaltyCards, so it shows which path built the object.
   */
  private String benefit_type;
  /**
   * benefit_date and benefit_id are filled only on the rewards path; cards from getLoyaltyCards
   * keep null here.
   */
  private String benefit_date;
  private String benefit_id;
  
  private String customer_card_redeemed;
  private String customer_card_code;
  
  public PTLoyaltyObject() {
  }
  

  public String getBenefit_type() {
    return benefit_type;
  }


  public void setBenefit_type(String benefit_type) {
    this.benefit_type = benefit_type;
  }


  public String getBenefit_date() {
    return benefit_date;
  }


  public void setBenefit_date(String benefit_date) {
    this.benefit_date = benefit_date;
  }


  public String getBenefit_id() {
    return benefit_id;
  }


  public void setBenefit_id(String benefit_id) {
    this.benefit_id = benefit_id;
  }


  public String getCustomer_card_redeemed() {
    return customer_card_redeemed;
  }


  public void setCustomer_card_redeemed(String customer_card_redeemed) {
    this.customer_card_redeemed = customer_card_redeemed;
  }


  public String getCustomer_card_code() {
    return customer_card_code;
  }


  public void setCustomer_card_code(String customer_card_code) {
    this.customer_card_code = customer_card_code;
  }


  public String getCard_id() {
    return card_id;
  }
  
  public void setCard_id(String card_id) {
    this.card_id = card_id;
  }
  
  public String getImage() {
    return image;
  }
  
  public void setImage(String image) {
    this.image = image;
  }
  
  public String getHeader() {
    return header;
  }
  public void setHeader(String header) {
    this.header = header;
  }
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }
  public String getProgram_type() {
    return program_type;
  }
  public void setProgram_type(String program_type) {
    this.program_type = program_type;
  }
  public String getStamp_type() {
    return stamp_type;
  }
  public void setStamp_type(String stamp_type) {
    this.stamp_type = stamp_type;
  }
  public String getStamp_number() {
    return stamp_number;
  }
  public void setStamp_number(String stamp_number) {
    this.stamp_number = stamp_number;
  }
  public String getReward_type() {
    return reward_type;
  }
  public void setReward_type(String reward_type) {
    this.reward_type = reward_type;
  }
  public String getReward_number() {
    return reward_number;
  }
  public void setReward_number(String reward_number) {
    this.reward_number = reward_number;
  }
  public String getValid_from() {
    return valid_from;
  }
  public void setValid_from(String valid_from) {
    this.valid_from = valid_from;
  }
  public String getValid_to() {
    return valid_to;
  }
  public void setValid_to(String valid_to) {
    this.valid_to = valid_to;
  }
  public String getDisclaimer() {
    return disclaimer;
  }
  public void setDisclaimer(String disclaimer) {
    this.disclaimer = disclaimer;
  }
  public String getCustomer_card_id() {
    return customer_card_id;
  }
  public void setCustomer_card_id(String customer_card_id) {
    this.customer_card_id = customer_card_id;
  }
  /**
   * An empty stamps string is reported as "0", and any other value passes through unchanged. A
   * null stamps, on an object whose setter never ran, throws NullPointerException here because
   * equals is called on the field itself.
   */
  public String getStamps() {
    return stamps.equals("") ? "0" : stamps;
  }
  public void setStamps(String stamps) {
    this.stamps = stamps;
  }
  
  
  
  
}
