/*
 * Wires the first-login popup's two buttons and then shows the popup centred over the activity's
 * window. The guest button shows the spinner and fast-registers this device. On success, it stores
 * the account through TalsaRenLemonBtn.stored, and every outcome goes through
 * TalsaRenLemonBtn.report. The account button closes the popup and opens the account login screen
 * instead. TalsaRenLemonLoginCenter.rootView and popup must already exist, and the context must be
 * an Activity.
 */
package com.quavoto;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.quavoto.authorization.TalsaRenLemonBtn;
import com.quavoto.authorization.TalsaRenLemonLogin;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.ILemonLoginCenterListener;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.quavotoRsa.TalsaRenAutoRegistRsa;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

import org.json.JSONObject;

/**
 * The first-login screen: TalsaRenLemonLoginCenter's popup, whose social buttons lemonLoginCenter
 * wires; this adds the guest button and the account-login button.
 */
public class TalsaRenLemonLoginCenterFirst {
	public static void lemonLoginCenterFirst(final Context context,
			final ILemonLoginCenterListener lemonloginCenterListener) {
		// The buttons are looked up in the shared view of TalsaRenLemonLoginCenter, so that view
		// must be inflated before this call or the lookups fail.
		View rootView = TalsaRenLemonLoginCenter.rootView;
		Button btnFastLogin = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonfastlogin"));
		Button btnLogin = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonlogin"));
		btnFastLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TalsaRenLemonBtn.report sends ProgressDialogDismiss on every outcome, and that
				// is what closes this spinner again.
				TalsaRen.mSpinner.show();
				fastLogin(context, lemonloginCenterListener);
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before the login screen opens, so the two never show at
				// once.
				TalsaRenLemonLoginCenter.popup.dismiss();
				TalsaRenLemonLogin.TalsaRenLemonlogin(context, lemonloginCenterListener);
			}
		});
		// Calling this again while the popup is up leaves it as it is instead of showing it a
		// second time.
		if (!TalsaRenLemonLoginCenter.popup.isShowing()) {
			TalsaRenLemonLoginCenter.popup.showAtLocation(((Activity) context).getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		}
	}

	/** Guest login: the auto-register (a fast register) of this device. */
	static void fastLogin(final Context context, final ILemonLoginCenterListener lemonloginCenterListener) {
		String mob_id = TalsaRenUtil.getLocalDeviceId(context);
		// When there is no device id, the MAC address is sent as mob_id instead.
		if (mob_id == null) {
			mob_id = TalsaRenUtil.getLocalMacAddress(context);
		}
		TalsaRenAutoRegistRsa.autoRegist(context, mob_id, new TalsaRen.ILoginListener() {
			@Override
			public void onComplete(int code, String message, String data) {
				if (code == 0) {
					try {
						JSONObject jsonObject = TalsaRenUtil.parseJson(data);
						String userid = jsonObject.getString("user_id");
						String type, nick;
						// A need_bind of 0 means the server already has a named account, so it is
						// stored as "lemon" under its user_name. Otherwise the nick is a language
						// prefix plus the id; for example, user_id "1024" with LANG "en" gives
						// "Guest1024".
						if (Integer.parseInt(jsonObject.getString("need_bind")) == 0) {
							type = "lemon";
							nick = jsonObject.getString("user_name");
						} else {
							type = "guest";
							if (TalsaRen.LANG.equals("zh-cn") || TalsaRen.LANG.equals("zh-sg")) {
								nick = "游客" + userid;
							} else if (TalsaRen.LANG.equals("zh-tw")) {
								nick = "遊客" + userid;
							} else {
								nick = "Guest" + userid;
							}
						}
						// The account column holds the literal "guest", and pwd holds whatever
						// TalsaRen.LOGIN_AUTH_TOKEN contains at this moment.
						TalsaRenLemonBtn.stored(type, nick, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
					} catch (Exception e) {
						TalsaRenExceptionUtil.handle(e);
					}
				}
				// The report runs whether or not storing succeeded, and a null data is passed on
				// as "".
				TalsaRenLemonBtn.report("guest", code, message, data == null ? "" : data, lemonloginCenterListener);
			}
		});
	}
}
