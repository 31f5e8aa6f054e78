/*
 * Logs a user in with an RSA-encrypted password. loginRsa encrypts the password with TalsaRenRsa,
 * builds a Bundle with the username, a device identifier and static game identifiers, and sends it
 * through TalsaRenTicket.sendTicket to the login URL. On a reply it reads code, message, data and
 * ticket sign through TalsaRenResponseRsa, stores user_id and sign from data in TalsaRen's static
 * login fields, and hands code, message and data to the listener. Errors reach the listener as -4
 * malformed URL, -1 JSON, -2 I/O and -3 file not found, each with null data.
 */
package com.talsaren.android.quavotoRsa;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.zaldano.TalsaRenRsa;
import com.zaldano.TalsaRenTicket;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class QuavoToRsa {

	private static String TAG = "QuavoToRsa";

	public static void loginRsa(Context context, String username, String password, final TalsaRen.ILoginListener loginListener) {
		// Only the encrypted value is put in the request; the plain password is not sent.
		String pwd_str64base = TalsaRenRsa.rsaEncrypt(context, password);
		System.out.println("登录密码加密密文：" + pwd_str64base);
		
		Bundle parameters = new Bundle();
		parameters.putString("username", username);
		parameters.putString("password", pwd_str64base);

		// Device id first, MAC address as the fallback when the device id is null.
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		} else {
			parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
		}

		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android1.1.9");

		TalsaRenTicket.sendTicket(TalsaRen.API_LOGIN_URL, parameters, "POST", new TalsaRen.ITicketRequestListener() {
			
			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				loginListener.onComplete(-4, ex.getMessage(), null);
			}
			
			@Override
			public void onJSONException(JSONException e) {
				loginListener.onComplete(-1, e.getMessage(), null);
			}
			
			@Override
			public void onIOException(IOException ex) {
				loginListener.onComplete(-2, ex.getMessage(), null);
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				loginListener.onComplete(-3, ex.getMessage(), null);
			}
			
			@Override
			public void onComplete(TalsaRenTicket response) {
				TalsaRenLogUtil.i(TAG, response.toString());
				// The ticket is turned back into a string and parsed again by TalsaRenResponseRsa.
				TalsaRenResponseRsa rsaResponse = new TalsaRenResponseRsa(response.toString());
				int code = rsaResponse.getCode();
				String message = rsaResponse.getMessage();
				String data = rsaResponse.getData();
				String ticketSign= rsaResponse.getTicketSign();
				
				TalsaRenLogUtil.i(TAG, "code:"+code);
				TalsaRenLogUtil.i(TAG, "msg:"+message);
				TalsaRenLogUtil.i(TAG, "data:"+data);
				TalsaRenLogUtil.i(TAG, "ticketSign:"+ticketSign);
				
				// Login state is overwritten whenever data parses, whatever the code; a parse
				// failure keeps the previous values and is only logged. The listener runs
				// afterwards in every case, so it already sees the updated fields.
				try {
					JSONObject jsonObject = TalsaRenUtil.parseJson(data);
					String userid = jsonObject.getString("user_id");
					String token = jsonObject.getString("sign");

					TalsaRen.LOGIN_AUTH_USERID = userid;
					TalsaRen.LOGIN_AUTH_TOKEN = token;

				} catch (Exception ex) {
					TalsaRenUtil.logd(TAG, ":Parse Json error:" + ex.getMessage());
				}

				loginListener.onComplete(code, message, data);
			}
		});
	}
}
