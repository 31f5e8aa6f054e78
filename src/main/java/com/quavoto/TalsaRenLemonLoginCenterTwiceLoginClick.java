/*
 * Handles a tap on the second-login screen: it shows the shared spinner, settles which remembered
 * account to use, and sends one asynchronous POST shaped for that account's type. The account
 * lives in static fields on TalsaRenLemonLoginCenterTwice. When person_type is still null, those
 * fields are first filled from the database's twice-nick record, and they keep those values for
 * later taps. A "lemon" account with a real name goes to API_LOGIN_URL with username and password.
 * Guest and social accounts go to API_FREGIST_URL with an md5 sign. Each reply is handed to a
 * type-specific listener that wraps the caller's ILemonLoginCenterListener.
 */
package com.quavoto;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.HashMap;

/**
 * Click handler for the second-login screen. It picks a login request by the stored account type
 * and sends it, or posts the ProgressDialogDismiss message when no account type is known.
 */
class TalsaRenLemonLoginCenterTwiceLoginClick implements View.OnClickListener {
	/**
	 * Used only for the device id, MAC address and IP lookups that fill the request parameters,
	 * and by the guest reply listener.
	 */
	private final Context context;
	/**
	 * Not called here; it is passed into whichever response listener the chosen branch creates, so
	 * the login result reaches the caller from there.
	 */
	private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

	TalsaRenLemonLoginCenterTwiceLoginClick(Context context, TalsaRen.ILemonLoginCenterListener listener) {
		this.context = context;
		this.lemonloginCenterListener = listener;
	}

	@Override
	public void onClick(View arg0) {
		// The spinner goes up before the account type is known. On the no-type path it is taken
		// down by the ProgressDialogDismiss message posted at the end.
		TalsaRen.mSpinner.show();

		TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "person_type1:" + TalsaRenLemonLoginCenterTwice.person_type);
		if (TalsaRenLemonLoginCenterTwice.person_type == null) {
			// fall back to the account stored for the second login
			// The four fields below are read from this map as a group. Any key the map lacks
			// leaves its field null, and person_type may still be null after this block.
			HashMap<String, String> map = TalsaRen.db.select_lemonaccountTwiceNick();

			TalsaRenLemonLoginCenterTwice.person_type = map.get("type");
			TalsaRenLemonLoginCenterTwice.person_nick = map.get("nick");
			TalsaRenLemonLoginCenterTwice.person_name = map.get("name");
			TalsaRenLemonLoginCenterTwice.person_pwd = map.get("pwd");

			TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "默认：" + TalsaRenLemonLoginCenterTwice.person_type);
			TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "默认：" + TalsaRenLemonLoginCenterTwice.person_nick);
			TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "默认：" + TalsaRenLemonLoginCenterTwice.person_name);
			// The password is masked as *** when present; a missing password logs as the text
			// null.
			TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "默认："
					+ (TalsaRenLemonLoginCenterTwice.person_pwd != null ? "***" : null));
		}
		TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "person_type2:" + TalsaRenLemonLoginCenterTwice.person_type);

		// Exactly one branch below can run, chosen by person_type. A type none of them names sends
		// no request and posts no dismiss message.
		if (TalsaRenLemonLoginCenterTwice.person_type != null) {
			if (TalsaRenLemonLoginCenterTwice.lemontextView.getText().toString().trim() == null) {
				Message exception_msg = new Message();
				exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
				TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
			}
			// A "lemon" record named "guest" skips this branch and is handled by the guest branch
			// below.
			if (TalsaRenLemonLoginCenterTwice.person_type.equals("lemon")
					&& !TalsaRenLemonLoginCenterTwice.person_name.equals("guest")) {
				Bundle params = new Bundle();
				params.putString("username", TalsaRenLemonLoginCenterTwice.person_name);
				params.putString("password", TalsaRenLemonLoginCenterTwice.person_pwd);
				// The udid prefers the device id and falls back to the MAC address when the device
				// id is null. The guest branch applies the same rule.
				if (TalsaRenUtil.getLocalDeviceId(context) != null) {
					params.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
				} else {
					params.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
				}
				params.putString("product_id", TalsaRen.GAME_ID);
				params.putString("union_id", TalsaRen.UNION_ID);
				params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
				params.putString("game_code", TalsaRen.GAMECODE);
				// This request carries no sign, unlike every API_FREGIST_URL request in the
				// branches below.
				params.putString("v", "Android1.1.9");
				TalsaRen.asyncRequest(TalsaRen.API_LOGIN_URL, params, "POST",
						new TalsaRenLemonLoginCenterTwiceLemonListener(lemonloginCenterListener));
			} else if (TalsaRenLemonLoginCenterTwice.person_type.equals("guest")
					|| (TalsaRenLemonLoginCenterTwice.person_type.equals("lemon")
					&& TalsaRenLemonLoginCenterTwice.person_name.equals("guest"))) {
				Bundle params = new Bundle();
				// mob_id is kept in a local so the identifier put into the params also feeds the
				// sign. For example, mob_id "X", GAMECODE "G" and KEY "K" give md5("XGK").
				String mob_id = "";
				if (TalsaRenUtil.getLocalDeviceId(context) != null) {
					mob_id = TalsaRenUtil.getLocalDeviceId(context);
					params.putString("mob_id", TalsaRenUtil.getLocalDeviceId(context));
				} else {
					mob_id = TalsaRenUtil.getLocalMacAddress(context);
					params.putString("mob_id", TalsaRenUtil.getLocalMacAddress(context));
				}
				params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));

				if (TalsaRenUtil.getLocalDeviceId(context) != null) {
					params.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
				} else {
					params.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
				}
				params.putString("product_id", TalsaRen.GAME_ID);
				params.putString("union_id", TalsaRen.UNION_ID);
				params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
				params.putString("game_code", TalsaRen.GAMECODE);
				// The guest branch sends its version under the key clientVersion, where the other
				// branches use v.
				params.putString("clientVersion", "Android1.1.9");
				params.putString("sign", TalsaRenUtil.md5(mob_id + TalsaRen.GAMECODE + TalsaRen.KEY));

				TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, params, "POST",
						new TalsaRenLemonLoginCenterTwiceGuestListener(context, lemonloginCenterListener));

			} else if (TalsaRenLemonLoginCenterTwice.person_type.equals("qqweibo")) {
				// The social branches reuse the stored fields: person_name becomes mob_id and
				// person_pwd becomes access_token.
				Bundle params = new Bundle();
				params.putString("mob_id", TalsaRenLemonLoginCenterTwice.person_name);
				params.putString("access_token", TalsaRenLemonLoginCenterTwice.person_pwd);
				params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
				// Across the qqweibo, sinaweibo, facebook, googleplus and twitter branches, only
				// this expand_mark value and the listener class differ.
				params.putString("expand_mark", "qq");
				params.putString("product_id", TalsaRen.GAME_ID);
				params.putString("union_id", TalsaRen.UNION_ID);
				params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
				params.putString("game_code", TalsaRen.GAMECODE);
				params.putString("v", "Android1.1.9");
				// The sign concatenates the stored name, GAMECODE and KEY in that order, the same
				// formula the guest branch applies to its device identifier.
				params.putString("sign", TalsaRenUtil.md5(TalsaRenLemonLoginCenterTwice.person_name + TalsaRen.GAMECODE
						+ TalsaRen.KEY));
				TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, params, "POST",
						new TalsaRenLemonLoginCenterTwiceQQListener(lemonloginCenterListener));
			} else if (TalsaRenLemonLoginCenterTwice.person_type.equals("sinaweibo")) {
				Bundle params = new Bundle();
				params.putString("mob_id", TalsaRenLemonLoginCenterTwice.person_name);
				params.putString("access_token", TalsaRenLemonLoginCenterTwice.person_pwd);
				params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
				params.putString("expand_mark", "sina");
				params.putString("product_id", TalsaRen.GAME_ID);
				params.putString("union_id", TalsaRen.UNION_ID);
				params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
				params.putString("game_code", TalsaRen.GAMECODE);
				params.putString("v", "Android1.1.9");
				params.putString("sign", TalsaRenUtil.md5(TalsaRenLemonLoginCenterTwice.person_name + TalsaRen.GAMECODE
						+ TalsaRen.KEY));
				TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, params, "POST",
						new TalsaRenLemonLoginCenterTwiceSinaListener(lemonloginCenterListener));
			} else if (TalsaRenLemonLoginCenterTwice.person_type.equals("facebook")) {
				TalsaRen.mSpinner.show();
				Bundle params = new Bundle();
				params.putString("mob_id", TalsaRenLemonLoginCenterTwice.person_name);
				params.putString("access_token", TalsaRenLemonLoginCenterTwice.person_pwd);
				params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
				params.putString("expand_mark", "facebook");
				params.putString("product_id", TalsaRen.GAME_ID);
				params.putString("union_id", TalsaRen.UNION_ID);
				params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
				params.putString("game_code", TalsaRen.GAMECODE);
				params.putString("v", "Android1.1.9");
				params.putString("sign", TalsaRenUtil.md5(TalsaRenLemonLoginCenterTwice.person_name + TalsaRen.GAMECODE
						+ TalsaRen.KEY));
				TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, params, "POST",
						new TalsaRenLemonLoginCenterTwiceFacebookListener(lemonloginCenterListener));
			} else if (TalsaRenLemonLoginCenterTwice.person_type.equals("googleplus")) {
				TalsaRen.mSpinner.show();
				Bundle params = new Bundle();
				params.putString("mob_id", TalsaRenLemonLoginCenterTwice.person_name);
				params.putString("access_token", TalsaRenLemonLoginCenterTwice.person_pwd);
				params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
				params.putString("expand_mark", "googleplus");
				params.putString("product_id", TalsaRen.GAME_ID);
				params.putString("union_id", TalsaRen.UNION_ID);
				params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
				params.putString("game_code", TalsaRen.GAMECODE);
				params.putString("v", "Android1.1.9");
				params.putString("sign", TalsaRenUtil.md5(TalsaRenLemonLoginCenterTwice.person_name + TalsaRen.GAMECODE
						+ TalsaRen.KEY));
				TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, params, "POST",
						new TalsaRenLemonLoginCenterTwiceGooglePlusListener(lemonloginCenterListener));
			} else if (TalsaRenLemonLoginCenterTwice.person_type.equals("twitter")) {
				TalsaRen.mSpinner.show();
				Bundle params = new Bundle();
				params.putString("mob_id", TalsaRenLemonLoginCenterTwice.person_name);
				params.putString("access_token", TalsaRenLemonLoginCenterTwice.person_pwd);
				params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
				params.putString("expand_mark", "twitter");
				params.putString("product_id", TalsaRen.GAME_ID);
				params.putString("union_id", TalsaRen.UNION_ID);
				params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
				params.putString("game_code", TalsaRen.GAMECODE);
				params.putString("v", "Android1.1.9");
				params.putString("sign", TalsaRenUtil.md5(TalsaRenLemonLoginCenterTwice.person_name + TalsaRen.GAMECODE
						+ TalsaRen.KEY));
				TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, params, "POST",
						new TalsaRenLemonLoginCenterTwiceTwitterListener(lemonloginCenterListener));
			}
		} else {
			// 登录失败
			Message exception_msg = new Message();
			// The ProgressDialogDismiss message goes to the shared TalsaRen handler. It is the same code sent above when
			// the account field's text check fires.
			exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
			// This is the only place the no-account case ends: no request is sent, and the handler
			// receives the dismiss code for the spinner shown above.
			TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
		}
	}
}
