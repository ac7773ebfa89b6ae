/*
 * Base user plugin: MZSDK calls login or logout only when isSupportMethod accepts that name.
 */
package com.evletix.mzsdk;

/**
 * 用户插件: 登录、登出
 */
public abstract class MZUserAdapter {
	public abstract boolean isSupportMethod(String method);

	public void login() {
	}

	public void logout() {
	}
}
