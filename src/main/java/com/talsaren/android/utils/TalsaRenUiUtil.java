/*
 * Shows a short toast of the given text in the given context.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.widget.Toast;

public class TalsaRenUiUtil {
	public static void TalsaRenShowToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
