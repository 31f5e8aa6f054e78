package com.talsaren.android.utils;

import android.util.Log;

/** The SDK's log; TalsaRen.init's boolean switches it on. */
public class TalsaRenLogUtil {
	public static boolean DEBUG = false;

	public static void i(String tag, Object message) {
		// String.valueOf lets a null message log as "null" instead of throwing.
		if (DEBUG) Log.i(tag, String.valueOf(message));
	}

	public static void d(String tag, Object message) {
		if (DEBUG) Log.d(tag, String.valueOf(message));
	}
}
