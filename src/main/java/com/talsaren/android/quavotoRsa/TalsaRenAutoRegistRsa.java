/*
 * Creates an account for the device without user input. autoRegist sends the caller's udid as
 * mob_id, the local IP, a device identifier, static game identifiers and an md5 sign to the
 * free-registration URL via TalsaRen.asyncRequest. A reply with code 0 records an adstrack event
 * and stores user_id and sign from data in TalsaRen's static login fields; the listener then
 * receives code, message and data for every reply. I/O, file-not-found and malformed-URL errors
 * reach the listener as -2, -3 and -4 with null data.
 */
package com.talsaren.android.quavotoRsa;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenAdstrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenAutoRegistRsa {

	private static String TAG = "TalsaRenAutoRegistRsa";

	public static void autoRegist(final Context context, String udid, final TalsaRen.ILoginListener loginListener) {
		Bundle parameters = new Bundle();
		// The udid argument goes out as mob_id, while the udid field below holds the device id or
		// MAC, so the two values can differ.
		parameters.putString("mob_id", udid);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));

		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		} else {
			parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
		}
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("clientVersion", "Android1.1.9");
		// md5 over the udid argument, GAMECODE and KEY concatenated with no separator, in that
		// order.
		parameters.putString("sign", TalsaRenUtil.md5(udid + TalsaRen.GAMECODE+TalsaRen.KEY));

		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener() {
			@Override
			public void onComplete(String response) {
				TalsaRenResponse lemonResponse = new TalsaRenResponse(response);
				int code = lemonResponse.getCode();
				String message = lemonResponse.getMessage();
				String data = lemonResponse.getData();

				// Only code 0 records the adstrack event and updates login state; other codes
				// leave the previous LOGIN_AUTH fields unchanged.
				if (code == 0) {
					//adstrack数据收集
					TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID, TalsaRen.UNION_ID, TalsaRen.ActionNameAutoRegist);

					try {
						JSONObject jsonObject = TalsaRenUtil.parseJson(data);
						String userid = jsonObject.getString("user_id");
						String token = jsonObject.getString("sign");

						TalsaRen.LOGIN_AUTH_USERID = userid;
						TalsaRen.LOGIN_AUTH_TOKEN = token;

					} catch (Exception ex) {
						TalsaRenUtil.logd(TAG, ":Parse Json error:" + ex.getMessage());
					}
				}
				// Called for every server code, including after a failed data parse, so listeners
				// must check code before using data.
				loginListener.onComplete(code, message, data);
			}

			@Override
			public void onIOException(IOException ex) {
				loginListener.onComplete(-2, ex.getMessage(), null);
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				loginListener.onComplete(-3, ex.getMessage(), null);

			}

			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				loginListener.onComplete(-4, ex.getMessage(), null);

			}
		});
	}
}
