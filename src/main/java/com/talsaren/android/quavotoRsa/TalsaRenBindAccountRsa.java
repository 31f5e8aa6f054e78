/*
 * Binds a username and password to the account currently logged in on this device. bind encrypts
 * the password with TalsaRenRsa and posts it with the username, the caller's udid as mob_id,
 * static game identifiers and the current LOGIN_AUTH_TOKEN as sign to TalsaRen.BIND_ACCOUNT. On a
 * reply, user_id and sign from data replace the static login fields whenever data parses, and the
 * listener receives data for code 0 or an empty string otherwise. Transport errors reach the
 * listener as -2, -3 or -4 with null data.
 */
package com.talsaren.android.quavotoRsa;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.zaldano.TalsaRenRsa;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenBindAccountRsa {

	private static String TAG = "TalsaRenBindAccountRsa";

	public static void bind(final Context context, String username, String password, String udid,
			final TalsaRen.IBindAccountListener bind_accountListener) {

		Bundle parameters = new Bundle();
		// The udid argument is sent as mob_id only; no separate udid field is added here.
		parameters.putString("mob_id", udid);

		String pwd_str64base;
		pwd_str64base = TalsaRenRsa.rsaEncrypt(context, password);
		System.out.println("注绑定密码加密密文：" + pwd_str64base);
		TalsaRenLogUtil.i(TAG, "绑定密码加密密文：" + pwd_str64base);

		parameters.putString("username", username);
		parameters.putString("password", pwd_str64base);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android1.1.9");
		// The token from an earlier login or auto-registration; bind must follow a call that set
		// it.
		parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);

		TalsaRen.asyncRequest(TalsaRen.BIND_ACCOUNT, parameters, "POST", new TalsaRen.IRequestListener() {

			@Override
			public void onComplete(String response) {
				// 先解析响应
				TalsaRenResponse lemonResponse = new TalsaRenResponse(response);
				final int code = lemonResponse.getCode();
				final String message = lemonResponse.getMessage();
				TalsaRenLogUtil.i("info", message);
				final String data = lemonResponse.getData();

				// 响应数据分成code,message,data三部分，需要data再进行一次解析
				try {
					// Parsing happens before the code is checked, so login fields can change even
					// on a non-zero code if data carries user_id and sign.
					JSONObject jsonObject = TalsaRenUtil.parseJson(data);
					String userid = jsonObject.getString("user_id");
					String token = jsonObject.getString("sign");

					TalsaRen.LOGIN_AUTH_USERID = userid;
					TalsaRen.LOGIN_AUTH_TOKEN = token;

				} catch (Exception ex) {
					TalsaRenUtil.logd(TAG, ":Parse Json error:" + ex.getMessage());
				}

				// Non-zero codes pass "" rather than null, which tells them apart from transport
				// errors that pass null.
				if (code == 0) {
					bind_accountListener.onComplete(code, message, data);
				} else {
					bind_accountListener.onComplete(code, message, "");
				}
			}

			@Override
			public void onIOException(IOException ex) {
				bind_accountListener.onComplete(-2, ex.getMessage(), null);
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				bind_accountListener.onComplete(-3, ex.getMessage(), null);

			}

			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				bind_accountListener.onComplete(-4, ex.getMessage(), null);
			}
		});
	}
}
