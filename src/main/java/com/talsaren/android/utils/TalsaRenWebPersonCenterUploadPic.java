package com.talsaren.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;

/** The person centre's picture upload: picks an image from storage. */
public class TalsaRenWebPersonCenterUploadPic {
	/** Request code of the image picker; the picture comes back in the activity's onActivityResult. */
	public static final int REQUEST_CODE = 1;

	/**
	 * Opens the image picker when storage is there, else says there is none (a toast through the
	 * SDK's handler, as the page's calls come on another thread).
	 */
	public static void talsaRenCheckSDcard(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// The context must be an Activity, as the picked image comes back to it; any other
			// context throws ClassCastException.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			// Any image type the picker offers.
			intent.setType("image/*");
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		} else {
			TalsaRen.TalsaRenHandler.obtainMessage(TalsaRenHandlerMessageNum.ToastShow,
					TalsaRenLemonLanguageManage.TalsaRenLanguageManageHaveNoSDcard(context)).sendToTarget();
		}
	}
}
