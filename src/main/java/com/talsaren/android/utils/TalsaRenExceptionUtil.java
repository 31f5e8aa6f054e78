package com.talsaren.android.utils;

import android.util.Log;

/** Logs an exception that the SDK catches and goes on from. */
public class TalsaRenExceptionUtil {
	public static void handle(Exception e) {
		// Logged whether or not TalsaRenLogUtil.DEBUG is on, as a warning with its stack trace.
		Log.w("TalsaRen", "handled exception", e);
	}
}
