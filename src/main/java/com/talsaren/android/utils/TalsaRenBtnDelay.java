package com.talsaren.android.utils;

import android.view.View;

/** Keeps a button from taking a second tap for a while. */
public class TalsaRenBtnDelay {
	public static void TalsaRenSetBtnSelectable(final View view, long millis) {
		view.setEnabled(false);
		// Re-enabled on the view's thread after millis; until then, taps are ignored.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, millis);
	}
}
