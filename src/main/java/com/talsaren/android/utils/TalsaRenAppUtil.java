/*
 * Holds a run flag and two thin helpers: one reports whether an active network is connected, the
 * other broadcasts an intent through the given context.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TalsaRenAppUtil {
	/** True while the game runs (TalsaRen's lifecycle calls keep it). */
	public static boolean APPISRUNNING = false;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as offline instead of
		// throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void sendTalsaRenBroadcast(Intent intent, Context context) {
		context.sendBroadcast(intent);
	}
}
