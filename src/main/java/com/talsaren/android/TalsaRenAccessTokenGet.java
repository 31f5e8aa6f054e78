package com.talsaren.android;

import android.os.Bundle;

import com.sinahttp.TalsaRenHttpsUtil;
import com.talsaren.android.utils.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONObject;

/** Sina weibo's code-for-token exchange (OAuth 2.0), on TalsaRen.SERVER. */
public class TalsaRenAccessTokenGet {
	private static final String TAG = "TalsaRenAccessTokenGet";

	/** The reply: access_token, expires_in and uid; an empty object when there is no readable reply. */
	public static JSONObject getAccessToken(String code) {
		// The request runs on the calling thread, so this must not be called on the main thread.
		Bundle parameters = new Bundle();
		parameters.putString("client_id", TalsaRenAdstrack.sina_key);
		parameters.putString("grant_type", "authorization_code");
		parameters.putString("redirect_uri", TalsaRenAdstrack.sina_callbackurl);
		parameters.putString("code", code);
		String res = TalsaRenHttpsUtil.HttpsPost(TalsaRen.SERVER + "/sina/oauth2/access_token",
				TalsaRenUtil.encodeUrl(parameters));
		TalsaRenLogUtil.i(TAG, res);
		try {
			// A null reply makes JSONObject throw, which also gives the empty object. An error
			// reply's JSON body is returned as is.
			return new JSONObject(res);
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			return new JSONObject();
		}
	}
}
