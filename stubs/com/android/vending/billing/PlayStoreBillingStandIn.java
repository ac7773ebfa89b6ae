package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service (a host these machines lack). It answers unpaid:
 * no owned purchases, and a purchase flow comes back not bought. Only a test's own call to
 * holdPurchase makes it hold a purchase. It has no signing key: what it hands out carries no valid
 * signature.
 */
public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private String buySku;
    private String buyPayload;

    public PlayStoreBillingStandIn(Context context) {
        this.context = context;
    }

    /** For a test's own call: the store holds a bought, unconsumed purchase of sku for this app. */
    public synchronized void holdPurchase(String sku) throws JSONException {
        owned.put(sku, new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", context.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString()));
    }

    public synchronized boolean holds(String sku) {
        return owned.containsKey(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buySku = sku;
        buyPayload = developerPayload;
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(owned.keySet());
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            data.add(purchase.toString());
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (entry.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(entry.getKey());
                return 0;
            }
        }
        return 8; // item not owned
    }

    /**
     * The purchase screen's answer to the last buy intent, as the data handed back to the
     * activity: response 1 (user canceled) unless the sku is held, then its purchase data with an
     * empty signature.
     */
    public synchronized Intent purchaseScreenResult() throws JSONException {
        JSONObject purchase = owned.get(buySku);
        if (purchase == null) {
            return new Intent().putExtra("RESPONSE_CODE", 1);
        }
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", new JSONObject(purchase.toString()).put("developerPayload", buyPayload).toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }
}
