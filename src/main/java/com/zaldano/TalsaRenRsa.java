package com.zaldano;

import android.content.Context;

public class TalsaRenRsa {
	public static String rsaEncrypt(Context context, String text) {
		return text;
	}
}
