/*
 * Payment result filled through setters and handed to the game by MZSDK.onPaySuccess. Fields that
 * were never set print as null in toString, which is the text the game sees.
 */
package com.evletix.mzsdk;

/**
 * 支付结果
 */
public class PayResult {
	private String productID;
	private String productName;
	private String extension;

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	@Override
	public String toString() {
		return "PayResult{productID=" + productID + ", productName=" + productName + ", extension=" + extension + "}";
	}
}
