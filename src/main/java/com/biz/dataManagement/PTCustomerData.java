/*
 * Holds one customer's profile as raw org.json values and turns each array into lists of model
 * objects when asked. The setters store the JSON as given. getHistory, getRewards, getCoupons,
 * getMeetings, getOrders and getLoyaltyCards build a fresh list on every call, so edits to a
 * returned list never reach the stored JSON. Reward and coupon entries carry their payload as a
 * JSON string under "data", which is parsed a second time. Meetings, orders and groups are handed
 * to calendarManager, shopManager and groupsManager. In each per-element loop a bad entry is
 * printed and skipped, so a result can hold fewer items than its source array.
 */
package com.biz.dataManagement;

import com.models.calendarManager;
import com.models.groupsManager;
import com.models.shopManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

public class PTCustomerData implements Serializable {
  /**
   * details is returned as the same JSONObject that was set, with no parsing, unlike the arrays
   * below.
   */
  private JSONObject details;
  /**
   * Each array stays null until its setter runs, and each getter reads length() outside its try
   * block, so calling a getter first throws NullPointerException to the caller instead of
   * returning an empty list.
   */
  private JSONArray history;
  private JSONArray groups;
  private JSONArray rewards;
  private JSONArray coupons;
  private JSONArray meetings;
  private JSONArray orders;
  private JSONArray loyaltyCards;
  
  public JSONObject getDetails() {
    return details;
  }
  public void setDetails(JSONObject details) {
    this.details = details;
  }
  
  /**
   * Builds one CustomerHistory per entry, copying ch_status and ch_short_mess as they are and
   * reformatting the date in ch_created.
   */
  public ArrayList<CustomerHistory> getHistory() {
    ArrayList<CustomerHistory> data = new ArrayList<CustomerHistory>();
    
    for (int i = 0; i < history.length(); i++) {
      try {
        JSONObject historyData = (JSONObject) history.get(i);
        CustomerHistory custData = new CustomerHistory();
        
        // Keeps only the text before the first space and splits it on hyphens, so "YYYY-MM-DD
        // hh:mm:ss" gives the parts YYYY, MM and DD.
        String tempCreated = historyData.getString("ch_created").split(" ")[0];
        String[] dateParts = tempCreated.split("-");
        String fValue;
        // When userData.country equals "1" the result is month first, MM/DD/YYYY, and any other
        // value gives DD/MM/YYYY; the country is read on every call, so the same history can
        // format differently from one call to the next.
        if (userData.country.equals("1")) {
          fValue = String.format("%s/%s/%s", dateParts[1], dateParts[2], dateParts[0]);
        } else {
          fValue = String.format("%s/%s/%s", dateParts[2], dateParts[1], dateParts[0]);
        }
        
        custData.setCreated(fValue);
        custData.setStatus(historyData.getString("ch_status"));
        custData.setDescription(historyData.getString("ch_short_mess"));
        
        data.add(custData);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return data;
  }
  
  public void setHistory(JSONArray history) {
    this.history = history;
  }
  
  /**
   * The whole array goes to groupsManager.getGroups, with no per-element error handling in this
   * class.
   */
  public ArrayList<CustomerGroup> getGroups() {
    return groupsManager.getGroups(groups);
  }
  public void setGroups(JSONArray groups) {
    this.groups = groups;
  }
  public ArrayList<PTLoyaltyObject> getRewards() {
    ArrayList<PTLoyaltyObject> data = new ArrayList<PTLoyaltyObject>();
    
    for (int i = 0; i < rewards.length(); i++) {
      try {
        JSONObject jsBenefit = (JSONObject) rewards.get(i);
        // Only entries whose benefit_type is "loyalty" or "personal" become cards; any other type
        // reaches default and is left out without a log line.
        switch (jsBenefit.getString("benefit_type")) {
          case "loyalty":
          case "personal":
            // The card fields sit inside a JSON string under "data", so that string is read with
            // getString and then parsed again into its own object.
            JSONObject jsBenefitData = new JSONObject(jsBenefit.getString("data"));
            PTLoyaltyObject oneCard = new PTLoyaltyObject();
            oneCard.setCard_id(jsBenefitData.getString("card_id"));
            oneCard.setImage(jsBenefitData.getString("image"));
            oneCard.setHeader(jsBenefitData.getString("header"));
            oneCard.setDescription(jsBenefitData.getString("description"));
            oneCard.setProgram_type(jsBenefitData.getString("program_type"));
            oneCard.setStamp_type(jsBenefitData.getString("stamp_type"));
            oneCard.setStamp_number(jsBenefitData.getString("stamp_number"));
            oneCard.setReward_type(jsBenefitData.getString("reward_type"));
            oneCard.setReward_number(jsBenefitData.getString("reward_number"));
            oneCard.setValid_from(jsBenefitData.getString("valid_from"));
            oneCard.setValid_to(jsBenefitData.getString("valid_to"));
            oneCard.setDisclaimer(jsBenefitData.getString("disclaimer"));
            oneCard.setCustomer_card_id(jsBenefitData.getString("customer_card_id"));
            oneCard.setStamps(jsBenefitData.getString("stamps"));
            
            // Benefit id, date and type come from the outer entry (recordID, benefit_date,
            // benefit_type) and the rest from the parsed data; every key is required, because
            // getString throws on a missing one and the whole entry is then skipped.
            oneCard.setBenefit_id(jsBenefit.getString("recordID"));
            oneCard.setBenefit_date(jsBenefit.getString("benefit_date"));
            oneCard.setCustomer_card_redeemed(jsBenefitData.getString("customer_card_redeemed"));
            oneCard.setCustomer_card_code(jsBenefitData.getString("customer_card_code"));
            oneCard.setBenefit_type(jsBenefit.getString("benefit_type"));
            data.add(oneCard);
            break;
  
          default:
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return data;
  }
  public void setRewards(JSONArray rewards) {
    this.rewards = rewards;
  }
  /**
   * Unlike getRewards there is no type filter: every entry must carry a "data" string, and all
   * coupon fields, recordID included, come from that inner object rather than the outer entry.
   */
  public ArrayList<PTCouponObject> getCoupons() {
    ArrayList<PTCouponObject> data = new ArrayList<PTCouponObject>();
    
    for (int i = 0; i < coupons.length(); i++) {
      try {
        JSONObject jsBenefit = (JSONObject) coupons.get(i);
        JSONObject jsOneCoupon = new JSONObject(jsBenefit.getString("data"));
        
        PTCouponObject oneCoupone = new PTCouponObject();
        oneCoupone.setRecordId(jsOneCoupon.getString("recordID"));
        oneCoupone.setBizId(jsOneCoupon.getString("bizID"));
        oneCoupone.setType(jsOneCoupon.getString("cuponType"));
        oneCoupone.setNumberOfClaims(jsOneCoupon.getString("cuponClaimed"));
        oneCoupone.setHeader(jsOneCoupon.getString("cuponHeader"));
        oneCoupone.setCouponImageName(jsOneCoupon.getString("cuponImage"));
        oneCoupone.setShortDescription(jsOneCoupon.getString("shortDescription"));
        oneCoupone.setTimeLeft(jsOneCoupon.getString("timeLeft"));
        oneCoupone.setHours(jsOneCoupon.getString("hours"));
        oneCoupone.setDisclaimer(jsOneCoupon.getString("disclaimer"));
        oneCoupone.setFulldescription(jsOneCoupon.getString("full_description"));
        oneCoupone.setTermsLink(jsOneCoupon.getString("terms"));
        oneCoupone.setDate(jsOneCoupon.getString("enddate"));
        oneCoupone.setIconImageName(jsOneCoupon.getString("bizIcon"));
        oneCoupone.setCategoryName(jsOneCoupon.getString("cat_name"));
        oneCoupone.setPrice(jsOneCoupon.getString("price"));
        oneCoupone.setVat(jsOneCoupon.getString("vat"));
        oneCoupone.setItem_id(jsOneCoupon.getString("item_id"));
        // item_type is the only field converted to a number: Integer.parseInt turns "3" into 3,
        // while an empty or non-numeric value throws NumberFormatException and the coupon is
        // skipped.
        oneCoupone.setItem_type(Integer.parseInt(jsOneCoupon.getString("item_type")));
        oneCoupone.setLongi(jsOneCoupon.getString("long"));
        oneCoupone.setLati(jsOneCoupon.getString("lati"));
        oneCoupone.setSms(jsOneCoupon.getString("sms"));
        oneCoupone.setPhone(jsOneCoupon.getString("call"));
        oneCoupone.setEmail(jsOneCoupon.getString("email"));
        oneCoupone.setRedeem_code(jsOneCoupon.getString("redeem_code"));
        oneCoupone.setRedeemDate(jsOneCoupon.getString("cou_redeem_date"));
        
        
        
        data.add(oneCoupone);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return data;
  }
  public void setCoupons(JSONArray coupons) {
    this.coupons = coupons;
  }
  public ArrayList<PTMeetingObject> getMeetings() {
    ArrayList<PTMeetingObject> data = new ArrayList<PTMeetingObject>();
    
    for (int i = 0; i < meetings.length(); i++) {
      try {
        JSONObject jsMeeting = (JSONObject) meetings.get(i);
        // Whatever calendarManager.getEventFromJson returns, null included, is added to the list
        // as it is.
        PTMeetingObject oneMeeting = calendarManager.getEventFromJson(jsMeeting);
        data.add(oneMeeting);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return data;
  }
  public void setMeetings(JSONArray meetings) {
    this.meetings = meetings;
  }
  public ArrayList<PTOrderObject> getOrders() {
    ArrayList<PTOrderObject> data = new ArrayList<PTOrderObject>();
    
    for (int i = 0; i < orders.length(); i++) {
      try {
        JSONObject jsOrder = (JSONObject) orders.get(i);
        // Likewise, the result of shopManager.getOrderFromJson is added unchecked; only an
        // exception causes the order to be skipped.
        PTOrderObject oneOrder = shopManager.getOrderFromJson(jsOrder);
        data.add(oneOrder);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return data;
  }
  public void setOrders(JSONArray orders) {
    this.orders = orders;
  }
  /**
   * These elements are flat card objects with no "data" wrapper. benefit_type is fixed to
   * "loyaltyCard", and benefit_id and benefit_date are never set, so they stay null on cards built
   * here.
   */
  public ArrayList<PTLoyaltyObject> getLoyaltyCards() {
    ArrayList<PTLoyaltyObject> data = new ArrayList<PTLoyaltyObject>();
    
    for (int i = 0; i < loyaltyCards.length(); i++) {
      try {
        JSONObject jsBenefitData = (JSONObject) loyaltyCards.get(i);
        PTLoyaltyObject oneCard = new PTLoyaltyObject();
        oneCard.setCard_id(jsBenefitData.getString("card_id"));
        oneCard.setImage(jsBenefitData.getString("image"));
        oneCard.setHeader(jsBenefitData.getString("header"));
        oneCard.setDescription(jsBenefitData.getString("description"));
        oneCard.setProgram_type(jsBenefitData.getString("program_type"));
        oneCard.setStamp_type(jsBenefitData.getString("stamp_type"));
        oneCard.setStamp_number(jsBenefitData.getString("stamp_number"));
        oneCard.setReward_type(jsBenefitData.getString("reward_type"));
        oneCard.setReward_number(jsBenefitData.getString("reward_number"));
        oneCard.setValid_from(jsBenefitData.getString("valid_from"));
        oneCard.setValid_to(jsBenefitData.getString("valid_to"));
        oneCard.setDisclaimer(jsBenefitData.getString("disclaimer"));
        oneCard.setCustomer_card_id(jsBenefitData.getString("customer_card_id"));
        oneCard.setStamps(jsBenefitData.getString("stamps"));
        oneCard.setCustomer_card_redeemed(jsBenefitData.getString("customer_card_redeemed"));
        oneCard.setCustomer_card_code(jsBenefitData.getString("customer_card_code"));
        oneCard.setBenefit_type("loyaltyCard");
        
        data.add(oneCard);
      } catch (Exception e) {
        e.printStackTrace();
      }      
    }
    return data;
  }
  public void setLoyaltyCards(JSONArray loyaltyCards) {
    this.loyaltyCards = loyaltyCards;
  }
  
  
  

}
