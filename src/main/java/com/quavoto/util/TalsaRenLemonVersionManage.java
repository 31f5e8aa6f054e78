/*
 * Decides whether to show an update dialog by comparing a server-supplied latest version with
 * TalsaRen.ClientVersion. Plain integers are compared directly. When either side has dots, each
 * side is split into numeric parts, stored in a shared static map keyed by position and padded
 * with zeros, and the first ten positions are compared left to right until they differ. showAlert
 * builds the non-cancelable dialog, whose button opens TalsaRenAdstrack.down_url, adding
 * TalsaRen.UNION_ID for the zh-cn language.
 */
package com.quavoto.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("UseSparseArrays")
public class TalsaRenLemonVersionManage {

	private static String TAG = "TalsaRenLemonVersionManage";

	/**
	 * Position-to-part maps, reused across calls and cleared when a dotted comparison starts;
	 * after padding each holds keys 0 to 10.
	 */
	@SuppressLint("UseSparseArrays")
	static HashMap<Integer, Integer> map_latest_version = new HashMap<Integer, Integer>();
	static HashMap<Integer, Integer> map_ClientVersion = new HashMap<Integer, Integer>();


	/**
	 * Shows the update dialog when latest_version is newer than TalsaRen.ClientVersion. Versions
	 * with any letter, and null versions, are skipped.
	 */
	public static void talsaRenVersionManage(final Context context,
			String latest_version) {
		AlertDialog dialog = null;
		// With .* on both sides, matches() succeeds for any string holding an ASCII letter
		// anywhere.
		String regex = ".*[a-zA-Z]+.*";

		if ((latest_version == null) || (TalsaRen.ClientVersion == null)) {
			return;
		}
		Matcher m1 = Pattern.compile(regex).matcher(latest_version);
		Matcher m2 = Pattern.compile(regex).matcher(TalsaRen.ClientVersion);
		if (m1.matches() || m2.matches()) {
			return;
		} else {
			if (!latest_version.contains(".")
					&& !TalsaRen.ClientVersion.contains(".")) {
				// Without dots both sides must parse as int, otherwise NumberFormatException
				// leaves this method. Example: 12 against 11 shows the dialog, and equal values
				// show nothing.
				int latest_version_int = Integer.parseInt(latest_version);
				int ClientVersion_int = Integer
						.parseInt(TalsaRen.ClientVersion);
				if (latest_version_int > ClientVersion_int) {
					if (context != null) {
						dialog = showAlert(context);
						if (dialog != null) {
							// This cast needs an Activity context.
							if (!((Activity) context).isFinishing()) {
								dialog.show();
							}
						}
					}
				}
			}
			// Runs when either side has a dot, so 2 against 1.5 is also compared part by part.
			if ((latest_version.contains(".") || TalsaRen.ClientVersion
					.contains("."))) {
				String latest_version_s = "";
				int i = 0;
				int latest_version_length = 0;
				int ClientVersionLength = 0;
				int j = 0;
				int k = 0;
				String ClientVersion_s = "";
				map_latest_version.clear();
				map_ClientVersion.clear();
				if (latest_version.contains(".")) {
					latest_version_s = latest_version;
					TalsaRenLogUtil.i(TAG, "latest_version_s:"
							+ latest_version_s);
					String[] latest_version_arr = latest_version_s.split("\\.");
					latest_version_length = latest_version_arr.length;
					TalsaRenLogUtil.i(TAG, "latest_version_length:"
							+ latest_version_length);
					// i advances with l, so parts go to keys 0 upward; each part must be a decimal
					// integer or parseInt throws.
					for (int l = 0; l < latest_version_arr.length; i++, l++) {
						map_latest_version.put(i,
								Integer.parseInt(latest_version_arr[l]));
						TalsaRenLogUtil.i(TAG, "map_latest_version_size:"
								+ map_latest_version.size());
					}
					if (latest_version_length < 10) {
						// The maps are cleared above, so only this version's parts are in them
						// before the zero padding.
						while (map_latest_version.size() <= 10) {
							map_latest_version.put(latest_version_length, 0);
							latest_version_length++;
						}
					}
				} else {
					// An undotted version becomes part 0 with zeros at keys 1 to 10, so 2 compares
					// like 2.0.0.
					map_latest_version.put(i, Integer.parseInt(latest_version));
					while (map_latest_version.size() <= 10) {
						map_latest_version.put(i + 1, 0);
						i++;
					}
				}
				if (TalsaRen.ClientVersion.contains(".")) {
					ClientVersion_s = TalsaRen.ClientVersion;
					String[] ClientVersion_arr = ClientVersion_s.split("\\.");
					ClientVersionLength = ClientVersion_arr.length;
					for (int m = 0; m < ClientVersion_arr.length; j++, m++) {
						map_ClientVersion.put(j,
								Integer.parseInt(ClientVersion_arr[m]));
					}
					// Padding stops once the map holds 11 keys, 0 to 10; with ten or more parts
					// none is added.
					if (ClientVersionLength < 10) {
						while (map_ClientVersion.size() <= 10) {
							map_ClientVersion.put(ClientVersionLength, 0);
							ClientVersionLength++;
						}
					}
				} else {
					map_ClientVersion.put(j,
							Integer.parseInt(TalsaRen.ClientVersion));
					while (map_ClientVersion.size() <= 10) {
						map_ClientVersion.put(k + 1, 0);
						k++;
					}
				}
				Iterator<?> latest_version_iter = map_latest_version.entrySet()
						.iterator();
				while (latest_version_iter.hasNext()) {
					TalsaRenLogUtil.i(TAG,
							"map_latest_version:"
									+ latest_version_iter.next());
				}
				Iterator<?> ClientVersion_iter = map_ClientVersion.entrySet()
						.iterator();
				while (ClientVersion_iter.hasNext()) {
					TalsaRenLogUtil.i(TAG,
							"map_ClientVersion:" + ClientVersion_iter.next());
				}
				// Only positions 0 to 9 are compared, so an eleventh part is ignored. Example:
				// latest 1.10.0 against client 1.9 gives 1,10,0 and 1,9,0, and at position 1 the
				// 10 beats 9, so the dialog shows; parts compare as numbers, not text.
				for (int n = 0; n < 10; n++) {
					int x = map_latest_version.get(n);
					int y = map_ClientVersion.get(n);
					TalsaRenLogUtil.i(TAG, x);
					TalsaRenLogUtil.i(TAG, y);
					if (x > y) {
						if (context != null) {
							dialog = showAlert(context);
							if (dialog != null) {
								if (!((Activity) context).isFinishing()) {
									dialog.show();
									return;
								} else {
									return;
								}
							} else {
								return;
							}
						} else {
							return;
						}
					} else if (x < y) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Returns null only for a finishing Activity; otherwise the dialog is created but not shown,
	 * and callers show it.
	 */
	public static AlertDialog showAlert(final Context context) {
		if ((context instanceof Activity)
				&& ((Activity) context).isFinishing()) {
			return null;
		}
		// The theme is looked up by name in the app's own package; getIdentifier gives 0 when no
		// such style exists.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(
						context,
						context.getResources()
								.getIdentifier(
										"Translucent_NoTitle",
										"style",
										context.getPackageName())));//设置全局透明
		builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNotice(context));
		StringBuilder sb = new StringBuilder();
		// The text shows TalsaRenAdstrack.latest_version, not the version passed to
		// talsaRenVersionManage.
		sb.append(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeText1(context))
		  .append(TalsaRenAdstrack.latest_version)
		  .append(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeText2(context));
		builder.setMessage(sb.toString());
		// Not cancelable, so back press and outside touches do not close it; only the button does.
		builder.setCancelable(false);
		builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeOK(context),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Without a download URL the button only dismisses the dialog.
						if (TalsaRenAdstrack.down_url == null) {
							return;
						} else {
							// Locale.US keeps the lowercasing independent of the device locale;
							// only zh-cn gets UNION_ID appended to the URL.
							if (TalsaRen.LANG.toLowerCase(Locale.US).equals(
									"zh-cn")) {
								Intent intent = new Intent(
										"android.intent.action.VIEW",
										Uri.parse(TalsaRenAdstrack.down_url
												+ TalsaRen.UNION_ID));
								context.startActivity(intent);
							} else {
								Intent intent = new Intent(
										"android.intent.action.VIEW",
										Uri.parse(TalsaRenAdstrack.down_url));
								context.startActivity(intent);
							}
						}
					}
				});
		return builder.create();
	}

}
