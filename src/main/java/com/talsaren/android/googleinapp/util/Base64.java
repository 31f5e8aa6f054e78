package com.talsaren.android.googleinapp.util;

/** Base64 text of bytes, handed on to Android's own coder. */
public class Base64 {
	/**
	 * NO_WRAP gives one line of text, with no line breaks.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
