package com.biz.dataManagement;

/**
 * One module of the current business (a tbl_biz_module row): its module id, its name and its
 * picture, and when read from the back end's list the view type of its first screen. A picture
 * name containing "mod" is drawn from the theme's SVGs, any other is a PNG under modimg/.
 */
public class PTBizModData {

  private String biz_mod_id;
  private String biz_mod_name;
  private String biz_mod_pic;
  private String ms_view_type;

  public PTBizModData() {
  }

  public String getBiz_mod_id() {
    return biz_mod_id;
  }

  public void setBiz_mod_id(String biz_mod_id) {
    this.biz_mod_id = biz_mod_id;
  }

  public String getBiz_mod_name() {
    return biz_mod_name;
  }

  public void setBiz_mod_name(String biz_mod_name) {
    this.biz_mod_name = biz_mod_name;
  }

  public String getBiz_mod_pic() {
    return biz_mod_pic;
  }

  public void setBiz_mod_pic(String biz_mod_pic) {
    this.biz_mod_pic = biz_mod_pic;
  }

  public String getMs_view_type() {
    return ms_view_type;
  }

  public void setMs_view_type(String ms_view_type) {
    this.ms_view_type = ms_view_type;
  }

}
