/*
 * Changes a user's password. changePwd encrypts the new and the old password with TalsaRenRsa and
 * posts the username, both ciphertexts and the current LOGIN_AUTH_TOKEN to TalsaRen.CHANGE_PWD.
 * The listener gets the server's code as an int with its message; malformed-URL, I/O and
 * file-not-found errors arrive as -4, -2 and -3, and unparsable replies as -1. No static login
 * state is changed here.
 */
package com.talsaren.android.quavotoRsa;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.zaldano.TalsaRenRsa;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenChangePwdRsa {
	private static String TAG = "TalsaRenChangePwdRsa";

	// 修改密码
	public static void changePwd(Context context, String user_name, String password, String oldpwd,
			final TalsaRen.IChangePwdListener change_pwdListener) {
		String pwd_str64base;
		String oldpwd_str64base;
		Bundle parameters = new Bundle();

		pwd_str64base = TalsaRenRsa.rsaEncrypt(context,password);
		System.out.println("修改密码的新密码加密密文：" + pwd_str64base);
		
		oldpwd_str64base = TalsaRenRsa.rsaEncrypt(context,oldpwd);
		System.out.println("修改密码的旧密码加密密文："+oldpwd_str64base);
		
		parameters.putString("username", user_name);
		parameters.putString("password", pwd_str64base);
		parameters.putString("oldpwd", oldpwd_str64base);
		// The token comes from an earlier login, so this must follow one.
		parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);

		TalsaRenLogUtil.i(TAG, "user_name:"+user_name);
		TalsaRenLogUtil.i(TAG, "sign:"+TalsaRen.LOGIN_AUTH_TOKEN);
		
		TalsaRen.asyncRequest(TalsaRen.CHANGE_PWD, parameters, "POST", new TalsaRen.IRequestListener() {

			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				ex.printStackTrace();
				change_pwdListener.onComplete(-4, ex.getMessage());
			}

			@Override
			public void onIOException(IOException ex) {
				ex.printStackTrace();
				change_pwdListener.onComplete(-2, ex.getMessage());
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				ex.printStackTrace();
				change_pwdListener.onComplete(-3, ex.getMessage());
			}

			@Override
			public void onComplete(String response) {
				TalsaRenLogUtil.i(TAG, "change_pwd:"+response);

				try {
					// The raw reply is parsed directly; "code" must read as an integer string,
					// e.g. "0" becomes 0, while a value such as "ok" throws NumberFormatException.
					JSONObject jsonObj = new JSONObject(response);
					String code = jsonObj.getString("code");
					String message = jsonObj.getString("message");
					TalsaRenLogUtil.i(TAG, "change_pwd_code:"+code);
					TalsaRenLogUtil.i(TAG, "change_pwd_msg:"+message);
					change_pwdListener.onComplete(Integer.parseInt(code), message);
				} catch (Exception e) {
					TalsaRenExceptionUtil.handle(e);
					// -1 covers both a malformed reply and a non-integer code, with that
					// exception's message.
					change_pwdListener.onComplete(-1, e.getMessage());
				}
			}
		});
	}
}
