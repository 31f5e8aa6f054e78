package com.talsaren.android;

import android.content.Context;
import android.graphics.Bitmap;

public class TalsaRenUploadBitmapFile {
	public static void asyncRequestUpload(Context context, String url, Bitmap bitmap, String name,
			TalsaRen.IRequestUploadFbListener listener) {
	}
}
