/*
 * Turns strings and integer values into byte arrays, writing the most significant byte first. The
 * conversion methods share no state, and each returns a newly allocated array, or null for a null
 * string.
 */
package org.valradex.client;

/**
 * This class is used to convert strings and numbers into arrays of bytes.
 */

public class ByteConverter {

	public static short versionBytes[] = { 2, 0, 0, 2 };

	/**
	 * Returns the ascii bytes from a string
	 */
	public static byte[] toAsciiBytes(String target) {
		if (target == null)
			return null;

		byte[] bytes = new byte[target.length()];
		char[] tmpChars = new char[target.length()];
		target.getChars(0, target.length(), tmpChars, 0);
		int tc = tmpChars.length;

		for (int i = 0; i < tc; ++i) {
			bytes[i] = (byte) tmpChars[i];
		}

		return bytes;
	}

	public static byte[] intToBytes(int value) {
		byte bytes[] = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Fills from the last index backwards, so 0x01020304 yields {1, 2, 3, 4}. The
			// sign-extending shift does no harm because each step keeps only the low byte.
			bytes[3 - i] = (byte) ((value) & 0xFF);
			value = value >> 8;
		}
		return bytes;
	}

	public static byte[] longToBytes(long value) {
		byte bytes[] = new byte[8];
		for (int i = 0; i < 8; i++) {
			bytes[7 - i] = (byte) ((value) & 0xFF);
			value = value >> 8;
		}
		return bytes;
	}

	public static byte[] shortToBytes(short value) {
		byte bytes[] = new byte[] { (byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF) };
		return bytes;
	}

	/**
	 * Returns the unicode bytes from a string
	 */

	public static byte[] toUtf16Bytes(final String target) {
		if (target == null) {
			return null;
		}

		char chars[] = new char[target.length()];
		target.getChars(0, target.length(), chars, 0);

		int len = chars.length;

		byte[] bytes = new byte[len * 2];

		for (int x = 0; x < len; x++) {
			// Each char takes two slots with the high byte first, so 'A' becomes 0x00, 0x41.
			bytes[x * 2] = (byte) ((chars[x] >> 8) & 0xFF);
			bytes[(x * 2) + 1] = (byte) (chars[x] & 0xFF);
		}
		return bytes;
	}
}
