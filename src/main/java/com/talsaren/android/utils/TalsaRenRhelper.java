/*
 * Turns a resource name into its integer id by asking the context's resources for that type in the
 * app's own package; getIdentifier gives 0 when no such name exists.
 */
package com.talsaren.android.utils;

import android.content.Context;

/** Looks up the app's resources by name in its own package. */
public class TalsaRenRhelper {
	public static int getLayoutResIDByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getIdResIDByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
