package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable customer group, as listed by getGroupsList. A new empty group stands for "add
 * group" mode; connected tells whether the shown customer belongs to the group.
 */
public class CustomerGroup implements Serializable {

  private String id;
  private String name;
  private String description;
  private boolean connected;

  public CustomerGroup() {
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isConnected() {
    return connected;
  }

  public void setConnected(boolean connected) {
    this.connected = connected;
  }

}
