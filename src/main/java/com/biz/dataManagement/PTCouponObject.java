/*
 * Carries one coupon between screens as text fields plus the int item_type, read and written only
 * through its getters and setters. Because it implements Serializable, it can travel inside a
 * Bundle, and the coupon info fragment reads it back with getSerializable("coupon_data") to show
 * its fields. getBarcode has no field of its own and returns redeem_code, so the barcode and the
 * claim code can never differ.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable coupon. Every String field starts as "", so a coupon built with only its recordId
 * (the "error" end marker of a list) still trims safely. item_type is the only number.
 */
public class PTCouponObject implements Serializable {

  private String recordId = "";
  private String bizId = "";
  private String type = "";
  /**
   * Counts and amounts are kept as text, so nothing is parsed when a value is set, and a caller
   * that needs a number must parse it itself.
   */
  private String numberOfClaims = "";
  private String header = "";
  private String couponImageName = "";
  private String shortDescription = "";
  /**
   * The coupon screen shows timeLeft, hours, disclaimer, fulldescription and termsLink under their
   * own labels, in that order, after the header and image.
   */
  private String timeLeft = "";
  private String hours = "";
  private String disclaimer = "";
  private String fulldescription = "";
  private String termsLink = "";
  private String date = "";
  private String iconImageName = "";
  private String categoryName = "";
  /**
   * The coupon screen compares this with "0" and shows its free label for it. Any other value is
   * shown followed by the currency from BizInfo.BizProperty.get_ess_currency(), so "5" becomes "5
   * " plus that currency.
   */
  private String price = "";
  private String vat = "";
  private String item_id = "";
  /**
   * It is 0 until setItem_type is called, because an int cannot start as "" the way the String
   * fields do.
   */
  private int item_type;
  /**
   * Longitude and latitude are text, and this class never checks that they parse as numbers.
   */
  private String longi = "";
  private String lati = "";
  private String sms = "";
  private String phone = "";
  private String email = "";
  /**
   * The code this device claimed the coupon with. It is also the coupon's barcode: getBarcode
   * returns it, and the claimed-coupons table keys on it.
   */
  private String redeem_code = "";
  private String redeemDate = "";

  public PTCouponObject() {
  }

  public String getRecordId() {
    return recordId;
  }

  public void setRecordId(String recordId) {
    this.recordId = recordId;
  }

  public String getBizId() {
    return bizId;
  }

  public void setBizId(String bizId) {
    this.bizId = bizId;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getNumberOfClaims() {
    return numberOfClaims;
  }

  public void setNumberOfClaims(String numberOfClaims) {
    this.numberOfClaims = numberOfClaims;
  }

  public String getHeader() {
    return header;
  }

  public void setHeader(String header) {
    this.header = header;
  }

  public String getCouponImageName() {
    return couponImageName;
  }

  public void setCouponImageName(String couponImageName) {
    this.couponImageName = couponImageName;
  }

  /**
   * The coupon screen passes this value through Info_Fragment.unescape before showing it, while
   * the header is shown as stored.
   */
  public String getShortDescription() {
    return shortDescription;
  }

  public void setShortDescription(String shortDescription) {
    this.shortDescription = shortDescription;
  }

  public String getTimeLeft() {
    return timeLeft;
  }

  public void setTimeLeft(String timeLeft) {
    this.timeLeft = timeLeft;
  }

  public String getHours() {
    return hours;
  }

  public void setHours(String hours) {
    this.hours = hours;
  }

  public String getDisclaimer() {
    return disclaimer;
  }

  public void setDisclaimer(String disclaimer) {
    this.disclaimer = disclaimer;
  }

  public String getFulldescription() {
    return fulldescription;
  }

  public void setFulldescription(String fulldescription) {
    this.fulldescription = fulldescription;
  }

  public String getTermsLink() {
    return termsLink;
  }

  public void setTermsLink(String termsLink) {
    this.termsLink = termsLink;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getIconImageName() {
    return iconImageName;
  }

  public void setIconImageName(String iconImageName) {
    this.iconImageName = iconImageName;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getVat() {
    return vat;
  }

  public void setVat(String vat) {
    this.vat = vat;
  }

  public String getItem_id() {
    return item_id;
  }

  public void setItem_id(String item_id) {
    this.item_id = item_id;
  }

  public int getItem_type() {
    return item_type;
  }

  public void setItem_type(int item_type) {
    this.item_type = item_type;
  }

  public String getLongi() {
    return longi;
  }

  public void setLongi(String longi) {
    this.longi = longi;
  }

  public String getLati() {
    return lati;
  }

  public void setLati(String lati) {
    this.lati = lati;
  }

  public String getSms() {
    return sms;
  }

  public void setSms(String sms) {
    this.sms = sms;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getRedeem_code() {
    return redeem_code;
  }

  /**
   * Setting this also changes what getBarcode returns, since both read the same field.
   */
  public void setRedeem_code(String redeem_code) {
    this.redeem_code = redeem_code;
  }

  public String getRedeemDate() {
    return redeemDate;
  }

  public void setRedeemDate(String redeemDate) {
    this.redeemDate = redeemDate;
  }

  /**
   * There is no setter for the barcode, so setRedeem_code is the only way to change it.
   */
  public String getBarcode() {
    return redeem_code;
  }

}
