/*
 * Hashes a string with MD5 and returns 32 lowercase hex characters. Any exception, including a
 * null argument, is swallowed and yields null.
 */
package com.evletix.mzsdk.utils;

import java.security.MessageDigest;

public class MD5Util {

    /***MD5方法
     * @param str 待加密字符串
     */
    public static final String encrypt(String str) {
        char hexChar[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        String mds = null;
        try {//md5加密算法
            // getBytes() uses the platform's default charset, so the digest of non-ASCII text
            // depends on that setting.
            byte[] btInput = str.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char[] mds2 = new char[j * 2];
            int k = 0;
            for (byte b : md) {
                // Each digest byte becomes two hex chars, high nibble first; a byte of 0x0F gives
                // "0f".
                mds2[k++] = hexChar[b >>> 4 & 0xf];
                mds2[k++] = hexChar[b & 0xf];
            }
            mds = new String(mds2);
        } catch (Exception e) {
        }//捕获异常，防止闪退
        return mds;//获得密文
    }
}
