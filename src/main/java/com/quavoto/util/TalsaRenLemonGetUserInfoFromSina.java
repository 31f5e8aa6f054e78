/*
 * Fetches a Weibo user's screen name with a synchronous HTTPS GET to the users/show API, passing
 * uid and access token as query parameters.
 */
package com.quavoto.util;

import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.sinahttp.TalsaRenHttpsUtil;

import org.json.JSONObject;

public class TalsaRenLemonGetUserInfoFromSina {
	private static final String TAG = "TalsaRenSinaUserInfo";
	static String screen_name;

	public static String talsarenGetUserFromSina(String uid,
			String access_token) {
		String url = "https://api.weibo.com/2/users/show.json";
		String query = "format=json&uid=" + uid + "&access_token=" + access_token;
		url += "?" + query;
		String res = TalsaRenHttpsUtil.HttpsGet(url);
		TalsaRenLogUtil.i(TAG, res);
		try {
			JSONObject json = new JSONObject(res);
			screen_name = json.getString("screen_name");
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		// screen_name is static and set only on success, so a failed parse returns the last
		// successful name, or null.
		return screen_name;
	}

}
