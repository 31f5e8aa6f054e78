/*
 * Registers an account by encrypting the password with TalsaRenRsa, packing it with device and
 * game identifiers into a Bundle, and posting it asynchronously to TalsaRen.API_REGIST_URL. Every
 * outcome reaches the caller's loginListener: transport failures arrive as negative codes with
 * null data, and a server reply arrives as its parsed code, message and data. On code 0 the reply
 * also fires an ad-tracking event and copies user_id and sign into static TalsaRen fields before
 * the listener runs, so listener code can already read them.
 */
package com.talsaren.android.quavotoRsa;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.zaldano.TalsaRenRsa;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenRegistRsa {
	
	private static String TAG = "TalsaRenRegistRsa";

	/***
	 * 注册
	 * 
	 * @param context
	 * 			上下文
	 * @param username
	 * 			注册用户名
	 * @param password
	 * 			注册密码
	 * @param loginListener
	 * 			注册回调监听器
	 */
	public static void regist(final Context context, final String username, final String password, final TalsaRen.ILoginListener loginListener) {
		Bundle parameters = new Bundle();

		/**
		 * 公钥加密
		 */
		String pwd_str64base = TalsaRenRsa.rsaEncrypt(context, password);
		System.out.println("注册密码加密密文：" + pwd_str64base);
		TalsaRenLogUtil.i(TAG, "注册密码加密密文：" + pwd_str64base);

		parameters.putString("username", username);
		// Only the value returned by rsaEncrypt goes into the request; the plain password is not
		// put in the Bundle.
		parameters.putString("password", pwd_str64base);

		// fall back to the MAC address when no device id is available
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			parameters.putString(
					"udid",
					TalsaRenUtil
							.getLocalDeviceId(context));
		} else {
			// The server sees either identifier under the same "udid" key, so it cannot tell which
			// one it received.
			parameters.putString("udid",
					TalsaRenUtil.getLocalMacAddress(context));

		}
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android1.1.9");// sdk版本
		TalsaRen
				.asyncRequest(TalsaRen.API_REGIST_URL,
						parameters, "POST",
						new TalsaRen.IRequestListener() {

							// Each transport failure has its own negative code (-4 malformed URL,
							// -2 I/O, -3 file not found) and carries the exception message with
							// null data.
							@Override
							public void onMalformedURLException(
									MalformedURLException e) {
								// MalformedURL exception
								loginListener.onComplete(-4,
										e.getMessage(), null);

							}

							@Override
							public void onIOException(IOException e) {
								// IO exception
								loginListener.onComplete(-2,
										e.getMessage(), null);

							}

							@Override
							public void onFileNotFoundException(
									FileNotFoundException e) {
								// FileNotFound exception
								loginListener.onComplete(-3,
										e.getMessage(), null);

							}

							@Override
							public void onComplete(String response) {
								TalsaRenResponse lemonResponse = new TalsaRenResponse(response);
								// 返回数据格式
								int code = lemonResponse.getCode();
								String message = lemonResponse.getMessage();
								String data = lemonResponse.getData();

								// 解析成功
								if (code == 0) {

									// ===========adstrack===========
									TalsaRenAdstrack.get_adsTrack(context,TalsaRen.GAME_ID,TalsaRen.UNION_ID,
											TalsaRen.ActionNameRegist);
									// ================================
									
									try {
										// 保存登录user_id和sign
										org.json.JSONObject jsonObject = TalsaRenUtil
												.parseJson(data);
										// Both values are read before either static field is
										// assigned, so a reply that lacks one of them leaves both
										// fields unchanged.
										String userid = jsonObject
												.getString("user_id");
										String token = jsonObject
												.getString("sign");
										TalsaRen.LOGIN_AUTH_USERID = userid;
										TalsaRen.LOGIN_AUTH_TOKEN = token;
									} catch (Exception e) {
										// A parse error is only logged; the listener below still
										// gets code 0 with the raw data.
										TalsaRenUtil.logd(TAG,
												":Parse Json error:"
														+ e.getMessage());
									}

								}
								// Runs for every server reply, whatever its code, after any token
								// fields have been stored.
								loginListener.onComplete(code,
										message, data);
							}

						});

	}

}
