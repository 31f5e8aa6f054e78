package com.talsaren.android;

import org.json.JSONObject;

public class TalsaRenAccessTokenGet {
	public static JSONObject getAccessToken(String code) {
		return new JSONObject();
	}
}
