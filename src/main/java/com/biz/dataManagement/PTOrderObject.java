/*
 * Serializable holder for one order: identifiers and status, amounts, payment references, customer
 * and shipping details, and the ordered products. Amounts are kept as text, and nothing here
 * computes or checks totals. String fields start as "", shipping price starts as "0", and both
 * product lists start null, so a fresh object gives empty text but its lists need null checks.
 * PTCustomerData.getOrders gets these objects from shopManager.getOrderFromJson, and every getter
 * and setter passes values straight through.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PTOrderObject implements Serializable {

  
  /**
   * Every String field below defaults to "", so a getter returns empty text rather than null until
   * its setter runs; a setter can still store null, since none of them checks its input.
   */
  private String orderID = "";
  private String orderServerID = "";
  private String orderLongID = "";
  private String orderDate = "";
  private String orderStatus = "";
  private String orderStatusName = "";
  private String lastStatusDate = "";
  
  /**
   * SubTotal, vat, Total and Currency are plain text; nothing here ties Total to SubTotal plus vat
   * or checks their format.
   */
  private String SubTotal = "";
  private String vat = "";
  private String Total = "";
  private String Currency = "";
  
  
  /**
   * The payment method, token and status fields are opaque strings that this class neither parses
   * nor validates.
   */
  private String paymentMethodType = "";
  private String paymentMethodToken = "";
  private String paymentToken = "";
  private String cvv = "";
  private String paymentMethodLast4Digits = "";
  private String paymentStatus = "";
  
 
  
  
  
  private String CustOrBizId = "";
  private String CustName = "";
  private String CustEmail = "";
  private String CustPhone = "";
  
  
 
  private String ShipName = "";
  private String ShipAddress1 = "";
  private String ShipAddress2 = "";
  private String ShipCity = "";
  private String ShipZip = "";
  private String ShipState = "";
  private String ShipCountry = "";
  private String ShipPhone = "";
  /**
   * SippingPrice alone defaults to "0" rather than "", so an order with no shipping set still
   * reports a numeric-looking price.
   */
  private String SippingPrice = "0";
  private String ShippingTypeID = "";
  private String ShippingTypeName = "";
  private String ShippingTypeDays = "";
  
 
  /**
   * Products can be held three ways: productsAsString as text, products as a list of string maps,
   * and productsObject as PTProductObject items. Nothing keeps them in step, so setting one leaves
   * the other two unchanged.
   */
  private String productsAsString = "";
  /**
   * Unlike the String fields, this list and productsObject start null, so getProducts and
   * getProductsObject on a fresh object return null.
   */
  private ArrayList<HashMap<String, String>> products = null;
  private String additionalDetails = "";
  private String invoiceID = "";
  private String invoiceAditionalData = "";
  private String processorReferenceId = "";
  private String captureCode = "";
  private String reconciliationId = "";
  private String ip = "";

  private ArrayList<PTProductObject> productsObject = null;
 
  
  
  public String getProcessorReferenceId() {
    return processorReferenceId;
  }


  public void setProcessorReferenceId(String processorReferenceId) {
    this.processorReferenceId = processorReferenceId;
  }


  public String getCaptureCode() {
    return captureCode;
  }


  public void setCaptureCode(String captureCode) {
    this.captureCode = captureCode;
  }


  public String getReconciliationId() {
    return reconciliationId;
  }


  public void setReconciliationId(String reconciliationId) {
    this.reconciliationId = reconciliationId;
  }


  public String getInvoiceID() {
    return invoiceID;
  }


  public void setInvoiceID(String invoiceID) {
    this.invoiceID = invoiceID;
  }


  public String getInvoiceAditionalData() {
    return invoiceAditionalData;
  }


  public void setInvoiceAditionalData(String invoiceAditionalData) {
    this.invoiceAditionalData = invoiceAditionalData;
  }


  public String getAdditionalDetails() {
    return additionalDetails;
  }
  
  
  public void setAdditionalDetails(String additionalDetails) {
    this.additionalDetails = additionalDetails;
  }
  public String getCustOrBizId() {
    return CustOrBizId;
  }
  /**
   * The field name differs from the parameter only in case, so the assignment needs no "this". The
   * same pattern holds for SubTotal, Total, Currency and the Cust and Ship fields; giving a
   * parameter the field's exact name would make the line assign the parameter to itself.
   */
  public void setCustOrBizId(String custOrBizId) {
    CustOrBizId = custOrBizId;
  }



  public String getProductsAsString() {
    return productsAsString;
  }



  public void setProductsAsString(String productsAsString) {
    this.productsAsString = productsAsString;
  }



  public String getIp() {
    return ip;
  }



  public void setIp(String ip) {
    this.ip = ip;
  }



  public String getPaymentMethodToken() {
    return paymentMethodToken;
  }

  public void setPaymentMethodToken(String paymentMethodToken) {
    this.paymentMethodToken = paymentMethodToken;
  }

  public String getPaymentToken() {
    return paymentToken;
  }

  public void setPaymentToken(String paymentToken) {
    this.paymentToken = paymentToken;
  }

  public String getCvv() {
    return cvv;
  }

  public void setCvv(String cvv) {
    this.cvv = cvv;
  }

  public String getOrderLongID() {
    return orderLongID;
  }

  public void setOrderLongID(String orderLongID) {
    this.orderLongID = orderLongID;
  }

  /**
   * orderID, orderServerID and orderLongID are three separate identifiers with their own setters;
   * none is derived from another here.
   */
  public String getOrderID() {
    return orderID;
  }

  public void setOrderID(String orderID) {
    this.orderID = orderID;
  }

  public String getOrderServerID() {
    return orderServerID;
  }

  public void setOrderServerID(String orderServerID) {
    this.orderServerID = orderServerID;
  }

  public String getOrderDate() {
    return orderDate;
  }

  public void setOrderDate(String orderDate) {
    this.orderDate = orderDate;
  }

  public String getOrderStatus() {
    return orderStatus;
  }

  public void setOrderStatus(String orderStatus) {
    this.orderStatus = orderStatus;
  }

  public String getOrderStatusName() {
    return orderStatusName;
  }

  public void setOrderStatusName(String orderStatusName) {
    this.orderStatusName = orderStatusName;
  }

  public String getLastStatusDate() {
    return lastStatusDate;
  }

  public void setLastStatusDate(String lastStatusDate) {
    this.lastStatusDate = lastStatusDate;
  }

  public String getSubTotal() {
    return SubTotal;
  }

  public void setSubTotal(String subTotal) {
    SubTotal = subTotal;
  }

  public String getVat() {
    return vat;
  }

  public void setVat(String vat) {
    this.vat = vat;
  }

  public String getTotal() {
    return Total;
  }

  public void setTotal(String total) {
    Total = total;
  }

  public String getCurrency() {
    return Currency;
  }

  public void setCurrency(String currency) {
    Currency = currency;
  }

  public String getPaymentMethodType() {
    return paymentMethodType;
  }

  public void setPaymentMethodType(String paymentMethodType) {
    this.paymentMethodType = paymentMethodType;
  }


  public String getPaymentMethodLast4Digits() {
    return paymentMethodLast4Digits;
  }

  public void setPaymentMethodLast4Digits(String paymentMethodLast4Digits) {
    this.paymentMethodLast4Digits = paymentMethodLast4Digits;
  }

  public String getPaymentStatus() {
    return paymentStatus;
  }

  public void setPaymentStatus(String paymentStatus) {
    this.paymentStatus = paymentStatus;
  }

  public String getCustName() {
    return CustName;
  }

  public void setCustName(String custName) {
    CustName = custName;
  }

  public String getCustEmail() {
    return CustEmail;
  }

  public void setCustEmail(String custEmail) {
    CustEmail = custEmail;
  }

  public String getCustPhone() {
    return CustPhone;
  }

  public void setCustPhone(String custPhone) {
    CustPhone = custPhone;
  }

  public String getShipName() {
    return ShipName;
  }

  public void setShipName(String shipName) {
    ShipName = shipName;
  }

  public String getShipAddress1() {
    return ShipAddress1;
  }

  public void setShipAddress1(String shipAddress1) {
    ShipAddress1 = shipAddress1;
  }

  public String getShipAddress2() {
    return ShipAddress2;
  }

  public void setShipAddress2(String shipAddress2) {
    ShipAddress2 = shipAddress2;
  }

  public String getShipCity() {
    return ShipCity;
  }

  public void setShipCity(String shipCity) {
    ShipCity = shipCity;
  }

  public String getShipZip() {
    return ShipZip;
  }

  public void setShipZip(String shipZip) {
    ShipZip = shipZip;
  }

  public String getShipState() {
    return ShipState;
  }

  public void setShipState(String shipState) {
    ShipState = shipState;
  }

  public String getShipCountry() {
    return ShipCountry;
  }

  public void setShipCountry(String shipCountry) {
    ShipCountry = shipCountry;
  }

  public String getShipPhone() {
    return ShipPhone;
  }

  public void setShipPhone(String shipPhone) {
    ShipPhone = shipPhone;
  }

  public String getSippingPrice() {
    return SippingPrice;
  }

  /**
   * This replaces the "0" default, so passing "" leaves the price as empty text rather than zero.
   */
  public void setSippingPrice(String sippingPrice) {
    SippingPrice = sippingPrice;
  }

  public String getShippingTypeID() {
    return ShippingTypeID;
  }

  public void setShippingTypeID(String shippingTypeID) {
    ShippingTypeID = shippingTypeID;
  }

  public String getShippingTypeName() {
    return ShippingTypeName;
  }

  public void setShippingTypeName(String shippingTypeName) {
    ShippingTypeName = shippingTypeName;
  }

  public String getShippingTypeDays() {
    return ShippingTypeDays;
  }

  public void setShippingTypeDays(String shippingTypeDays) {
    ShippingTypeDays = shippingTypeDays;
  }



  public ArrayList<PTProductObject> getProductsObject() {
    return productsObject;
  }



  /**
   * The caller's list is stored by reference, not copied, so later changes made through that list
   * show up in this order.
   */
  public void setProductsObject(ArrayList<PTProductObject> productsObject) {
    this.productsObject = productsObject;
  }



  public ArrayList<HashMap<String, String>> getProducts() {
    return products;
  }



  /**
   * As with setProductsObject, the caller's list itself is kept, and getProducts hands back that
   * same instance.
   */
  public void setProducts(ArrayList<HashMap<String, String>> products) {
    this.products = products;
  }

}
