/*
 * Holds one purchase as strings that the caller sets one by one; nothing is checked, parsed or
 * converted. productDesc, callbackUrl, quantity, virtualQuantity and rate have setters but no
 * getters here, so toString is the only place that reads them.
 */
package com.obreno.platform.pojo;

/**
 * One purchase as the game asks for it.
 */
public class PayParams {
	/**
	 * Kept as text exactly as the caller gives it, so its format is whatever the game sends.
	 */
	private String amount;
	private String productId;
	private String productName;
	private String productDesc;
	/**
	 * Passed along unchanged; nothing here interprets it.
	 */
	private String extra;
	private String callbackUrl;
	private String serverId;
	private String currency;
	private String quantity;
	private String virtualQuantity;
	private String rate;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setVirtualQuantity(String virtualQuantity) {
		this.virtualQuantity = virtualQuantity;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	/**
	 * Prints all eleven fields; a field that was never set prints as "null".
	 */
	@Override
	public String toString() {
		return "PayParams{amount=" + amount + ", productId=" + productId + ", productName=" + productName
				+ ", productDesc=" + productDesc + ", extra=" + extra + ", callbackUrl=" + callbackUrl
				+ ", serverId=" + serverId + ", currency=" + currency + ", quantity=" + quantity
				+ ", virtualQuantity=" + virtualQuantity + ", rate=" + rate + "}";
	}
}
