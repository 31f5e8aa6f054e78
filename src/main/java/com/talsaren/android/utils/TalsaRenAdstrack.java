/*
 * Builds the ad-tracking record of one action from the game, union and action ids, the logged-in
 * user id and a device id, and posts it without waiting for the reply. The static strings hold
 * start-up values for other code to read.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/** The SDK's start-up config (filled by TalsaRen.init) and the ad-track record of an action. */
public class TalsaRenAdstrack {
	private static final String TAG = "TalsaRenAdstrack";

	public static String sina_key, sina_callbackurl, qq_key, qq_secret, qq_callbackurl;
	public static String latest_version, down_url;

	public static void get_adsTrack(Context context, String gameId, String unionId, String action) {
		Bundle parameters = new Bundle();
		parameters.putString("product_id", gameId);
		parameters.putString("union_id", unionId);
		parameters.putString("action", action);
		parameters.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
		String udid = TalsaRenUtil.getLocalDeviceId(context);
		// Uses the device id when there is one and falls back to the MAC address only when the
		// device id is null.
		parameters.putString("udid", udid != null ? udid : TalsaRenUtil.getLocalMacAddress(context));
		// Every callback only passes the reply or the error message to TalsaRenLogUtil.i, which
		// prints nothing unless DEBUG is on, so a failed post goes unreported.
		TalsaRen.asyncRequest(TalsaRen.ADS_TRACK_URL, parameters, "POST", new TalsaRen.IRequestListener() {
			@Override
			public void onComplete(String response) {
				TalsaRenLogUtil.i(TAG, response);
			}

			@Override
			public void onIOException(IOException e) {
				TalsaRenLogUtil.i(TAG, e.getMessage());
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				TalsaRenLogUtil.i(TAG, e.getMessage());
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				TalsaRenLogUtil.i(TAG, e.getMessage());
			}
		});
	}
}
