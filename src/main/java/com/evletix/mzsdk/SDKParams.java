/*
 * Key-value settings loaded once in the constructor from an asset file. A missing or unreadable
 * file is only logged, which leaves every lookup empty.
 */
package com.evletix.mzsdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * SDK 参数, 读自应用 assets 中的 mz_sdk_params.properties
 */
public class SDKParams {
	private final Properties properties = new Properties();

	public SDKParams(Context context) {
		try (InputStream in = context.getAssets().open("mz_sdk_params.properties")) {
			properties.load(in);
		} catch (IOException e) {
			Log.e("SDKParams", "load params: " + e.getMessage());
		}
	}

	public String getString(String key) {
		return properties.getProperty(key);
	}

	public int getInt(String key) {
		// A missing key reads as 0, and surrounding spaces are trimmed, so " 42 " gives 42. A
		// non-numeric value throws NumberFormatException.
		return Integer.parseInt(properties.getProperty(key, "0").trim());
	}
}
