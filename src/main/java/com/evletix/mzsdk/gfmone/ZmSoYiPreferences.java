/*
 * Stores the last signed-in account name in the default SharedPreferences through a singleton; the
 * password key is deleted on every save, so only the account is kept.
 */
package com.evletix.mzsdk.gfmone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class ZmSoYiPreferences {
	private static ZmSoYiPreferences instance;
	private static Context mContext;

	private ZmSoYiPreferences() {
	}

	public synchronized static ZmSoYiPreferences getInstance(Context mCtx) {
		// Every call replaces the shared context, even when the instance already exists; it is the
		// application context, so no activity is held.
		mContext = mCtx.getApplicationContext();
		if (instance == null) {
			instance = new ZmSoYiPreferences();
		}
		return instance;
	}

	/**
	 * 获取系统中edit对象
	 */
	private SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

	/**
	 * 获取系统中存储的 SharedPreferences 对象
	 */
	private static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	public String getUserAcc() {
		return getSharedPreferences().getString("ZMSOEASYSDK_ACCN", "");
	}
	public String getUserPwd() {
		return getSharedPreferences().getString("ZMSOEASYSDK_PWD", "");
	}
	/**
	 * Writes the account and removes any stored password in one commit, which runs synchronously
	 * and returns whether the write succeeded; getUserPwd then returns "".
	 */
	public boolean setUserInfo(String accname, String pwd) {
		Log.i("GFMSDK", "acc="+accname+" ctx="+mContext);
		SharedPreferences.Editor editor = getEditor();
		editor.putString("ZMSOEASYSDK_ACCN", accname);
		editor.remove("ZMSOEASYSDK_PWD"); //密码不以明文存在本地，只记住账号
		return editor.commit();
	}
}
