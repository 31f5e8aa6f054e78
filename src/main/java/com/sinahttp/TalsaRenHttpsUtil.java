package com.sinahttp;

public class TalsaRenHttpsUtil {
	public static String HttpsGet(String url) {
		return "";
	}

	public static String HttpsPost(String url, String body) {
		return "";
	}
}
