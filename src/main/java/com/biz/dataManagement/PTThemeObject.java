package com.biz.dataManagement;

/**
 * The colours and template of the current business's theme (BizInfo.BizProperty.themeObject).
 * Colours are "#RRGGBB" text: 1 the header, 2 the text, 3 the accent (buttons, icons), 4 the
 * card background, 5 the bars and indicators. theme_name is the folder of the theme's SVGs
 * (templates/<name>/) and theme_name_origin is part of cached file names. Every value starts with
 * the default theme, so none is ever null.
 */
public class PTThemeObject {

  private String biz_theme_color1 = "#2B5F8E";
  private String biz_theme_color2 = "#333333";
  private String biz_theme_color3 = "#F28C28";
  private String biz_theme_color4 = "#FFFFFF";
  private String biz_theme_color5 = "#1F4A70";
  private String biz_theme_name = "default";
  private String biz_theme_name_origin = "default";

  public PTThemeObject() {
  }

  public String getBiz_theme_color1() {
    return biz_theme_color1;
  }

  public void setBiz_theme_color1(String biz_theme_color1) {
    this.biz_theme_color1 = biz_theme_color1;
  }

  public String getBiz_theme_color2() {
    return biz_theme_color2;
  }

  public void setBiz_theme_color2(String biz_theme_color2) {
    this.biz_theme_color2 = biz_theme_color2;
  }

  public String getBiz_theme_color3() {
    return biz_theme_color3;
  }

  public void setBiz_theme_color3(String biz_theme_color3) {
    this.biz_theme_color3 = biz_theme_color3;
  }

  public String getBiz_theme_color4() {
    return biz_theme_color4;
  }

  public void setBiz_theme_color4(String biz_theme_color4) {
    this.biz_theme_color4 = biz_theme_color4;
  }

  public String getBiz_theme_color5() {
    return biz_theme_color5;
  }

  public void setBiz_theme_color5(String biz_theme_color5) {
    this.biz_theme_color5 = biz_theme_color5;
  }

  public String getBiz_theme_name() {
    return biz_theme_name;
  }

  public void setBiz_theme_name(String biz_theme_name) {
    this.biz_theme_name = biz_theme_name;
  }

  public String getBiz_theme_name_origin() {
    return biz_theme_name_origin;
  }

  public void setBiz_theme_name_origin(String biz_theme_name_origin) {
    this.biz_theme_name_origin = biz_theme_name_origin;
  }

}
