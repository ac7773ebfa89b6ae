/*
 * Init outcome that MZSDK.onInitSuccess hands to the game; its toString is the text the game's
 * listener receives.
 */
package com.evletix.mzsdk;

/**
 * 初始化结果
 */
public class InitResult {
	private final boolean supportSwitchAccount;

	public InitResult(boolean supportSwitchAccount) {
		this.supportSwitchAccount = supportSwitchAccount;
	}

	@Override
	public String toString() {
		return "InitResult{supportSwitchAccount=" + supportSwitchAccount + "}";
	}
}
