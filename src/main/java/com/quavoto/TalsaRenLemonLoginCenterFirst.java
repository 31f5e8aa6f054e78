package com.quavoto;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.quavoto.authorization.TalsaRenLemonLogin;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.ILemonLoginCenterListener;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * The first-login screen: TalsaRenLemonLoginCenter's popup, whose social buttons lemonLoginCenter
 * wires; this adds the guest button and the account-login button.
 */
public class TalsaRenLemonLoginCenterFirst {
	private static final String TAG = "TalsaRenLemonLoginCenterFirst";

	public static void lemonLoginCenterFirst(final Context context,
			final ILemonLoginCenterListener lemonloginCenterListener) {
		View rootView = TalsaRenLemonLoginCenter.rootView;
		Button btnFastLogin = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonfastlogin"));
		Button btnLogin = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonlogin"));
		btnFastLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TalsaRen.mSpinner.show();
				fastLogin(context, lemonloginCenterListener);
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TalsaRenLemonLoginCenter.popup.dismiss();
				TalsaRenLemonLogin.TalsaRenLemonlogin(context, lemonloginCenterListener);
			}
		});
		if (!TalsaRenLemonLoginCenter.popup.isShowing()) {
			TalsaRenLemonLoginCenter.popup.showAtLocation(((Activity) context).getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		}
	}

	/** Guest login: a fast register of this device. */
	static void fastLogin(final Context context, final ILemonLoginCenterListener lemonloginCenterListener) {
		Bundle parameters = new Bundle();
		String mob_id = TalsaRenUtil.getLocalDeviceId(context);
		if (mob_id == null) {
			mob_id = TalsaRenUtil.getLocalMacAddress(context);
		}
		parameters.putString("mob_id", mob_id);
		parameters.putString("udid", mob_id);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("clientVersion", "Android1.1.9");
		parameters.putString("sign", TalsaRenUtil.md5(mob_id + TalsaRen.GAMECODE + TalsaRen.KEY));
		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener() {
			@Override
			public void onComplete(String response) {
				TalsaRenResponse lemonResponse = new TalsaRenResponse(response);
				int code = lemonResponse.getCode();
				String message = lemonResponse.getMessage();
				String data = lemonResponse.getData();
				TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
				if (code == 0) {
					try {
						JSONObject jsonObject = TalsaRenUtil.parseJson(data);
						String userid = jsonObject.getString("user_id");
						TalsaRen.LOGIN_AUTH_USERID = userid;
						TalsaRen.LOGIN_AUTH_TOKEN = jsonObject.getString("sign");
						String type, nick, account;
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
						account = "guest";
						if (TalsaRen.db.isHaveLemonColumn(userid)) {
							TalsaRen.db.insert_lemonaccount_pwd(type, nick, account, TalsaRen.LOGIN_AUTH_TOKEN, userid);
						} else {
							TalsaRen.db.updateLemonData(type, nick, account, TalsaRen.LOGIN_AUTH_TOKEN, userid);
						}
						if (TalsaRen.db.select_lemonaccountTwice().getCount() == 0) {
							TalsaRen.db.insert_lemonaccount_pwdTwice(type, nick, account, TalsaRen.LOGIN_AUTH_TOKEN, userid);
						} else {
							TalsaRen.db.updateLemonDataTwice(type, nick, account, TalsaRen.LOGIN_AUTH_TOKEN, userid);
						}
					} catch (Exception e) {
						TalsaRenExceptionUtil.handle(e);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = TalsaRenLemonLoginCenter.popup;
					TalsaRen.TalsaRenHandler.sendMessage(msg);
					TalsaRen.TalsaRenHandler.sendEmptyMessage(7);
				} else {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = message;
					TalsaRen.TalsaRenHandler.sendMessage(msg);
				}
				lemonloginCenterListener.onComplete("guest", code, message, data);
			}

			@Override
			public void onIOException(IOException e) {
				failed(-2, e.getMessage(), lemonloginCenterListener);
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				failed(-3, e.getMessage(), lemonloginCenterListener);
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				failed(-4, e.getMessage(), lemonloginCenterListener);
			}
		});
	}

	static void failed(int code, String message, ILemonLoginCenterListener listener) {
		TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
		listener.onComplete("guest", code, message, "");
	}
}
