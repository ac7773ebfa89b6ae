/*
 * Exposes GFXSDK's login, logout and AppsFlyer event reporting through the MZUserAdapter
 * interface; the constructor initialises the shared GFXSDK with the given activity and MZSDK's
 * params, so it must run before any login.
 */
package com.evletix.mzsdk.gfmone;

import android.app.Activity;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.MZUserAdapter;
import com.evletix.mzsdk.utils.Arrays;

import java.util.Map;

public class GFXUser extends MZUserAdapter {
	private String[] supportedMethods;
	private Activity context;
	public GFXUser(Activity context) {
		super();
		// Only these three names pass isSupportMethod; any other method name is reported as
		// unsupported.
		supportedMethods = new String[]{"login", "logout", "afTrackEvent"};
		this.context = context;
		GFXSDK.getInstance().initSDK(context, MZSDK.getInstance().getSDKParams());
	}
	@Override
	public boolean isSupportMethod(String method) {
		return Arrays.contain(supportedMethods, method);
	}
	@Override
	public void login() {
		GFXSDK.getInstance().login();
	}
	@Override
	public void logout() {
		GFXSDK.getInstance().logout();
	}

    public void afTrackEvent(String eventType, Map<String, Object> eventValue){
        GFXSDK.getInstance().afTrackEvent(eventType, eventValue);
    }
}
