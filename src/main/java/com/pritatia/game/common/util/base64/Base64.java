/*
 * Wraps android.util.Base64 with NO_WRAP so encoded text has no line breaks. Decoding expects the
 * same form and throws IllegalArgumentException on bad input.
 */
package com.pritatia.game.common.util.base64;

/**
 * Base64 without line wrapping; null gives null.
 */
public class Base64 {
	public static String encodeBase64String(byte[] data) {
		return data == null ? null : android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(String data) {
		return data == null ? null : android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
	}
}
