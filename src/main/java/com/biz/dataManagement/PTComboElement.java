package com.biz.dataManagement;

/**
 * One choice of a form spinner: the key sent back and the value shown.
 */
public class PTComboElement {

  private String key;
  private String value;

  public PTComboElement() {
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

}
