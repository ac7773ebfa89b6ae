/*
 * Hashes a byte array with MD5 and returns the digest as 32 lowercase hex characters, or null if
 * hashing throws; the class cannot be instantiated.
 */
package com.evletix.mzsdk.utils;

import java.security.MessageDigest;

/**
 * MD5加密
 * 
 */
public class MD5 {

	private MD5() {
		super();
	}

	/**
	 * 使用 MD5 加密
	 * 
	 * @param buffer 待加密数据
	 * @return 小写十六进制摘要，失败时为 null
	 */
	public final static String getMessageDigest(byte[] buffer) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		String str = null;
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char[] valueChar = new char[j * 2];
			int k = 0;
			for (byte b : md) {
				// High nibble first: (byte)0xAB becomes 'a' then 'b'.
				valueChar[k++] = hexDigits[b >>> 4 & 0xf];
				valueChar[k++] = hexDigits[b & 0xf];
			}
			str = new String(valueChar);
		} catch (Exception e) {

		}
		return str;
	}

}
