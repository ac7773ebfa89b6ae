/*
 * Adapts Google sign-out to the SDK's user adapter: isSupportMethod accepts "login" and "logout",
 * login does nothing here, and logout delegates to the shared GOOGLESDK instance.
 */
package com.evletix.mzsdk.google;

import android.app.Activity;

import com.evletix.mzsdk.MZUserAdapter;
import com.evletix.mzsdk.utils.Arrays;

public class GOOGLEUser extends MZUserAdapter {
	private Activity context;
	public GOOGLEUser(Activity context) {
		this.context = context;
	}
	private String[] supportedMethods = new String[]{"login", "logout"};
	@Override
	public boolean isSupportMethod(String method) {
		return Arrays.contain(supportedMethods,method);
	}


	@Override
	public void login() {
	}
	@Override
	public void logout() {
		GOOGLESDK.getInstance().logout();
	}
}
