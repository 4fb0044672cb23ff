package com.biz.dataManagement;

/**
 * One Facebook page the signed-in user manages, as offered for importing into a new app.
 */
public class FacebookPageData {

  private String pageId;
  private String pageName;
  private String category;

  public FacebookPageData() {
  }

  public String getPageId() {
    return pageId;
  }

  public void setPageId(String pageId) {
    this.pageId = pageId;
  }

  public String getPageName() {
    return pageName;
  }

  public void setPageName(String pageName) {
    this.pageName = pageName;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

}
