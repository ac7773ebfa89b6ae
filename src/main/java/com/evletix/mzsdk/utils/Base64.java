/*
 * Encodes bytes to Base64 and decodes them back using the standard alphabet with '+', '/' and '='
 * padding, through two lookup tables filled once in the static block. decode removes whitespace in
 * place, decodes every full four-char group, then treats the last group specially for zero, one or
 * two pads; any bad input returns null. encode packs three bytes into four chars and pads the
 * tail, emitting no line breaks.
 */
package com.evletix.mzsdk.utils;

/**
 * 自实现Base64工具类.
 */
public final class Base64 {
	/**
	 * Maps an ASCII code to its 6-bit value; every other code, including '=', stays -1.
	 */
	private static final byte[] decodeTable = new byte[128];

	private static final char[] encodeTable = new char[64];

	static {
		// Every entry is set to -1 first, so only alphabet characters map to a value.
		for (int i = 0; i < 128; i++)
			decodeTable[i] = (byte) -1;
		for (int i = 'Z'; i >= 'A'; i--)
			decodeTable[i] = (byte) (i - 'A');
		for (int i = 'z'; i >= 'a'; i--)
			decodeTable[i] = (byte) (i - 'a' + 26);
		for (int i = '9'; i >= '0'; i--)
			decodeTable[i] = (byte) (i - '0' + 52);

		decodeTable['+'] = (byte) 62;
		decodeTable['/'] = (byte) 63;

		for (int i = 0; i <= 25; i++)
			encodeTable[i] = (char) ('A' + i);

		for (int i = 26, j = 0; i <= 51; i++, j++)
			encodeTable[i] = (char) ('a' + j);

		for (int i = 52, j = 0; i <= 61; i++, j++)
			encodeTable[i] = (char) ('0' + j);
		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	private static boolean isWhiteSpace(char octect) {
		return (octect == 0x20 || octect == 0xd || octect == 0xa || octect == 0x9);
	}

	private static boolean isPad(char octect) {
		return (octect == '=');
	}

	private static boolean isData(char octect) {
		// Checking for values below 128 before indexing keeps non-ASCII characters from running
		// past the 128-entry table.
		return (octect < 128 && decodeTable[octect] != -1);
	}

	/**
	 * Shifts the non-whitespace characters to the front of the same array and returns their count;
	 * entries past that count are stale.
	 */
	private static int stripWhitespace(final char[] data) {
		if (data == null)
			return 0;

		int offset = 0;
		final int length = data.length;

		for (int i = 0; i < length; i++) {
			if (!isWhiteSpace(data[i]))
				data[offset++] = data[i];
		}

		return offset;
	}

	public static byte[] decode(final String data) {
		if (data == null)
			return null;

		final char buff[] = data.toCharArray();

		final int length = stripWhitespace(buff);

		// Only whole four-char groups are accepted, so "QUJ" returns null.
		if ((length % 4) != 0)
			return null;

		final int characters = length / 4;

		// An empty or whitespace-only string decodes to an empty array.
		if (characters == 0)
			return new byte[0];

		// Sized as if there were no padding; the padded cases copy into a shorter array.
		final byte[] result = new byte[3 * characters];

		int index = 0;
		char c1, c2, c3, c4;
		byte b1, b2, b3, b4;
		// Every group but the last must be four data chars, so an '=' before the final group makes
		// the result null.
		for (int j = 0; j < characters - 1; j++) {
			c1 = buff[index++];
			c2 = buff[index++];
			c3 = buff[index++];
			c4 = buff[index++];
			if (!isData(c1) || !isData(c2) || !isData(c3) || !isData(c4)) {
				return null;
			}

			b1 = decodeTable[c1];
			b2 = decodeTable[c2];
			b3 = decodeTable[c3];
			b4 = decodeTable[c4];
			// For "TWFu" the values are 19, 22, 5 and 46. That gives 19<<2|22>>4 = 77 ('M'),
			// (22&0xf)<<4|5>>2 = 97 ('a'), and (5<<6|46) as a byte = 110 ('n').
			result[j * 3 + 0] = (byte) (b1 << 2 | b2 >> 4);
			result[j * 3 + 1] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
			result[j * 3 + 2] = (byte) (b3 << 6 | b4);
		}

		c1 = buff[index++];
		c2 = buff[index++];
		if (!isData(c1) || !isData(c2)) {
			return null;
		}

		b1 = decodeTable[c1];
		b2 = decodeTable[c2];

		c3 = buff[index++];
		c4 = buff[index++];
		if (!isData(c3) || !isData(c4)) {
			// "xx==" carries one byte, and the unused low 4 bits of b2 must be zero. For "TQ==",
			// 19<<2|16>>4 = 77 ('M').
			if (isPad(c3) && isPad(c4)) {
				if ((b2 & 0xf) != 0)
					return null;

				final byte[] tmp = new byte[characters * 3 - 2];
				System.arraycopy(result, 0, tmp, 0, characters * 3 - 3);
				tmp[characters * 3 - 3] = (byte) (b1 << 2 | b2 >> 4);
				return tmp;
			} else if (isData(c3) && isPad(c4)) {
				b3 = decodeTable[c3];
				if ((b3 & 0x3) != 0)
					return null;
				final byte[] tmp = new byte[characters * 3 - 1];
				System.arraycopy(result, 0, tmp, 0, characters * 3 - 3);
				tmp[characters * 3 - 3] = (byte) (b1 << 2 | b2 >> 4);
				tmp[characters * 3 - 2] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
				return tmp;
			} else {
				// Other pad layouts, such as a pad in the third place followed by data, are
				// rejected.
				return null;
			}
		} else {
			b3 = decodeTable[c3];
			b4 = decodeTable[c4];
			result[characters * 3 - 3] = (byte) (b1 << 2 | b2 >> 4);
			result[characters * 3 - 2] = (byte) ((b2 & 0xf) << 4 | b3 >> 2
					& 0xf);
			result[characters * 3 - 1] = (byte) (b3 << 6 | b4);
			return result;
		}
	}

	public static String encode(final byte[] data) {
		if (data == null)
			return null;

		// The leftover bits after whole three-byte groups, which are 0, 8 or 16.
		final int remainder = (8 * data.length) % 24;

		int index = 0;

		byte b1, b2, b3;
		byte t1, t2, t3, t4;
		// Four chars for each started three-byte group; for example, 5 bytes give 1 full group
		// plus a 16-bit remainder, so 8 chars.
		final char[] result = new char[4 * (8 * data.length / 24 + (remainder != 0 ? 1
				: 0))];
		for (int i = 0; i < 8 * data.length / 24; i++) {
			b1 = data[index++];
			b2 = data[index++];
			b3 = data[index++];

			t1 = (byte) (b1 & 0x3);
			t2 = (byte) (b2 & 0xF);
			// Shifting a negative byte right fills its top bits with ones; XOR with 0xC0 clears
			// them, so (byte)0xFF gives 63 instead of a negative index.
			t3 = (b1 & 0xFFFFFF80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xC0);
			t4 = (b2 & 0xFFFFFF80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 0xF0);
			final byte b4 = (b3 & 0xFFFFFF80) == 0 ? (byte) (b3 >> 6) : (byte) ((b3 >> 6) ^ 0xFC);
			result[4 * i + 0] = encodeTable[t3];
			result[4 * i + 1] = encodeTable[t4 | (t1 << 4)];
			result[4 * i + 2] = encodeTable[(t2 << 2) | b4];
			result[4 * i + 3] = encodeTable[b3 & 0x3F];
		}
		// One leftover byte becomes two chars and "==".
		if (remainder == 8) {
			b1 = data[index];
			t1 = (byte) (b1 & 0x3);
			t3 = (b1 & 0xFFFFFF80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xC0);
			result[result.length - 4] = encodeTable[t3];
			result[result.length - 3] = encodeTable[t1 << 4];
			result[result.length - 2] = '=';
			result[result.length - 1] = '=';
		} else if (remainder == 16) {
			// Two leftover bytes become three chars and one "=".
			b1 = data[index];
			b2 = data[index + 1];
			t1 = (byte) (b1 & 0x3);
			t2 = (byte) (b2 & 0xF);
			t3 = (b1 & 0xFFFFFF80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xC0);
			t4 = (b2 & 0xFFFFFF80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 0xF0);
			result[result.length - 4] = encodeTable[t3];
			result[result.length - 3] = encodeTable[t4 | (t1 << 4)];
			result[result.length - 2] = encodeTable[t2 << 2];
			result[result.length - 1] = '=';
		}
		return new String(result);
	}
}
