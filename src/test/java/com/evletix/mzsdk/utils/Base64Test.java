/*
 * Compares the project's Base64 with java.util.Base64 on slices of all 256 byte values, then
 * checks padding, skipped whitespace, and that malformed or null input gives null.
 */
package com.evletix.mzsdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Base64Test {
    @Test
    public void encodeMatchesTheStandardAlphabetAndDecodeReversesIt() {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        // Lengths run 0, 37, 74 up to 222, and their remainders mod 3 cycle through 0, 1 and 2, so
        // unpadded, "==" and "=" endings all occur.
        for (int length = 0; length <= all.length; length += 37) {
            byte[] data = java.util.Arrays.copyOfRange(all, all.length - length, all.length);
            String encoded = Base64.encode(data);
            assertEquals(java.util.Base64.getEncoder().encodeToString(data), encoded);
            assertArrayEquals(data, Base64.decode(encoded));
        }
        assertEquals("TQ==", Base64.encode("M".getBytes()));
        assertEquals("TWE=", Base64.encode("Ma".getBytes()));
        assertArrayEquals("Man".getBytes(), Base64.decode(" TW\r\nFu\t"));
    }

    @Test
    public void invalidInputDecodesToNull() {
        // These cover a wrong length, padding before the end, nonzero leftover bits, characters
        // outside the alphabet and too much padding.
        for (String invalid : new String[]{"TWF", "TQ==TWFu", "TR==", "TWF=", "TW-u", "TWé=", "T==="}) {
            assertNull(invalid, Base64.decode(invalid));
        }
        assertNull(Base64.decode(null));
        assertNull(Base64.encode(null));
    }
}
