/*
 * Setup binds the Play Store billing service and sets setupDone once isBillingSupported answers
 * OK; launchPurchaseFlow checks only that flag. Each asynchronous operation claims the single
 * asyncOperation slot through flagStartAsync and releases it through flagEndAsync. Inventory
 * refresh and consume run on a new thread, while a purchase holds the slot until
 * handleActivityResult gets the matching request code. disposeWhenFinished unbinds at once when
 * idle, or defers the unbind to the next flagEndAsync.
 */
package com.evletix.mzsdk.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.evletix.mzsdk.utils.Base64;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play 应用内购买 (billing API 3) 客户端: 绑定 Play 商店的计费服务, 查询、购买、消耗商品。
 * 异步操作同一时间只能有一个, 结果在主线程回调。
 */
public class IabHelper {
	/**
	 * Non-negative codes match those the billing service returns, and 3 is also reused here when
	 * binding fails. Negative codes mark failures detected in this helper, and both kinds travel
	 * in the same IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_SETUP_NOT_DONE = -1008;
	/**
	 * Billing API level sent with every service call; setup fails unless the service supports it
	 * for the inapp type.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Application context from the constructor; the service is bound and unbound on this same
	 * context.
	 */
	private final Context context;
	private final String signatureBase64;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLog = false;
	private String debugTag = "IabHelper";
	/**
	 * Set only after a successful isBillingSupported check and cleared by dispose, so a disposed
	 * helper refuses purchases until startSetup succeeds again.
	 */
	private boolean setupDone = false;
	private boolean disposeAfterAsync = false;
	/**
	 * Name of the running async operation, or null when idle; only the synchronized flag methods
	 * and disposeWhenFinished touch it.
	 */
	private String asyncOperation = null;
	private IInAppBillingService service;
	private ServiceConnection serviceConn;
	/**
	 * Request code and listener of the pending purchase. handleActivityResult answers only a
	 * matching code and then clears the listener, so each purchase is reported once.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/**
	 * The public key is stored unchecked; it is used only when a purchase result is verified.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	/**
	 * The listener hears back at once when bindService fails; otherwise it hears back from
	 * onServiceConnected on the main thread once the connection is made.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		serviceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A binder that yields no interface is reported as billing unavailable, and
				// setupDone stays false.
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				try {
					// Only 0 marks setup done. Any other code is passed on unchanged, so a
					// response of 3 gives an IabResult with response 3 for which isFailure is
					// true.
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					setupDone = true;
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// false means no service took the intent, so the listener is told at once that billing is
		// unavailable.
		if (!context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		// The slot is claimed before the thread starts, so a second call throws
		// IabAsyncInProgressException on the caller's thread.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					String continueToken = null;
					// Pages through owned purchases, adding each page to the same Inventory and
					// repeating with the continuation token until it is null or empty.
					do {
						Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
						int response = owned.getInt("RESPONSE_CODE");
						// A non-OK page stops paging; purchases from earlier pages stay in the
						// inventory, which still reaches the listener together with the error
						// result.
						if (response != BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Error refreshing inventory (querying owned items).");
							break;
						}
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists run in parallel: entry i of one belongs
						// with entry i of the other. A purchase whose JSON fails to parse ends the
						// loop as a bad response.
						for (int i = 0; i < data.size(); i++) {
							inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						}
						continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (!TextUtils.isEmpty(continueToken));
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				// The slot is released on the worker thread before the listener is posted, so the
				// listener can start the next operation, such as a consume, right away.
				flagEndAsync();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The purchase token names what is consumed; the service's code is passed
					// through, and 0 gives a success result.
					int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.sku : "Error consuming sku " + purchase.sku);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
				}
				final IabResult finalResult = result;
				flagEndAsync();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) throws IabAsyncInProgressException {
		// This check runs before the slot is claimed, so a helper that is not set up reports
		// IABHELPER_SETUP_NOT_DONE without blocking later operations.
		if (!setupDone) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SETUP_NOT_DONE, "IAB helper is not set up."), null);
			return;
		}
		// From here each failure path calls flagEndAsync before reporting, because otherwise only
		// handleActivityResult would release the slot.
		flagStartAsync("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the purchase screen starts, so that handleActivityResult can match the
			// result it returns.
			this.requestCode = requestCode;
			purchaseListener = listener;
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			// Success leaves the slot claimed; the purchase ends only when the activity forwards
			// its result to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * 处理购买界面的返回结果; 请求码不是本次购买的返回 false
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any report, so a repeated result with the same code returns false instead
		// of notifying a second time.
		purchaseListener = null;
		flagEndAsync();
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as OK, so resultCode and the purchase data then
		// decide the outcome.
		int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// There are three outcomes. RESULT_OK with response 0 goes on to parse and verify.
		// RESULT_OK with any other response, say 7, reports 7 as the failure. Any other
		// resultCode, such as RESULT_CANCELED, counts as the user cancelling whatever the response
		// code.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || signature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(purchaseData, signature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// A failed check still hands over the parsed purchase, so the listener can see which
			// sku was rejected.
			if (!verifyPurchase(signatureBase64, purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.sku), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		return true;
	}

	/**
	 * 用应用的公钥 (base64 X.509) 校验购买数据的 SHA1withRSA 签名, 缺任何一项即不通过
	 */
	private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		// A null from either decode fails verification before any key is built.
		byte[] keyBytes = Base64.decode(base64PublicKey);
		byte[] signatureBytes = Base64.decode(signature);
		if (keyBytes == null || signatureBytes == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			sig.update(signedData.getBytes());
			return sig.verify(signatureBytes);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Synchronized, so the check and the set are atomic between the caller's thread and the worker
	 * threads.
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (asyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		logDebug("Starting async operation: " + operation);
	}

	/**
	 * Also runs a dispose that disposeWhenFinished deferred, so the unbind happens as soon as the
	 * running operation ends.
	 */
	public synchronized void flagEndAsync() {
		asyncOperation = null;
		if (disposeAfterAsync) {
			dispose();
		}
	}

	public synchronized void disposeWhenFinished() {
		if (asyncOperation != null) {
			disposeAfterAsync = true;
		} else {
			dispose();
		}
	}

	/**
	 * Resets every connection field, after which purchases need startSetup again; it is reached
	 * only from synchronized methods.
	 */
	private void dispose() {
		if (serviceConn != null) {
			context.unbindService(serviceConn);
			serviceConn = null;
		}
		service = null;
		setupDone = false;
		disposeAfterAsync = false;
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d(debugTag, msg);
		}
	}
}
