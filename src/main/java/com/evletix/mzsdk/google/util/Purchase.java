/*
 * Parses the purchase JSON in the constructor and throws JSONException unless it holds productId
 * and purchaseToken strings. The raw JSON and signature are kept unchanged, because verification
 * checks the signature against exactly that text.
 */
package com.evletix.mzsdk.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔应用内购买: Play 商店给出的购买数据及其签名
 */
public class Purchase {
	/**
	 * Package-private so that IabHelper and Inventory can read it directly.
	 */
	final String sku;
	private final String token;
	private final String originalJson;
	private final String signature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.sku = json.getString("productId");
		this.token = json.getString("purchaseToken");
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase:" + originalJson;
	}
}
