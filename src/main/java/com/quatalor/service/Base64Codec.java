/*
 * Converts between bytes and standard Base64 text, using the A–Z, a–z, 0–9, '+', '/' alphabet with
 * '=' padding. The static block builds the 64-character alphabet and a 128-entry reverse table
 * that holds -1 for every character outside it. Encoding packs each three bytes into four
 * characters; decoding reverses this four characters at a time and rejects bad lengths or
 * characters.
 */
package com.quatalor.service;

public final class Base64Codec {
	private static char[] alphabet = new char[64];
	private static byte[] decodeTable;

	static {
		int p = 0;

		char c;
		for (c = 'A'; c <= 'Z'; ++c) {
			alphabet[p++] = c;
		}

		for (c = 'a'; c <= 'z'; ++c) {
			alphabet[p++] = c;
		}

		for (c = '0'; c <= '9'; ++c) {
			alphabet[p++] = c;
		}

		alphabet[p++] = '+';
		alphabet[p++] = '/';
		decodeTable = new byte[128];

		int i;
		for (i = 0; i < decodeTable.length; ++i) {
			decodeTable[i] = -1;
		}

		// Only ASCII characters have slots in the table, which is why decode rejects any char
		// above 127 before the lookup.
		for (i = 0; i < 64; ++i) {
			decodeTable[alphabet[i]] = (byte) i;
		}

	}

	public static String encode(byte[] data) {
		return new String(encodeToChars(data, 0, data.length));
	}

	public static byte[] decode(String s) {
		int ip = 0;
		char[] in = s.toCharArray();
		int iLen = s.length();
		// The length check runs before padding is stripped, so input must arrive padded: "QQ" is
		// rejected, while "QQ==" strips to 2 characters and decodes to the single byte 65.
		if (iLen % 4 != 0) {
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		}

		// strip trailing padding
		while (iLen > 0 && in[iLen - 1] == '=') {
			--iLen;
		}

		// Each remaining character carries 6 bits, so 2 characters give 1 byte, 3 give 2 and 4
		// give 3; integer division drops the leftover bits.
		int retLen = iLen * 3 / 4;
		byte[] out = new byte[retLen];
		int iEnd = iLen;
		int op = 0;

		while (ip < iEnd) {
			char i0 = in[ip++];
			char i1 = in[ip++];
			char i2;
			if (ip < iEnd) {
				i2 = in[ip++];
			} else {
				// Absent trailing characters count as 'A' (value 0) so the shift formulas still
				// work; the retLen checks below drop the bytes these would produce.
				i2 = 'A';
			}

			char i3;
			if (ip < iEnd) {
				i3 = in[ip++];
			} else {
				i3 = 'A';
			}

			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}

			byte b0 = decodeTable[i0];
			byte b1 = decodeTable[i1];
			byte b2 = decodeTable[i2];
			byte b3 = decodeTable[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}

			int o0 = b0 << 2 | b1 >>> 4;
			int o1 = (b1 & 15) << 4 | b2 >>> 2;
			int o2 = (b2 & 3) << 6 | b3;
			out[op++] = (byte) o0;
			if (op < retLen) {
				out[op++] = (byte) o1;
			}

			if (op < retLen) {
				out[op++] = (byte) o2;
			}
		}

		return out;
	}

	private static char[] encodeToChars(byte[] uData, int dataStart, int iLen) {
		// oDataLen counts the characters that carry data, and every slot past it up to the
		// rounded-up multiple of four becomes '='. For example, 1 byte gives oDataLen 2 and
		// "xx==", and 2 bytes give 3 and a single '='.
		int oDataLen = (iLen * 4 + 2) / 3;
		char[] out = new char[(iLen + 2) / 3 * 4];
		int iEnd = iLen + 0;
		int ip = 0;
		int oOffset = 0;

		while (ip < iEnd) {
			int i0 = uData[ip++] & 255;
			int i1 = 0;
			int i2 = 0;
			if (ip < iEnd) {
				i1 = uData[ip++] & 255;
			}

			if (ip < iEnd) {
				i2 = uData[ip++] & 255;
			}

			int o0 = i0 >>> 2;
			int o1 = (i0 & 3) << 4 | i1 >>> 4;
			int o2 = (i1 & 15) << 2 | i2 >>> 6;
			int o3 = i2 & 63;
			out[oOffset++] = alphabet[o0];
			out[oOffset++] = alphabet[o1];
			out[oOffset] = oOffset < oDataLen ? alphabet[o2] : '=';
			++oOffset;
			out[oOffset] = oOffset < oDataLen ? alphabet[o3] : '=';
			++oOffset;
		}

		return out;
	}
}
