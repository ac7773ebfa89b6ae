/*
 * Gives one identifier per install. The first getInstance reads it from private SharedPreferences,
 * or stores a random UUID when none exists. Later calls reuse that instance and ignore the context
 * they pass.
 */
package com.evletix.mzsdk.gfmone;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本次安装的稳定设备标识, 首次生成后存于 SharedPreferences
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	private static DeviceUuidFactory instance;
	private final String uuid;

	private DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before any caller receives it.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = id;
	}

	public synchronized static DeviceUuidFactory getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceUuidFactory(context);
		}
		return instance;
	}

	public String getDeviceuid() {
		return uuid;
	}

	/**
	 * Returns the same value as getDeviceuid.
	 */
	public String makeZmUid() {
		return getDeviceuid();
	}
}
