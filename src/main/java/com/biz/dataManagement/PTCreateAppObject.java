/*
 * Holds the wizard's input as plain strings that the screens set one at a time, with nothing
 * validated or converted. FacebookManager keeps one shared instance in its static appObject and
 * writes the Facebook id, token and email into it after sign-in. That instance lives as long as
 * the process, so values from an earlier run stay in it until cleanData is called. The response
 * fields sit in the same object, so after cleanData the request and the created app are both gone.
 */
package com.biz.dataManagement;

/**
 * What the create-app wizard collects, step by step, and the new app that create_app answers
 * with. Every field starts as "" and cleanData puts every field back to "", so a new wizard run
 * starts empty.
 */
public class PTCreateAppObject {

  /**
   * The subcategory id and its display name are separate fields that the code never links, so a
   * caller should set them together to keep them matching.
   */
  private String subcategoryId = "";
  private String subcategoryName = "";
  /**
   * These hold a typed address and password, kept apart from facebookEmail, so the object can hold
   * both addresses at the same time.
   */
  private String emailString = "";
  private String passwordString = "";
  private String ownerId = "";
  private String source = "";
  private String regType = "";
  /**
   * FacebookManager.getAcounts sets facebookId, facebookToken and facebookEmail together when a
   * login succeeds. A failed login leaves them as they were.
   */
  private String facebookId = "";
  private String facebookToken = "";
  private String facebookEmail = "";
  private String pageId = "";
  private String websiteUrl = "";
  private String appName = "";

  // The created app, from create_app's responseAppData.
  private String responseBizID = "";
  /**
   * The response values are all text, including the module count, so a caller must parse
   * responseBizModCount before using it as a number.
   */
  private String responseBiz_first_mod = "";
  private String responseBizModuleName = "";
  private String responseBizViewType = "";
  private String responseBizLayout = "";
  private String responseBizModCount = "";

  public PTCreateAppObject() {
  }

  /**
   * Resets all nineteen fields, request and response alike, to "". Any field added to the class
   * must also be added here, or its value will carry from one wizard run into the next.
   */
  public void cleanData() {
    subcategoryId = "";
    subcategoryName = "";
    emailString = "";
    passwordString = "";
    ownerId = "";
    source = "";
    regType = "";
    facebookId = "";
    facebookToken = "";
    facebookEmail = "";
    pageId = "";
    websiteUrl = "";
    appName = "";
    responseBizID = "";
    responseBiz_first_mod = "";
    responseBizModuleName = "";
    responseBizViewType = "";
    responseBizLayout = "";
    responseBizModCount = "";
  }

  public String getSubcategoryId() {
    return subcategoryId;
  }

  public void setSubcategoryId(String subcategoryId) {
    this.subcategoryId = subcategoryId;
  }

  public String getSubcategoryName() {
    return subcategoryName;
  }

  public void setSubcategoryName(String subcategoryName) {
    this.subcategoryName = subcategoryName;
  }

  public String getEmailString() {
    return emailString;
  }

  public void setEmailString(String emailString) {
    this.emailString = emailString;
  }

  public String getPasswordString() {
    return passwordString;
  }

  public void setPasswordString(String passwordString) {
    this.passwordString = passwordString;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public String getRegType() {
    return regType;
  }

  public void setRegType(String regType) {
    this.regType = regType;
  }

  public String getFacebookId() {
    return facebookId;
  }

  public void setFacebookId(String facebookId) {
    this.facebookId = facebookId;
  }

  public String getFacebookToken() {
    return facebookToken;
  }

  public void setFacebookToken(String facebookToken) {
    this.facebookToken = facebookToken;
  }

  public String getFacebookEmail() {
    return facebookEmail;
  }

  public void setFacebookEmail(String facebookEmail) {
    this.facebookEmail = facebookEmail;
  }

  public String getPageId() {
    return pageId;
  }

  public void setPageId(String pageId) {
    this.pageId = pageId;
  }

  public String getWebsiteUrl() {
    return websiteUrl;
  }

  public void setWebsiteUrl(String websiteUrl) {
    this.websiteUrl = websiteUrl;
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public String getResponseBizID() {
    return responseBizID;
  }

  public void setResponseBizID(String responseBizID) {
    this.responseBizID = responseBizID;
  }

  public String getResponseBiz_first_mod() {
    return responseBiz_first_mod;
  }

  public void setResponseBiz_first_mod(String responseBiz_first_mod) {
    this.responseBiz_first_mod = responseBiz_first_mod;
  }

  public String getResponseBizModuleName() {
    return responseBizModuleName;
  }

  public void setResponseBizModuleName(String responseBizModuleName) {
    this.responseBizModuleName = responseBizModuleName;
  }

  public String getResponseBizViewType() {
    return responseBizViewType;
  }

  public void setResponseBizViewType(String responseBizViewType) {
    this.responseBizViewType = responseBizViewType;
  }

  public String getResponseBizLayout() {
    return responseBizLayout;
  }

  public void setResponseBizLayout(String responseBizLayout) {
    this.responseBizLayout = responseBizLayout;
  }

  public String getResponseBizModCount() {
    return responseBizModCount;
  }

  public void setResponseBizModCount(String responseBizModCount) {
    this.responseBizModCount = responseBizModCount;
  }

}
