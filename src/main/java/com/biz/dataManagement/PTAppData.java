package com.biz.dataManagement;

/**
 * The app the admin screens work on: its business id, first module, module count, name, main
 * view type and layout number (the N of com.jaltaTix.Layout<N>).
 */
public class PTAppData {

  private String appId;
  private String firstModuleId;
  private String numberOfModules;
  private String name;
  private String viewType;
  private String appLayout;

  public PTAppData() {
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getFirstModuleId() {
    return firstModuleId;
  }

  public void setFirstModuleId(String firstModuleId) {
    this.firstModuleId = firstModuleId;
  }

  public String getNumberOfModules() {
    return numberOfModules;
  }

  public void setNumberOfModules(String numberOfModules) {
    this.numberOfModules = numberOfModules;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getViewType() {
    return viewType;
  }

  public void setViewType(String viewType) {
    this.viewType = viewType;
  }

  public String getAppLayout() {
    return appLayout;
  }

  public void setAppLayout(String appLayout) {
    this.appLayout = appLayout;
  }

}
