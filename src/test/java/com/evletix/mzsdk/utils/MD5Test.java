/*
 * Pins both helpers to fixed 32-character lowercase hex digests for "abc" and for an empty byte
 * array, and checks that MD5Util.encrypt turns null into null rather than throwing.
 */
package com.evletix.mzsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** MD5 and MD5Util: the same lowercase hex digest. */
public class MD5Test {
    @Test
    public void digestsAreLowercaseHexOfTheMd5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMessageDigest("abc".getBytes()));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMessageDigest(new byte[0]));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.encrypt("abc"));
        assertNull(MD5Util.encrypt(null));
    }
}
