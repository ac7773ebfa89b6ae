/*
 * Order parameters the game builds for a payment; each field is set once in the constructor and is
 * only read afterwards.
 */
package com.evletix.mzsdk;

/**
 * 游戏下单参数, price 单位为分
 */
public class PayParams {
	private final String productId;
	private final String productName;
	private final String productDesc;
	private final int price;
	private final String orderID;
	private final String payNotifyUrl;
	private final String extension;

	/**
	 * Nothing is checked here, so null strings and zero or negative prices are stored exactly as
	 * given.
	 */
	public PayParams(String productId, String productName, String productDesc, int price, String orderID,
			String payNotifyUrl, String extension) {
		this.productId = productId;
		this.productName = productName;
		this.productDesc = productDesc;
		this.price = price;
		this.orderID = orderID;
		this.payNotifyUrl = payNotifyUrl;
		this.extension = extension;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public int getPrice() {
		return price;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public String getExtension() {
		return extension;
	}
}
