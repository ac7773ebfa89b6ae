/*
 * Owned purchases keyed by sku in insertion order. A second purchase with the same sku replaces
 * the first, and getAllOwnedSkus returns a copy of the keys.
 */
package com.evletix.mzsdk.google.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询到的已拥有商品
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.sku, purchase);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchases.keySet());
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
