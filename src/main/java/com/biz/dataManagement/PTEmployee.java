/*
 * Plain holder for an employee's id, picture value, display name and selected flag, with no checks
 * on any of them.
 */
package com.biz.dataManagement;

public class PTEmployee {

  private String  employeeId;
  private String  employeePic;
  private String  name;
  /**
   * selected starts false and changes only through setSelected.
   */
  private boolean selected;

  public PTEmployee(){
    
  }
  public String getName() {
    return name;
  }

  public void setName(String theName) {
    this.name = theName;
  }


  public String getEmployeeId() {
    return employeeId;
  }

  public void setEmployeeId(String employeeId) {
    this.employeeId = employeeId;
  }

  public String getEmployeePic() {
    return employeePic;
  }

  public void setEmployeePic(String employeePic) {
    this.employeePic = employeePic;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

}
