package org.valradex.client;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Byte helpers of the wire format: big-endian shorts, length-prefixed UTF-8 strings and the
 * remaining-length field.
 */
public class WireUtils {

	public static int readUnsignedShort(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
	}

	/**
	 * Reads a string written as a two-byte length and that many UTF-8 bytes.
	 */
	public static String readUtf(byte[] bytes, int offset) {
		int length = readUnsignedShort(bytes, offset);
		try {
			return new String(bytes, offset + 2, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes a string as a two-byte length and its UTF-8 bytes.
	 */
	public static byte[] encodeUtf(String text) {
		byte[] utf;
		try {
			utf = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		byte[] result = new byte[utf.length + 2];
		result[0] = (byte) ((utf.length >> 8) & 0xFF);
		result[1] = (byte) (utf.length & 0xFF);
		System.arraycopy(utf, 0, result, 2, utf.length);
		return result;
	}

	/**
	 * The remaining length: seven bits a byte, lowest first, the top bit set while more follow.
	 */
	public static byte[] encodeLength(int length) {
		byte[] bytes = new byte[4];
		int count = 0;
		do {
			int digit = length % 128;
			length = length / 128;
			if (length > 0) {
				digit |= 0x80;
			}
			bytes[count++] = (byte) digit;
		} while (length > 0);
		return subArray(bytes, 0, count);
	}

	public static byte[] subArray(byte[] bytes, int start, int length) {
		byte[] result = new byte[length];
		System.arraycopy(bytes, start, result, 0, length);
		return result;
	}

	public static byte[] concat(byte[] first, byte[] second) {
		return concatRanges(first, 0, first.length, second, 0, second.length);
	}

	public static byte[] concatRanges(byte[] first, int firstStart, int firstLength, byte[] second, int secondStart,
			int secondLength) {
		byte[] result = new byte[firstLength + secondLength];
		System.arraycopy(first, firstStart, result, 0, firstLength);
		System.arraycopy(second, secondStart, result, firstLength, secondLength);
		return result;
	}

	/**
	 * Splits a SUBSCRIBE payload (length-prefixed topic names, each followed by a QoS byte) into
	 * entries of the topic name followed by the QoS as one digit.
	 */
	public static Vector splitStrings(byte[] bytes) {
		Vector result = new Vector();
		int pos = 0;
		while (pos + 2 <= bytes.length) {
			String topic = readUtf(bytes, pos);
			pos += 2 + readUnsignedShort(bytes, pos);
			int qos = pos < bytes.length ? bytes[pos] : -1;
			pos++;
			result.addElement(topic + Character.forDigit(qos, 10));
		}
		return result;
	}
}
