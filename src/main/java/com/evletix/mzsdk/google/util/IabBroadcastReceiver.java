/*
 * Ignores the context and intent and calls the listener's receivedBroadcast on every delivery.
 * Which broadcasts arrive depends on the filter the receiver is registered with.
 */
package com.evletix.mzsdk.google.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收 Play 商店的购买更新广播 (com.android.vending.billing.PURCHASES_UPDATED)
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener listener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		listener.receivedBroadcast();
	}
}
