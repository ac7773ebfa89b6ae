/*
 * Handles sign-in, payment hand-off, AppsFlyer event reporting and an age check for the game, all
 * through one shared singleton. initSDK must run first because it stores the activity and the pay
 * method, and it picks a remembered provider (Facebook before Google). It also installs lifecycle
 * hooks that pass activity results on to both provider SDKs. login() then goes to that provider or
 * to the login dialog. A provider's success payload is posted to the server for a uid, reported to
 * MZSDK as a Base64 JSON blob, and followed by the server age check, which may ask for a birthday
 * or close the game.
 */
package com.evletix.mzsdk.gfmone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.evletix.mzsdk.ActivityCallbackAdapter;
import com.evletix.mzsdk.InitResult;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.SDKParams;
import com.evletix.mzsdk.fb.FBSDK;
import com.evletix.mzsdk.google.GOOGLESDK;
import com.evletix.mzsdk.google.util.PemissionHelper;
import com.evletix.mzsdk.utils.Base64;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GFXSDK {
	/**
	 * Activity stored by initSDK and used later for toasts, dialogs, the fragment manager and the
	 * forced exit, so every other public method expects initSDK to have run.
	 */
	private Activity context;
	private String appid;
	/**
	 * Compared as a string in pay(): only "0" starts a purchase through Google; a value other than
	 * "0" or "1", including null, shows the unsupported-method toast.
	 */
	private String payMethod;//支付方式,1:mg支付　0:iap支付
	/**
	 * The provider login() sends to and logout() signs out of; any value other than 0 or 1 makes
	 * login() open the dialog and logout() reset and notify MZSDK directly.
	 */
	private int mLoginType = -1;//登陆方式,-1,游客,0:google, 1:Facebook
	/**
	 * Set only by googleLogin and fbLogin and never cleared, so it keeps naming the last provider
	 * started; onActivityResult uses it to pick which SDK sees a result first.
	 */
	private int mCurrLoginingType = -1;// -1游客登陆,0 google ,1 Facebook
	private static DatePickerDialog mDatePickerDialog;
	private static GFXSDK instans;
	private static final String TAG = GFXSDK.class.getSimpleName();
    private String mgUid;
    private boolean ispaying = false;
    /**
     * Static and kept from the latest pay() call so the Google purchase callback in googleLogin
     * can read price and order id; null until pay() has run.
     */
    private static PayParams payParams = null;
	/**
	 * Lazy creation with no locking, so the first call is expected on a single thread such as the
	 * main thread.
	 */
	public static GFXSDK getInstance() {
		if (instans == null) {
			instans = new GFXSDK();
		}
		return instans;
	}
	private void parseSDKParams(SDKParams params){
		appid = params.getString("MG_APPID");
		payMethod = params.getString("payMethod");
		Log.i(TAG, "parseSDKParams: appid="+appid +",paymethod = "+payMethod);
	}
	public void initSDK(final Activity context, SDKParams sdkParams){
		this.context = context;
			parseSDKParams(sdkParams);
			// Cleared before the providers are probed so a record from an earlier init cannot
			// survive when neither SDK reports one now.
			mLoginType = -1;
			PemissionHelper mPemissionHelper = new PemissionHelper(context);
			
			//初始化FB或google,如果有曾登陆记录,则返回登陆方式
			boolean fbInit = FBSDK.getInstance().initSDK(context, sdkParams); 
			// Only Google's init reports back through the listener: code 1 becomes onInitSuccess
			// with InitResult(false), any other code is passed through to onInitFail.
			boolean isG = GOOGLESDK.getInstance().initSDK(context, sdkParams, new GOOGLESDK.OnEventListener() {
				@Override
				public void onEvent(int code, String msg) {
					if(code == 1){
						MZSDK.getInstance().onInitSuccess(new InitResult(false));
					}else{
						MZSDK.getInstance().onInitFail(code, msg);
					}
				}
				});
			// Facebook is checked first, so when both SDKs report a previous login the remembered
			// type is 1.
			if(fbInit){
				mLoginType = 1;
			}else if(isG){
				mLoginType = 0;
			}
            Log.i(TAG, "init mLoginType=" + mLoginType);
		// Hooks run on the host activity's lifecycle: permissions are requested on create, and
		// start, stop and destroy are forwarded to the Google SDK.
		MZSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
			@Override
            public void onCreate() {
                super.onCreate();
                if(mPemissionHelper != null){
                    mPemissionHelper.applyPemissions();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                GOOGLESDK.getInstance().onStart();
            }

            @Override
            public void onStop() {
                super.onStop();
                GOOGLESDK.getInstance().onStop();
            }
            @Override
            public void onDestroy() {
                super.onDestroy();
                GOOGLESDK.getInstance().onDestroy();
            }
            @Override
            public void onActivityResult(int requestCode,
                                         int resultCode, Intent data) {
                Log.i(TAG, "onActivityResult...type="+ mLoginType +" ispaying="+ispaying+" requestCode:"+requestCode+",resultCode:"+resultCode+"mCurrLoginingType:"+mCurrLoginingType);
                // A return from the permission request runs applyPemissions again, so the helper
                // can re-check or ask for what is still missing.
                if(requestCode == PemissionHelper.REQUEST_CODE_PERMISSION){
                	//授权成功
                	if(mPemissionHelper != null){
    	                mPemissionHelper.applyPemissions(); 
                	}
                }else{
                	// The provider in the middle of a sign-in gets the result first; when Google
                	// reports it did not handle it, the adapter's default handling runs instead.
                	if (mCurrLoginingType == 0) {
	                	boolean onAuthResult = GOOGLESDK.getInstance().onActivityResult(requestCode, resultCode, data);
	                	if(onAuthResult){
	                		Log.i(TAG, "GOOGLE DURING...");
	                	}else{
	                		super.onActivityResult(requestCode, resultCode, data);
	            		}
		            	
		            } else if (mCurrLoginingType == 1) {
		            	FBSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		            	super.onActivityResult(requestCode, resultCode, data);
		            }
		            // Together with the next line this gives each SDK every non-permission result
		            // exactly once: with type 0 Facebook gets it only below, with type 1 Google
		            // only here, and with -1 both get it here.
		            if (mCurrLoginingType != 0) GOOGLESDK.getInstance().onActivityResult(requestCode, resultCode, data);
		            if (mCurrLoginingType != 1) FBSDK.getInstance().onActivityResult(requestCode, resultCode, data);
                }
            }
		});
	}
	public void pay(PayParams data) {
		// Stored before dispatch because the Google purchase callback reads it later through the
		// static field.
		payParams = data;
		//支付方式标识,１为mg支付,0为iap支付
		Log.i(TAG, "pay...start");
		Log.i(TAG, "mCurrLoginingType = "+mCurrLoginingType);
		if("0".equals(payMethod)){
			Log.i(TAG, "当前支付方式------------》iap支付");
			googlepay();
		}else if("1".equals(payMethod)){
			Log.i(TAG, "当前支付方式------------》mg支付");
		}else{
			Log.e(TAG, "不支持的支付方式");
			Toast.makeText(context, "Unsupport pay method,check your configuration.", Toast.LENGTH_SHORT).show();
		}
		Log.i(TAG, "pay...end");
	}
	public void login() {
		Log.i(TAG, "login... mLoginType="+mLoginType);
        // Dispatches on the remembered provider; -1 (guest or after a failure) falls through to
        // the login dialog.
        switch (mLoginType){
            case 0 :
                googleLogin();break;
            case 1 :
                fbLogin();break;
            default://未有登陆记录
                showZmLoginDialog();
        }
    }
	private void googleLogin() {
		// Marked before login starts so the Google sign-in activity result is sent to GOOGLESDK
		// first.
		mCurrLoginingType = 0; 
		GOOGLESDK.getInstance().login(new GOOGLESDK.OnEventListener() {
			@Override
			public void onEvent(int code, String msg) {
				// The Google listener carries two kinds of event: code 10 is a completed purchase
				// whose msg is used as the order id, and every other code is a login result.
				if(code == 10){
					afTrackPurchaseEvent(msg);
				}else{
					handlLoginResult(0, code, msg);
				}
			}
        });
    }
	private void fbLogin(){
		mCurrLoginingType = 1;
		FBSDK.getInstance().login(new FBSDK.OnFBEventListener() {
			
			@Override
			public void onEvent(int code, String msg) {
				handlLoginResult(1, code, msg);	
			}
		});
	}
	
	/**
	 * Code 4 is the only success: the provider is remembered and msg is sent to the server. On
	 * failure the provider is forgotten, and when metadata has ZMSCREORIEN, login() runs again
	 * and, with type -1, opens the dialog; otherwise the failure is reported.
	 */
	private void handlLoginResult(int logintype, int code, String msg){
		if(code == 4){
			mLoginType = logintype;
			postLoginResult(msg);
        }else{
        	mLoginType = -1;
        	if(MZSDK.getInstance().getMetaData().containsKey("ZMSCREORIEN")){
        		login(); 
        	}else{
        		MZSDK.getInstance().onLoginFail(-1, "login fail");
        	}
        }
	}
	/**
	 * Posts a getUserAge request for mgUid on a worker thread, then reads result.code on the main
	 * thread: "1" forces exit, "0" does nothing, "-2" asks for a birthday. An empty reply or other
	 * code is only logged, and a reply without a result object ends in the generic catch.
	 */
	private void checkAdult(){
		final JSONObject mParams = new JSONObject();
		try {
			mParams.put("method", "getUserAge");
			JSONObject values = new JSONObject();
			values.put("uid", mgUid);
			values.put("appid", MZSDK.getInstance().getAppID() + "");
			mParams.put("params", values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			private String result;
			@Override
			public void run() {
				result = ZmLoginDialog.httpPost("https://login.example/vnOfficialWeb/do", mParams.toString());
				Log.i(TAG, "adult result ="+result);
				MZSDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (!TextUtils.isEmpty(result)) {
								JSONObject res = new JSONObject(result);
								String code = res.optJSONObject("result").optString("code", "");
								if ("1".equals(code)) {//未满18
									forceExitGame();//退出游戏
								} else if ("0".equals(code)) {
									Log.i(TAG, "已经成年不需要实名认证！");
								} else if ("-2".equals(code)) {//需要设置生日
									Log.e(TAG, "请求失败");
									showDataPickerDialog();
								} else {
									Log.e(TAG, "请求失败");
								}
							}else{
								Log.e(TAG, "请求失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			}).start();
	}
	/**
	 * Sends the provider payload msg unchanged as the request body; the reply is parsed on the
	 * main thread, and result.code "0" means the server accepted the login.
	 */
	private void postLoginResult(final String msg){
		new Thread(new Runnable() {
			private String result;
			@Override
			public void run() {
				//服务器获取mguid
				result = ZmLoginDialog.httpPost("https://login.example/vnOfficialWeb/do", msg);
				Log.i(TAG, "RESULT="+result);
				MZSDK.getInstance().runOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							if (result != null) {
								JSONObject res = new JSONObject(result);
								JSONObject resultJson = res.getJSONObject("result");
								String code = resultJson.optString("code", "");
								String uid = resultJson.optString("uid", "");
								String isNew = resultJson.optString("isnew", "");//新用户标识(1是新用户)
								// Assigned before the code is checked, so a rejected reply also
								// overwrites mgUid, with "" when uid is absent; checkAdult below
								// reads this value.
								mgUid = uid;
								if("0".equals(code)){
									if("1".equals(isNew)){
										//新用户统计
										Log.i(TAG, "第三方新用户登录--------------》");
										Map<String, Object> eventValue = new HashMap<String, Object>();
										// A new user (isnew "1") is reported as a registration,
										// named Google when the remembered type is 0 and Facebook
										// otherwise.
										eventValue.put("af_registration_method", mLoginType == 0 ? "Google" : "Facebook");
										AppsFlyerLib.getInstance().trackEvent(getContext(), "af_complete_registration", eventValue);
									}else{
										Log.i(TAG, "第三方老用户登录--------------》");
									}
									// Success is reported before the age check starts, so the game
									// may already be running when the exit dialog or birthday
									// picker appears.
									MZSDK.getInstance().onLoginSuccess(encodeLoginResult(uid));
									//实名校验
									checkAdult();
								} else {
									if(MZSDK.getInstance().getMetaData().containsKey("ZMSCREORIEN")){
										login(); 
						        	}else{
						        		MZSDK.getInstance().onLoginFail(-1, "login fail");
						        	}
									
								}
							} else {
								// A null reply or unparsable JSON goes through handlLoginResult
								// with failure code -1, reaching the same retry-or-fail path;
								// other exceptions are only printed.
								handlLoginResult(mLoginType, -1, result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handlLoginResult(mLoginType, -1, result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
			}
		}).start();
	}
	private void showZmLoginDialog(){
		ZmLoginDialog ld = new ZmLoginDialog();
        // Not cancelable, so the user must sign in through the dialog or pick a provider.
        ld.setCancelable(false);
		ld.setLoginCallback(new ZmLoginDialog.LoginCallback() {
			@Override
			public void loginSucc(String id) {//成功返回
				Log.i(TAG, "logsucc id="+id);
                // The dialog's own success follows the same path as a server-confirmed provider
                // login: store the uid, report success, then run the age check.
                mgUid = id;
				MZSDK.getInstance().onLoginSuccess(encodeLoginResult(id));
				checkAdult();
			}
			
			@Override
			public void loginFail(String code,String msg) {
				Log.e(TAG, "code="+code+" msg="+msg);
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
			@Override
			public void loginType(int iCode) {
				// Starts the chosen provider's login and then always closes the dialog, even when
				// iCode matches neither constant.
				if (TYPE_FACEBOOK == iCode) {
					fbLogin();
				}else if (TYPE_GOOGLE == iCode) {
					googleLogin();
				}
				if(ld != null){
					ld.dismiss();
				}
			}
		});
            ld.show(context.getFragmentManager(), "logindialog");
	}
	/**
	 * 对登录结果标准化
	 * @param uid
	 * @return
	 */
	private String encodeLoginResult(String uid) {
		// Stays "" if building the JSON throws, in which case the Base64 of an empty byte array is
		// returned.
		String result="";
		int sdkid = MZSDK.getInstance().getSDKChannel();
		int gameid = MZSDK.getInstance().getAppID();
		String appkey = MZSDK.getInstance().getAppKey();
		String zmuid = MZSDK.getInstance().getPhoneUtils().makeZmUid();
		try {
			JSONObject params = new JSONObject();
			JSONObject app_param = new JSONObject();
			app_param.put("appid", gameid);
			app_param.put("appkey", appkey);
			app_param.put("sdkid", sdkid);
			app_param.put("zmuid", zmuid);
			// The encoded payload has the form
			// {"app":{appid,appkey,sdkid,zmuid},"sdk":{channlesdkver,uid}} before Base64 encoding.
			params.put("app", app_param);
			
			JSONObject sdk_param = new JSONObject();
			sdk_param.put("channlesdkver", MZSDK.getInstance().getSDKVersionCode());
			sdk_param.put("uid", uid);
			params.put("sdk", sdk_param);
			result = params.toString();
			Log.i(TAG, "result:"+result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return Base64.encode(result.getBytes());
	}
	private Context getContext(){
		return context;
	}
	
	public void logout() {
		Log.i(TAG, "logout...logintype="+mLoginType);
		// Provider logins are only signed out of their SDK here and mLoginType is kept; only the
		// default branch resets it and notifies MZSDK, as an account switch when metadata has
		// ZMSCREORIEN or as a logout otherwise.
		switch (mLoginType) {
		case 1://Facebook账号登录
			FBSDK.getInstance().logout();
			break;
		case 0://Google账号登录
			GOOGLESDK.getInstance().logout();
			break;
		default:
			resetLoginType();
            if(MZSDK.getInstance().getMetaData().containsKey("ZMSCREORIEN")){
                MZSDK.getInstance().onSwitchAccount("succ");
            }else{
                MZSDK.getInstance().onLogout();
            }
			break;
		}
	}
	
	/**
	 * 将当前登陆方式重置为游客
	 */
	public void resetLoginType(){
		mLoginType = -1;
		Log.i(TAG, "resetLoginType mLoginType="+mLoginType);
	}
	
	private void googlepay(){
			// Uses the static payParams that pay() stored just before calling this.
			GOOGLESDK.getInstance().pay(payParams);
	}
	
	/**
     * AF自定义埋点上报
     * @param eventType
     * @param eventValue
     * */
    public void afTrackEvent(String eventType,
                             Map<String, Object> eventValue){
        Log.i(TAG, "AF自定义埋点上报--------------》");
        AppsFlyerLib.getInstance().trackEvent(getContext(), eventType, eventValue);
    }
    /**
     * AF支付埋点上报
     * orderId:渠道支付成功后返回的订单号
     * */
    private void afTrackPurchaseEvent(String orderId){
        Log.i(TAG, "afTrackPurchaseEvent orderId = "+orderId);
        // Expects pay() to have stored payParams; the order id used in the event is the one from
        // payParams, not the orderId argument, which is only logged.
        Log.i(TAG, "afTrackPurchaseEvent payParams orderId = "+payParams.getOrderID());
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Revenue and price both report getPrice() divided by 100, with the currency fixed to
            // VND and the quantity fixed to 1.
            eventValue.put("af_revenue", (payParams.getPrice() / 100));
            eventValue.put("af_content_type", payParams.getProductDesc());
            eventValue.put("af_content_id", payParams.getProductId());
            eventValue.put("af_content", payParams.getProductName());
            eventValue.put("af_price", (payParams.getPrice() / 100));
            eventValue.put("af_quantity", 1);
            eventValue.put("af_currency", "VND");
            eventValue.put("af_order_id", payParams.getOrderID());
            AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
    }

    /**
     * 生日设置
     * */
    public void showDataPickerDialog(){
		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Runs when the user confirms a date: the birthday is sent as setUserAge on a
				// worker thread without reading the reply, and then age is checked locally.
				final JSONObject mParams = new JSONObject();
				try {
					mParams.put("method", "setUserAge");
					JSONObject values = new JSONObject();
					values.put("uid", mgUid);
					values.put("year", year+"");
					// DatePicker months are zero-based (January is 0) and are sent as given.
					values.put("month", monthOfYear+"");
					values.put("day", dayOfMonth+"");
					values.put("appid", MZSDK.getInstance().getAppID() + "");
					mParams.put("params", values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						ZmLoginDialog.httpPost("https://login.example/vnOfficialWeb/do", mParams.toString());
					}
				}).start();
				// The deprecated Date constructor takes years since 1900, hence year - 1900; the
				// month stays zero-based as Date expects.
				if (!checkAdult(new Date(year - 1900, monthOfYear, dayOfMonth))) {
					forceExitGame();
				}
			}
		};
		// The picker opens on today's date.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		// Only API 24 gets DatePickerDialogForAndroid24 inside a Theme_Dialog wrapper; every other
		// version uses the traditional-theme DatePickerDialog.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
		    /** android N 使用单独的日期控件*/
			ContextThemeWrapper themeContext = new ContextThemeWrapper(context, android.R.style.Theme_Dialog);

			mDatePickerDialog = new DatePickerDialogForAndroid24(themeContext, onDateSetListener, year, month, day);
		} else {
			// 创建日历对象
			mDatePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_TRADITIONAL, onDateSetListener, year, month, day);
		} 
		mDatePickerDialog.setTitle("Vui lòng nhập chính xác ngày tháng năm sinh của bạn.Thông tin có thể cập nhật tại trang chủ ExampleGames.");
		mDatePickerDialog.setCancelable(false);
		mDatePickerDialog.setCanceledOnTouchOutside(false);
		// create() must come before getButton, which returns null until the dialog is built. With
		// the cancel button hidden and cancelling disabled, confirming a date is the only way to
		// close it.
		mDatePickerDialog.create();
		//去除取消
		mDatePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);

		if (!mDatePickerDialog.isShowing()) {
			mDatePickerDialog.show();
		}
	}
	/**
	 * 满18岁返回真，否则返回假
	 */
	private boolean checkAdult(Date date) {
		boolean isAdult = true;// 默认已经满了18岁

		Calendar current = Calendar.getInstance();
		Calendar birthDay = Calendar.getInstance();
		birthDay.setTime(date);
		int year = current.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
		if (year <= 18) {

			if (year < 18) {
				isAdult = false;
			} else {
				int month = current.get(Calendar.MONTH) - birthDay.get(Calendar.MONTH);
				if (month <= 0) {

					if (month < 0) {
						isAdult = false;
					} else {
						int day = current.get(Calendar.DATE) - birthDay.get(Calendar.DATE);

						if (day < 0) {
							isAdult = false;
						}
					}
				}
			}
		}
		return isAdult;
	}

	/**
	 * 未成年问题强制退出游戏
	 */
	private void forceExitGame(){
		// The alert cannot be cancelled; its only button finishes the activity and ends the
		// process with System.exit(1).
		new AlertDialog.Builder(context)
				.setTitle("Cảnh Báo")
				.setIcon(PemissionHelper.getAppIcon(context))
				.setCancelable(false)
				.setMessage("Game dành cho người chơi trên 18 tuổi, bạn không đủ điều kiện chơi game")
				.setPositiveButton("Thoát Game", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						context.finish();
						System.exit(1);
					}
				}).show();
	}
}
