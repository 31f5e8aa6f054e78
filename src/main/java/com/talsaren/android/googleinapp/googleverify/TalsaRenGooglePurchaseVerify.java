/*
 * Sends a purchase's item id, package name and token as a POST to the verify endpoint for the
 * current game id, and only logs the reply. The request runs through TalsaRen.asyncRequest, so the
 * method returns before the server answers.
 */
package com.talsaren.android.googleinapp.googleverify;

import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TalsaRenGooglePurchaseVerify {
	private static String TAG = "TalsaRenGooglePurchaseVerify";

	public static void TalsaRenGooglePurchaseVerify(String itemId,
			String package_name, String token) {
		Bundle bundle = new Bundle();
		bundle.putString("item", itemId);
		bundle.putString("package_name", package_name);
		bundle.putString("token", token);

		// The URL is built as Google_Verify, then a slash, then GAME_ID, then a trailing question
		// mark; the bundle supplies the POST fields.
		TalsaRen.asyncRequest(
				TalsaRen.Google_Verify + "/" + TalsaRen.GAME_ID + "?",
				bundle, "POST", new TalsaRen.IRequestListener() {

					// The three failure callbacks take no action, so only a completed response
					// produces any output.
					@Override
					public void onMalformedURLException(MalformedURLException ex) {

					}

					@Override
					public void onIOException(IOException ex) {

					}

					@Override
					public void onFileNotFoundException(FileNotFoundException ex) {

					}

					@Override
					public void onComplete(String response) {
						TalsaRenLogUtil.i(TAG, response);

					}
				});
	}
}
