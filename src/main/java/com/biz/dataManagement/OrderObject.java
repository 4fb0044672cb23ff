package com.biz.dataManagement;

/**
 * The order being checked out. OrdertData (spelled so by its callers) is static: the shop code
 * puts the current order there, and the customer code copies its buyer and shipping details into
 * the customer record. Until an order is set, every value reads as "".
 */
public class OrderObject {

  public static class OrdertData {

    private static PTOrderObject order = new PTOrderObject();

    public static PTOrderObject getOrder() {
      return order;
    }

    public static void setOrder(PTOrderObject currentOrder) {
      order = currentOrder;
    }

    public static String CustName() {
      return order.getCustName();
    }

    public static String CustEmail() {
      return order.getCustEmail();
    }

    public static String CustPhone() {
      return order.getCustPhone();
    }

    public static String ShipName() {
      return order.getShipName();
    }

    public static String ShipAddress1() {
      return order.getShipAddress1();
    }

    public static String ShipAddress2() {
      return order.getShipAddress2();
    }

    public static String ShipCity() {
      return order.getShipCity();
    }

    public static String ShipZip() {
      return order.getShipZip();
    }

    public static String ShipState() {
      return order.getShipState();
    }

    public static String ShipCountry() {
      return order.getShipCountry();
    }

    public static String ShipPhone() {
      return order.getShipPhone();
    }
  }

}
