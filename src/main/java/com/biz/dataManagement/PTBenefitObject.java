package com.biz.dataManagement;

/**
 * One benefit of the current customer at the business. type is "loyalty" or "personal" for a
 * card (its details are read with BizInfo.get_loyaltys_db(benefitID)); data is the raw JSON text
 * of the card.
 */
public class PTBenefitObject {

  private int benefitID;
  private String type;
  private String date;
  private String data;

  public PTBenefitObject() {
  }

  public int getBenefitID() {
    return benefitID;
  }

  public void setBenefitID(int benefitID) {
    this.benefitID = benefitID;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

}
