/*
 * Wraps the Facebook Android SDK in one shared, lazily created object that handles login, logout
 * and sharing for MZSDK. initSDK must run first: it stores the Activity that login and share use,
 * logs a Base64 SHA digest of each signing certificate, restores any cached token and registers
 * the login callback on callbackManager. A successful login goes through getLoginInfo, which
 * fetches the profile and reports to the OnFBEventListener passed to login. Sharing either posts a
 * link directly or downloads an image first, and results go to MZSDK.onShareResult. The host
 * activity must forward onActivityResult for these callbacks to fire.
 */
package com.evletix.mzsdk.fb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.common.ZmUtils;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.SDKParams;
import com.evletix.mzsdk.ShareParams;
import com.evletix.mzsdk.gfmone.GFXSDK;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FBSDK {

	private static final String TAG = FBSDK.class.getSimpleName();

	/**
	 * Created on the first getInstance call and then reused, so the token, listener, share dialog
	 * and share parameters persist between calls.
	 */
	private static FBSDK instans;
	
	/**
	 * Set only by initSDK; login, share and the ShareDialog all read it, so initSDK has to run
	 * before them.
	 */
	private Activity context;

	private AccessToken accessToken;

	/**
	 * True only when initSDK found a cached, unexpired token; nothing else here updates it after a
	 * later login or logout.
	 */
	private boolean loggedIn = false;

	private PayParams payParams;

	public static FBSDK getInstance() {
		if (instans == null) {
			instans = new FBSDK();
		}

		return instans;
	}

	/**
	 * Returns whether a usable cached token exists. A missing package or SHA algorithm is only
	 * printed, and initialization carries on.
	 */
	public boolean initSDK(final Activity context, SDKParams params) {
		this.context = context;
		
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);

			// Computes one digest per signing certificate; each is logged and passed to
			// FileManager.saveLog on its own thread, off the caller's thread.
			for (Signature signature : info.signatures) {
				
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				final String keyhash = Base64.encodeToString(md.digest(),
						Base64.DEFAULT);
				Log.i("KeyHash:", keyhash);

				new Thread(new Runnable() {
					@Override
					public void run() {
						FileManager.saveLog(context.getPackageName() + "=" + keyhash);						
					}
				}).start();
				
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		FacebookSdk.sdkInitialize(context.getApplicationContext());
		FacebookSdk.setIsDebugEnabled(true);

		// 获取上次登录令牌
		accessToken = AccessToken.getCurrentAccessToken();
		// A token that exists but has expired counts as not logged in.
		loggedIn = accessToken != null && !accessToken.isExpired();
		Log.e(TAG, "initSDK... loggedIn = " + loggedIn);

		// 登录结果回调
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// A result without a token falls back to the SDK's current token; failure
						// code 5 is sent only when that is also missing or expired.
						if (loginResult != null && loginResult.getAccessToken() != null) {

							Log.i(TAG, "uid=" + loginResult.getAccessToken().getUserId());
							
							accessToken = loginResult.getAccessToken();
							getLoginInfo(accessToken);
						} else {
							Log.w(TAG, "loginResult accesstoken is null");
							accessToken = AccessToken.getCurrentAccessToken();
							if(accessToken != null && !accessToken.isExpired()) {
								Log.w(TAG, "get accesstoken");
								getLoginInfo(accessToken);
							} else {
								Log.e(TAG, "AccessToken.getCurrentAccessToken = null");
								
								if (eventListener != null) {
									eventListener.onEvent(5, "");
								}else {
									Log.e(TAG, "=============登陆未设置回调2===============");
								}
							}						
						}
					}

					@Override
					public void onCancel() {
						// Cancel and error send the same code 5 with empty data as a missing token
						// does.
						Log.e(TAG, "login cancel");
						if (eventListener != null) {
							eventListener.onEvent(5, "");
						}else {
							Log.e(TAG, "=============登陆未设置回调2===============");
						}
					}

					@Override
					public void onError(FacebookException exception) {
						exception.printStackTrace();
						Log.e(TAG, "login onError exception=" + exception.getMessage());
						if (eventListener != null) {
							eventListener.onEvent(5, "");
						}else {
							Log.e(TAG, "=============登陆未设置回调2===============");
						}
					}
				});
		Log.i(TAG, "loggedIn=" + loggedIn);
		return loggedIn;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The host activity must call this from its own onActivityResult, since it is where the
		// login and share callbacks on callbackManager are driven. Always returns false.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		
		return false;
	}

	/**
	 * Builds JSON shaped as {app:{appid,appkey,sdkid,zmuid}, sdk:{channlesdkver, uid, token,
	 * lastrefresh, expires, permissions, declinedpermissions, sdktype "1"}}, with times as
	 * millisecond strings, and Base64-encodes its bytes. If any put throws, result is never
	 * assigned and the empty starting value is encoded instead.
	 */
	private String encodeLoginResult(AccessToken acctoken) {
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
			sdk_param.put("uid", acctoken.getUserId());
			sdk_param.put("token", acctoken.getToken());
			sdk_param.put("lastrefresh", acctoken.getLastRefresh().getTime() + "");
			sdk_param.put("expires", acctoken.getExpires().getTime() + "");
			sdk_param.put("permissions", acctoken.getPermissions());
			sdk_param.put("declinedpermissions",
					acctoken.getDeclinedPermissions());
			sdk_param.put("sdktype", "1");

			params.put("sdk", sdk_param);

			result = params.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return com.evletix.mzsdk.utils.Base64.encode(result.getBytes());
	}

	/**
	 * Builds the payload sent with event 4, for example
	 * {"method":"userLogin","params":{"nickname":<Graph name>,"account":<user id>,"type":"3"}}. If
	 * a put throws, params is not attached.
	 */
	private String encodeJsonParms(AccessToken token, String name) {
		JSONObject postParams = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			postParams.put("method", "userLogin");
			params.put("nickname", name);
			params.put("account", token.getUserId());
			params.put("type", "3");

			postParams.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postParams.toString();
	}

	private OnFBEventListener eventListener;
	/**
	 * Created during field initialization, before initSDK registers the login callback on it;
	 * share registers its dialog callback on the same manager.
	 */
	CallbackManager callbackManager = CallbackManager.Factory.create();

	/**
	 * Replaces any earlier listener with this one, which the login callback and getLoginInfo
	 * report to. It then starts the Facebook login, asking only for public_profile.
	 */
	public void login(OnFBEventListener eventListener) {
		Log.i(TAG, "login...");
		this.eventListener = eventListener;
		if (loggedIn) {
			Log.i(TAG, "loggedIn = true");
			LoginManager.getInstance().logInWithReadPermissions(
					context,
					Arrays.asList("public_profile"));
		} else {
			LoginManager.getInstance().logInWithReadPermissions(
					context,
					Arrays.asList("public_profile"));
		}

	}

	/**
	 * Clears the Facebook session and resets GFXSDK's login type. It then calls
	 * MZSDK.onSwitchAccount("succ") when the ZMSCREORIEN meta-data key is present, or onLogout
	 * otherwise.
	 */
	public void logout() {
		Log.i(TAG, "logout...");
		LoginManager.getInstance().logOut();
		GFXSDK.getInstance().resetLoginType();
		if (MZSDK.getInstance().getMetaData().containsKey("ZMSCREORIEN")) {
			MZSDK.getInstance().onSwitchAccount("succ");
		}else {
		MZSDK.getInstance().onLogout();
		}
	}

	
	// 下载图片并生成Bitmap
	private class DownloadImgTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Runs off the main thread; only the first URL is used.
			return getBitmapFromURL(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the main thread, where postFBImg can show the dialog; a null bitmap is
			// handled in postFBImg.
			postFBImg(result);
		}
	}
	
	//download image from http
	private static Bitmap getBitmapFromURL(String src) {
		// Returns null for any status other than 200 or on an IOException. Redirects are followed,
		// and inSampleSize 1 decodes the image at full size. The finally block disconnects any
		// connection that was opened.
		Bitmap bitmap = null;
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(src);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setDoInput(true);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpConn.getInputStream();
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inSampleSize = 1;
				bitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "下载异常 " + e.getMessage());
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return bitmap;
	}
	
	private void postFBImg(Bitmap img) {
		// A null or empty bitmap means the download failed, so a failed share is reported without
		// opening a dialog.
		if (img != null && img.getByteCount() > 0) {
			// 判断是否可以使用原生分享
			if (ShareDialog.canShow(SharePhotoContent.class)) {
				// 原生分享
				SharePhoto sp = new SharePhoto.Builder().setBitmap(img).build();
				SharePhotoContent slp = new SharePhotoContent.Builder().addPhoto(sp).build();
				// The result arrives later through the callback that share registered.
				shareDialog.show(slp);
			} else {
				Log.e(TAG, "不支持分享图片");
				MZSDK.getInstance().onShareResult(false, currShareParams);
			}
			
		} else {
			Log.e("fbshare", "图片下载失败 分享失败");
			MZSDK.getInstance().onShareResult(false, currShareParams);
		}
	}
	
	private void postFBLink(String url) {
		// A null or empty URL is reported at once as a failed share.
		if (TextUtils.isEmpty(url)) {
			Log.e("fbshare", "图片下载失败 分享失败");
			MZSDK.getInstance().onShareResult(false, currShareParams);
		} else {
			// 判断是否可以使用原生分享
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				// 原生分享
				ShareLinkContent slp = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(url)).build();
				shareDialog.show(slp);
				
			} else {
				Log.e(TAG, "不支持分享图片");
				MZSDK.getInstance().onShareResult(false, currShareParams);
			}
			
		}
	}

	/**
	 * 调用facebook分享功能,分享成功、失败回调到MZSDK.getInstance#onShareResult
	 */
	ShareDialog shareDialog = null;
	/**
	 * Read when a share callback fires, not when it was registered, so each result carries the
	 * parameters of the most recent share call.
	 */
	private ShareParams currShareParams = null;
	
	public void share(final ShareParams sp) {
		currShareParams = sp;
		// The dialog and its callback are created on the first share and reused for later ones.
		if (shareDialog == null) {
			shareDialog = new ShareDialog(context);
			// 初始化结果监听器
			shareDialog.registerCallback(callbackManager,
					new FacebookCallback<Sharer.Result>() {

						@Override
						public void onCancel() {
							// 处理取消分享
							MZSDK.getInstance().onShareResult(false, currShareParams);
						}

						@Override
						public void onError(FacebookException exception) {
							// 处理分享异常
							MZSDK.getInstance().onShareResult(false, currShareParams);
						}

						@Override
						public void onSuccess(Sharer.Result result) {
							// 处理分享成功回调
							MZSDK.getInstance().onShareResult(true, currShareParams);
						}
					});
		}
		
		// Posts the toast to the main thread, whichever thread calls share.
		MZSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, ZmUtils.getResById(context, "string", "zm_res_opensharetip"), Toast.LENGTH_LONG).show();
			}
		});
		// With the ZMSCREORIEN key present, the link URL is shared directly; otherwise the image
		// URL is downloaded in the background and shared as a photo.
		if( MZSDK.getInstance().getMetaData().containsKey("ZMSCREORIEN") ){
			postFBLink(sp.getUrl());
		}else {
			new DownloadImgTask().execute(sp.getImgUrl());
		}

		}

	// 获取登陆信息
	private void getLoginInfo(final AccessToken accessToken) {
		// Requests the user's profile. Only name is used, to build the event 4 payload, and a null
		// object reports code 5.
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {

						Log.e(TAG, response.toString());

						if (object != null) {
							Log.i(TAG, "获取facebook登录信息=====》" + object.toString());
							String name = object.optString("name");
							if (eventListener != null) {
								eventListener.onEvent(4,
										encodeJsonParms(accessToken, name));
							}else {
								Log.e(TAG, "=============登陆未设置回调===============");
							}
							

						} else {
							Log.e(TAG, "getLoginInfo error! object == null");
							if (eventListener != null) {
								eventListener.onEvent(5, "");
							}
						}
					}
				});
		// Sets the fields asked of the me request; executeAsync returns at once, and onCompleted
		// delivers the result later.
		Bundle parameters = new Bundle();
		parameters.putString("fields",
				"id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	/**
	 * Receives login outcomes: code 4 with the encodeJsonParms JSON on success, and code 5 with an
	 * empty string on cancel, on error, or when the token or profile is missing.
	 */
	public interface OnFBEventListener {
		/**
		 * 登录事件回调
		 * @param eventcode
		 * @param data
		 */
		void onEvent(int eventcode, String data);
		
	}

}
