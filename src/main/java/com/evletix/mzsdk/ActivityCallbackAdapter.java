/*
 * Lifecycle hooks that do nothing by default; MZSDK forwards the game activity's events here, and
 * subclasses override only what they need.
 */
package com.evletix.mzsdk;

import android.content.Intent;

/**
 * 游戏 Activity 生命周期回调, 由 MZSDK 转给插件
 */
public class ActivityCallbackAdapter {
	public void onCreate() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
