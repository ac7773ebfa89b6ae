/*
 * Single entry point between the game and the SDK. The game calls init with its activity and
 * listener, then calls login or logout, which go to the user adapter. It also forwards activity
 * lifecycle events to whatever callback adapter was registered. The on* methods carry each result
 * back: they log the event name and pass it, with its data, to the game's listener. Settings come
 * from SDKParams, loaded in setApplication, and from manifest meta-data, which is read lazily.
 */
package com.evletix.mzsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evletix.mzsdk.gfmone.DeviceUuidFactory;
import com.evletix.mzsdk.gfmone.GFXUser;

/**
 * SDK 核心: 游戏调用的入口, 所有结果经游戏设置的监听器回调给游戏
 */
public class MZSDK {
	private static final String TAG = MZSDK.class.getSimpleName();
	private static final String SDK_VERSION_CODE = "1.0";
	/**
	 * Created lazily by getInstance and never replaced, so anything set during one game start
	 * stays for the whole process.
	 */
	private static MZSDK instance;
	private Application application;
	private Activity context;
	private SDKParams sdkParams;
	private Bundle metaData;
	private MZUserAdapter user;
	private ActivityCallbackAdapter activityCallback;
	private SDKListener listener;

	/**
	 * 游戏接收 SDK 结果的监听器: event 为 onInitSuccess、onLoginSuccess、onPayFail 等回调名
	 */
	public interface SDKListener {
		void onResult(String event, Object... data);
	}

	public static MZSDK getInstance() {
		if (instance == null) {
			instance = new MZSDK();
		}
		return instance;
	}

	public void setApplication(Application application) {
		this.application = application;
		// Params are read from the new application's assets. The cached meta-data is dropped so
		// that getMetaData reads it again for this application.
		sdkParams = new SDKParams(application);
		metaData = null;
	}

	/**
	 * Must run before login or logout, which use the adapter created here; calling it again
	 * replaces both the adapter and the listener.
	 */
	public void init(Activity context, SDKListener listener) {
		this.context = context;
		this.listener = listener;
		user = new GFXUser(context);
	}

	public void login() {
		// An unsupported method is skipped silently, so the game gets no callback at all.
		if (user.isSupportMethod("login")) {
			user.login();
		}
	}

	public void logout() {
		if (user.isSupportMethod("logout")) {
			user.logout();
		}
	}

	public Application getApplication() {
		return application;
	}

	public Activity getContext() {
		return context;
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	public Bundle getMetaData() {
		// Read once and cached; a missing package or absent meta-data leaves an empty Bundle, so
		// callers never get null.
		if (metaData == null) {
			try {
				metaData = application.getPackageManager().getApplicationInfo(application.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "getMetaData: " + e.getMessage());
			}
			if (metaData == null) {
				metaData = new Bundle();
			}
		}
		return metaData;
	}

	public int getAppID() {
		return sdkParams.getInt("AppID");
	}

	public String getAppKey() {
		return sdkParams.getString("AppKey");
	}

	public int getSDKChannel() {
		return sdkParams.getInt("Channel");
	}

	public String getSDKVersionCode() {
		return SDK_VERSION_CODE;
	}

	public DeviceUuidFactory getPhoneUtils() {
		return DeviceUuidFactory.getInstance(application);
	}

	public void runOnMainThread(Runnable runnable) {
		// Runs later even when called on the main thread, because the runnable is queued rather
		// than run inline.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		activityCallback = callback;
	}

	/**
	 * setActivityCallback must come first, since each forward calls the adapter without a null
	 * check.
	 */
	public void onCreate() {
		activityCallback.onCreate();
	}

	public void onStart() {
		activityCallback.onStart();
	}

	public void onStop() {
		activityCallback.onStop();
	}

	public void onDestroy() {
		activityCallback.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		activityCallback.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With no listener the event is only logged. The data array is passed through as is, so
	 * onInitFail(3, "x") arrives as event onInitFail with data [3, x], and onLogout arrives with
	 * an empty array.
	 */
	private void notify(String event, Object... data) {
		Log.i(TAG, event);
		if (listener != null) {
			listener.onResult(event, data);
		}
	}

	public void onInitSuccess(InitResult result) {
		notify("onInitSuccess", result);
	}

	public void onInitFail(int code, String msg) {
		notify("onInitFail", code, msg);
	}

	public void onLoginSuccess(String result) {
		notify("onLoginSuccess", result);
	}

	public void onLoginFail(int code, String msg) {
		notify("onLoginFail", code, msg);
	}

	public void onLogout() {
		notify("onLogout");
	}

	public void onSwitchAccount(String result) {
		notify("onSwitchAccount", result);
	}

	public void onPaySuccess(PayResult result) {
		notify("onPaySuccess", result);
	}

	public void onPayFail(int code, String msg) {
		notify("onPayFail", code, msg);
	}

	public void onShareResult(boolean success, ShareParams params) {
		notify("onShareResult", success, params);
	}
}
