package com.biz.dataManagement;

/**
 * One line of a customer's history: the date already formatted for display, a status and a short
 * message.
 */
public class CustomerHistory {

  private String created;
  private String status;
  private String description;

  public CustomerHistory() {
  }

  public String getCreated() {
    return created;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

}
