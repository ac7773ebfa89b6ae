/*
 * Connects the game SDK to Google Sign-In and Google Play in-app billing through one lazily
 * created shared instance. initSDK must run first: it stores the activity, builds the billing
 * helper and the sign-in client, starts billing setup asynchronously, and starts a background
 * thread that resends any purchase receipt left in SharedPreferences. login and pay each start an
 * activity whose result comes back through onActivityResult, which routes it by request code to
 * the sign-in handler or to the billing helper. After a successful purchase the item is consumed
 * and its receipt is saved, then posted to the pay notify URL with up to five tries; the saved
 * copy is cleared once any non-empty reply arrives.
 */
package com.evletix.mzsdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.PayResult;
import com.evletix.mzsdk.SDKParams;
import com.evletix.mzsdk.gfmone.GFXSDK;
import com.evletix.mzsdk.gfmone.ZmLoginDialog;
import com.evletix.mzsdk.google.util.IabBroadcastReceiver;
import com.evletix.mzsdk.google.util.IabHelper;
import com.evletix.mzsdk.google.util.IabResult;
import com.evletix.mzsdk.google.util.Inventory;
import com.evletix.mzsdk.google.util.Purchase;
import com.evletix.mzsdk.utils.Base64;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GOOGLESDK implements GoogleApiClient.OnConnectionFailedListener, IabBroadcastReceiver.IabBroadcastListener {
    private static final String TAG = GOOGLESDK.class.getSimpleName();


    // (arbitrary) request code for the purchase flow
    final static int RC_REQUEST = 10001;

    /**
     * Request code for the sign-in activity started by login; onActivityResult matches it to route
     * the result to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 1;

    /**
     * Set only in initSDK, from whether a previously signed-in account is cached, and returned
     * from there; later sign-ins and sign-outs here do not update it.
     */
    private boolean loggedIn = false;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Activity given to initSDK, used for SharedPreferences, receiver registration and the logout
     * toast; login and pay use MZSDK's context instead.
     */
    private Activity context;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GOOGLESDK instans;
    /**
     * Set only by login, so before any login the sign-in codes 4 and 5 and the order-sync code 10
     * are only logged.
     */
    private OnEventListener eventListener;


    /**
     * Last parameters given to pay; the purchase callback and its sync thread read them for the
     * receipt post and the PayResult, and removeOldOrder reads the order id from them.
     */
    private PayParams payParams;

    //google play store
    // The helper object
    IabHelper mHelper;
    /**
     * Read from SDKParams in initSDK and passed to the IabHelper constructor.
     */
    private String base64EncodedPublicKey;

    // Provides purchase notification while this app is running
    IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Returns the shared instance; initSDK must still be called on it before any other method,
     * because onStart, pay and login use objects that initSDK creates.
     */
    public static GOOGLESDK getInstance(){
        if(instans == null)
            instans = new GOOGLESDK();
        return instans;
    }

    private void parseSDKParams(SDKParams params) {
        base64EncodedPublicKey = params.getString("base64EncodedPublicKey");
        Log.i(TAG, "parseSDKParams: base64EncodedPublicKey=" + base64EncodedPublicKey);
    }

    /**
     * The return value only reports a cached sign-in; the billing setup outcome arrives later
     * through initCallback as code 1, or code 2 with a message.
     */
    public boolean initSDK(Activity context, SDKParams sdkParams, OnEventListener initCallback) {
        this.context = context;
        parseSDKParams(sdkParams);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        loggedIn = account != null;

        mHelper = new IabHelper(context, base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true, TAG);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.i(TAG, "Starting setup.");
        // Setup runs asynchronously, so initSDK returns before this callback; purchases and
        // inventory queries depend on it having succeeded.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    if (initCallback != null) {
                        initCallback.onEvent(2, result.getMessage());
                    }
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    // mHelper is set to null only by onDestroy, so reaching here means the SDK was
                    // torn down before setup finished, and the caller gets code 2.
                    if (initCallback != null) {
                        initCallback.onEvent(2, "Have we been disposed of in the meantime? If so, quit.");
                    }
                } else {
                    if (initCallback != null) {
                        initCallback.onEvent(1, "");
                    }
                    // Dynamically register for broadcast messages about updated purchases,
                    // after IabHelper is set up and before the first inventory query.
                    Log.i(TAG, "Setup successful.");
                    // The receiver is registered only after setup succeeds; onDestroy unregisters
                    // it only when this field is non-null.
                    mBroadcastReceiver = new IabBroadcastReceiver(GOOGLESDK.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    context.registerReceiver(mBroadcastReceiver, broadcastFilter);

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.i(TAG, "Setup successful. Querying inventory.");
                    try {
                        // This first query finds items that are still owned, such as purchases
                        // never consumed, and the inventory listener consumes one of them.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.i(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            }
        });

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();


        // The client is built here but not connected; onStart connects it and onStop disconnects
        // it, so login needs initSDK to have run.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Resends a receipt that an earlier session saved but could not deliver; the network call
        // runs on its own thread because it blocks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "开始同步上一次未同步的单子...");
                HashMap<String, String> orderMap = getOldOrder();
                if (orderMap != null) {
                    String res = null;
                    int retrytime = 0;
                    // Example: if every post returns empty, retrytime goes 1, 2, 3, 4, 5 after the
                    // five posts with a 2-second sleep after each, the loop ends, and the saved
                    // receipt stays for the next initSDK.
                    while (true) {
                        res = ZmLoginDialog.httpPost(orderMap.get("url"), orderMap.get("param"));
                        Log.i(TAG, "res:" + res);
                        // Any non-empty reply counts as delivered; its content is not checked
                        // here.
                        if (!TextUtils.isEmpty(res)) {
                            //删除上一次订单
                            removeOldOrder();
                            break;
                        } else {
                            Log.i(TAG, "初始化同步 发现网络请求失败 开始重试 retrytime=" + retrytime);
                        }
                        try {
                            Thread.sleep(2 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (++retrytime > 4)
                            break;
                    }
                } else {
                    Log.i(TAG, "未发现有未同步单子");
                }

            }
        }).start();

        return loggedIn;
    }

    public void onStart() {
        Log.i(TAG, "onStart");
        // Needs initSDK to have built mGoogleApiClient first.
        mGoogleApiClient.connect();
    }

    public void onStop() {
        mGoogleApiClient.disconnect();
    }

    /**
     * Returns true for either of this SDK's request codes, even when the billing helper does not
     * handle the result, and false for any other code so the host can dispatch it elsewhere.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        Log.i(TAG, "onActivityResult...requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(signInResult);
            result = true;
        } else if (requestCode == RC_REQUEST) {
            // Pass on the activity result to the helper for handling
            if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.i(TAG, "onActivityResult handled by IABUtil.");
            }
            result = true;
        }
        return result;
    }

    /**
     * Nulling mHelper makes inventory, consume and setup callbacks that arrive later return early.
     */
    public void onDestroy() {
        // very important:
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }

        Log.i(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * Sends code 4 with the JSON from encodeJsonParms on success and code 5 with an empty string
     * otherwise, both to the listener set by login.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.i(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.getStatus() != null) {
            Log.i(TAG, "login status=" + result.getStatus().toString());
        }
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            if (eventListener != null) {
                eventListener.onEvent(4, encodeJsonParms(acct));
            } else {
                Log.e(TAG, "================loginListener is null ===================");
            }
        } else {
            // Signed out, show unauthenticated UI.
            if (eventListener != null) {
                eventListener.onEvent(5, "");
            } else {
                Log.e(TAG, "================loginListener is null ===================");
            }
        }
    }

    /**
     * Builds an "app" section from MZSDK identifiers and an "sdk" section from the account's
     * profile fields, then Base64-encodes the JSON text's bytes in the platform default charset;
     * on JSONException it encodes whatever result holds, which is still the empty string.
     */
    private String encodeLoginResult(GoogleSignInAccount acct) {
        int sdkid = MZSDK.getInstance().getSDKChannel();
        int gameid = MZSDK.getInstance().getAppID();
        String appkey = MZSDK.getInstance().getAppKey();
        String zmuid = MZSDK.getInstance().getPhoneUtils().makeZmUid();
        String result = "";
        try {
            JSONObject params = new JSONObject();
            JSONObject app_param = new JSONObject();
            app_param.put("appid", gameid);
            app_param.put("appkey", appkey);
            app_param.put("sdkid", sdkid);
            app_param.put("zmuid", zmuid);
            params.put("app", app_param);
            JSONObject sdk_param = new JSONObject();
            sdk_param.put("channlesdkver", MZSDK.getInstance().getSDKVersionCode());
            sdk_param.put("uname", acct.getDisplayName());
            sdk_param.put("email", acct.getEmail());
            sdk_param.put("fname", acct.getFamilyName());
            sdk_param.put("gname", acct.getGivenName());
            sdk_param.put("gscope", acct.getGrantedScopes());
            sdk_param.put("uid", acct.getId());
            sdk_param.put("idtoken", acct.getIdToken());
            sdk_param.put("purl", acct.getPhotoUrl());
            sdk_param.put("authcode", acct.getServerAuthCode());
            sdk_param.put("sdktype", "0");
            params.put("sdk", sdk_param);
            result = params.toString();
            Log.i(TAG, "result:" + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Base64.encode(result.getBytes());
    }

    /**
     * Produces text such as
     * {"method":"userLogin","params":{"nickname":name,"account":id,"type":"2"}}; org.json drops a
     * key whose value is null, so an account with no display name yields no nickname key.
     */
    private String encodeJsonParms(GoogleSignInAccount acct) {
        JSONObject postParams = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            postParams.put("method", "userLogin");
            params.put("nickname", acct.getDisplayName());
            params.put("account", acct.getId());
            params.put("type", "2");
            postParams.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postParams.toString();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed:" + connectionResult);
    }

    public static interface OnEventListener {

        /**
         * sdk 回调事件码接口
         *
         * @param eventCode
         *            sdk事件码 1：sdk初始化成功 2：sdk初始化失败 4：登录成功 5：登录失败 10：订单同步完成
         *
         * @param param
         *            事件参数，登录成功时为登录信息的JSON串，订单同步完成时为订单号
         */
        void onEvent(int eventCode, String param);
    }

    /**
     * payParams is stored before launching because the purchase callback reads it; if the launch
     * throws, the error is only logged and MZSDK gets no pay-fail call.
     */
    public void pay(PayParams data) {
        payParams = data;
        Log.i(TAG, "pay...start");
        try {
            mHelper.flagEndAsync();
            // The result comes back through onActivityResult with RC_REQUEST, which forwards it to
            // the helper and then to mPurchaseFinishedListener.
            mHelper.launchPurchaseFlow(MZSDK.getInstance().getContext(), data.getProductId(), RC_REQUEST,
                    mPurchaseFinishedListener, data.getExtension());
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
        Log.i(TAG, "pay...end");
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Consumes at most one owned item per query; any other owned items wait for a later query
        // from a purchase broadcast or the next initSDK.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.i(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.i(TAG, "Query inventory was successful.");
            // Example: with owned SKUs [a, b] and a purchase found for a, only a is consumed and
            // the loop stops.
            List<String> productList = inventory.getAllOwnedSkus();

            if (productList != null && productList.size() > 0) {
                for (String productId : productList) {
                    Purchase purchase = inventory.getPurchase(productId);

                    // consume only the first owned purchase found
                    if (purchase != null) {
                        Log.i(TAG, "We have productId:" + productId + ". Consuming it.");
                        Log.i(TAG, "purchase:" + purchase);
                        Log.i(TAG, "purchase token:" + purchase.getToken());
                        try {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.i(TAG, "Error consuming productId:" + productId + ". Another async operation in progress.");
                        }
                        break;
                    }
                }
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failure reports code 11 to MZSDK.onPayFail; a success consumes the purchase and starts
        // the receipt sync thread.
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Log.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                //平台支付失败
                MZSDK.getInstance().onPayFail(11, "Error purchasing: " + result);
                return;
            }
            Log.i(TAG, "purchase token:" + (purchase == null ? "null" : purchase.getToken()));

            // Without payParams from pay, a successful purchase is neither consumed nor synced
            // here, though a later inventory query can still consume it.
            if (payParams != null) {
                try {
                    Log.i(TAG, "mHelper.consumeAsync");
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    Log.i(TAG, "Error consumeAsync. IabAsyncInProgressException");
                }

                // The receipt post blocks and may retry for about ten seconds, so it runs off the
                // UI thread; only the final result is sent back to the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        String inapp_purchase_data = purchase.getOriginalJson();
                        String inapp_data_signature = purchase.getSignature();
                        JSONObject paramsJson = new JSONObject();
                        try {
                            paramsJson.put("purchase_data", inapp_purchase_data);
                            paramsJson.put("signature", inapp_data_signature);
                            // The receipt holds Google's original purchase JSON and signature plus
                            // the game order id, so the server can match the purchase to the
                            // order.
                            paramsJson.put("zmorderid", payParams.getOrderID());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Saving before posting lets the next initSDK resend the receipt if the
                        // process ends during the retries; only one receipt slot exists, so a
                        // newer purchase replaces an older unsent one.
                        saveOrder(payParams.getPayNotifyUrl(),paramsJson.toString());

                        String res = null;
                        int retrytime = 0;
                        while (true) {
                            // Same retry rule as the initSDK sync: at most five posts, each
                            // failure followed by a 2-second sleep.
                            res = ZmLoginDialog.httpPost(payParams.getPayNotifyUrl(), paramsJson.toString());
                            Log.i(TAG, "res:" + res);
                            if (!TextUtils.isEmpty(res)) {
                                //删除上一次订单
                                removeOldOrder();
                                break;
                            } else {
                                Log.i(TAG, "发现网络请求失败 开始重试 retrytime=" + retrytime);
                            }
                            try {
                                Thread.sleep(2 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (++retrytime > 4)
                                break;
                        }

                        Log.i(TAG, "同步结果 retrytime=" + retrytime + " ret=" + res);
                        final String ret = res;
                        Log.i(TAG, "res:" + ret);
                        // Payment success is reported only when the reply is exactly "success";
                        // other non-empty replies clear the saved receipt but send no pay
                        // callback.
                        MZSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                            public void run() {
                                if ("success".equals(ret)) {
                                    PayResult payResult = new PayResult();
                                    if(payParams!=null) {
                                        payResult.setProductID(payParams.getProductId());
                                        payResult.setProductName(payParams.getProductName());
                                        payResult.setExtension(payParams.getExtension());
                                    }
                                    MZSDK.getInstance().onPaySuccess(payResult);
                                    Log.i(TAG, "Purchase successful.");
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    };

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.i(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.i(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the outcome; granting the item is left to the server sync started in the
        // purchase callback.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.i(TAG, "Consumption successful. Provisioning.");
            } else {
                Log.i(TAG, "Error while consuming: " + result);
            }
            Log.i(TAG, "End consumption flow.");
        }
    };

    /**
     * commit writes synchronously, so the receipt is on disk before the first post starts; a
     * second call overwrites both keys.
     */
    private void saveOrder(String url, String param) {
        SharedPreferences sPreferences = context.getSharedPreferences("googlepay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString("url", url);
        editor.putString("param", param);
        editor.commit();
    }

    /**
     * Reports code 10 with the current payParams order id before clearing both keys; it is called
     * from both sync loops.
     */
    private void removeOldOrder() {
        if (eventListener != null) {
            eventListener.onEvent(10, payParams.getOrderID());
        } else {
            Log.e(TAG, "================eventListener is null ===================");
        }
        SharedPreferences sPreferences = context.getSharedPreferences("googlepay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.remove("url");
        editor.remove("param");
        editor.commit();
    }

    /**
     * Returns null when no URL is stored, which the initSDK thread treats as having nothing to
     * resend; a missing param becomes an empty string.
     */
    private HashMap<String, String> getOldOrder() {
        SharedPreferences sPreferences = context.getSharedPreferences("googlepay", Context.MODE_PRIVATE);
        String url = sPreferences.getString("url", null);
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("url", url);
            map.put("param",sPreferences.getString("param", ""));
            return map;
        } else {
            return null;
        }
    }

    /**
     * Replaces any earlier listener; the result reaches handleSignInResult through
     * onActivityResult with RC_SIGN_IN.
     */
    public void login(OnEventListener eventListener) {
        Log.i(TAG, "login...");
        this.eventListener = eventListener;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        MZSDK.getInstance().getContext().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * On success it resets GFXSDK's login type and notifies MZSDK; on failure it shows a toast on
     * the main thread.
     */
    public void logout() {
        Log.i(TAG, "logout...");
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Log.i(TAG, "logout...onResult:" + status);
                        if (status.isSuccess()) {
                            GFXSDK.getInstance().resetLoginType();
                            // When the host metadata contains ZMSCREORIEN, sign-out is reported as
                            // an account switch rather than a logout.
                            if(MZSDK.getInstance().getMetaData().containsKey("ZMSCREORIEN")) {
                                MZSDK.getInstance().onSwitchAccount("succ");
                            }else {
                                MZSDK.getInstance().onLogout();
                            }
                        } else {
                            MZSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "操作失敗", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });

    }

}
