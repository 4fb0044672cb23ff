/*
 * Holds one product or cart line item as plain strings, each written and read through a matching
 * setter and getter with no checks or conversion. Numeric values such as quantity, price, discount
 * and total stay as text, so any arithmetic has to parse them first. No method depends on another
 * and no call order is needed. A field that was never set reads back as null.
 */
package com.biz.dataManagement;

public class PTProductObject {
	private String productName;
	/**
	 * Kept as text, for example "2", and never parsed here, so a value like "two" is stored
	 * without complaint.
	 */
	private String quantity;
	private String item_id;
	private String recordId;
	private String item_type;
	private String redeemCode;
	private String bizId;
	private String cart_id;
	/**
	 * A String rather than a boolean, so how "yes" or "true" is written and tested is left
	 * entirely to callers.
	 */
	private String needsShipment;
	private String productImageUrl;
	

	
	private String productSKU;
	private String variationValues;
	private String discount;
	/**
	 * Stored on its own and never derived from price, quantity or discount, so it only matches
	 * them if the caller sets all of them consistently.
	 */
	private String totalPrice;
	/**
	 * Two fields share one declaration; note the lowercase "d" in fulldescription, which carries
	 * through to getFulldescription and setFulldescription.
	 */
	private String fulldescription,shortDescription;
	private String price;
	
	private String date;
	private String timeLeft;
	private String hours;
	private String disclaimer;
	private String termsLink;
	private String redeemDate;



	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	/**
	 * Returns whatever was last stored and computes nothing, so it is null until setTotalPrice is
	 * called.
	 */
	public String getTotalPrice() {

	return totalPrice;
}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getRedeemCode() {
		return redeemCode;
	}

	public void setRedeemCode(String redeemCode) {
		this.redeemCode = redeemCode;
	}

	public String getItem_type() {
		return item_type;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}


	public String getProductSKU() {
		return productSKU;
	}

	public void setProductSKU(String productSKU) {
		this.productSKU = productSKU;
	}

	public String getVariationValues() {
		return variationValues;
	}

	public void setVariationValues(String variationValues) {
		this.variationValues = variationValues;
	}


	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public String getProductImageUrl() {
		return productImageUrl;
	}

	public void setProductImageUrl(String productImageUrl) {
		this.productImageUrl = productImageUrl;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getNeedsShipment() {
		return needsShipment;
	}

	public void setNeedsShipment(String needsShipment) {
		this.needsShipment = needsShipment;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getFulldescription() {
		return fulldescription;
	}
	public void setFulldescription(String fulldescription) {
		this.fulldescription = fulldescription;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(String timeLeft) {
		this.timeLeft = timeLeft;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	public String getTermsLink() {        return termsLink;    }

	public void setTermsLink(String termsLink) {
		this.termsLink = termsLink;
	}

	public String getRedeemDate() {
		return redeemDate;
	}

	public void setRedeemDate(String redeemDate) {
		this.redeemDate = redeemDate;
	}
}
