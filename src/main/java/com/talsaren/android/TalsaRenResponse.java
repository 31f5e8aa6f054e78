package com.talsaren.android;

import org.json.JSONObject;

/**
 * A server reply {"code", "message", "data"}; data is the "data" member as text. A reply that
 * doesn't parse leaves code -1 and empty strings.
 */
public class TalsaRenResponse {
	private static final String TAG = "TalsaRenResponse";

	/**
	 * The defaults stay for any field the parse didn't reach. A missing "code" keeps -1, and
	 * message and data then stay "" too, since getInt throws first.
	 */
	private int code = -1;
	private String message = "";
	private String data = "";

	public TalsaRenResponse(String jsonstring) {
		try {
			JSONObject json = TalsaRenUtil.parseJson(jsonstring);
			code = json.getInt("code");
			message = json.optString("message");
			// optString turns a nested object into its JSON text, which callers parse again.
			data = json.optString("data");
		} catch (Exception e) {
			TalsaRenUtil.logd(TAG, ":Parse Json error:" + e.getMessage());
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
