package com.talsaren.android.utils;

import android.content.Context;

public class TalsaRenWebPersonCenterUploadPic {
	public static final int REQUEST_CODE = 1;

	public static void talsaRenCheckSDcard(Context context) {
	}
}
