/*
 * Reports a finished Google Play purchase to the PAY_MARK endpoint. It merges the logged-in user,
 * game and channel fields held in TalsaRen with the caller's payment data and the Purchase's sku,
 * package name, order id and token. The POST runs asynchronously, and the reply's code and message
 * are only logged, so no caller is told the outcome.
 */
package com.talsaren.android.googleinapp.paymark;

import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/*Google play商店支付标记*/
public class TalsaRenPurchasePayMark {
	private static String TAG = "TalsaRenPurchasePayMark";

	/**
	 * The purchase must be non-null, because its getters are read directly while the bundle is
	 * built.
	 */
	public static void talsarenPurchasePayMark(String pay_ext,
			String pay_amount, String pay_currency, String serverId,
			Purchase purchase) {
		Log.d(TAG, "TalsaRenPurchasePayMark begin.");
		Bundle parameters = new Bundle();
		parameters.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		// The SDK version string is fixed here and repeated in the log line below, so the two must
		// change together.
		parameters.putString("v", "Android1.1.9");
		parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		parameters.putString("pay_ext", pay_ext);
		parameters.putString("cid", "13");
		parameters.putString("pay_amount", pay_amount);
		parameters.putString("pay_currency", pay_currency);
		parameters.putString("server_id", serverId);
		parameters.putString("item", purchase.getSku());
		parameters.putString("package_name", purchase.getPackageName());
		parameters.putString("orderId", purchase.getOrderId());
		parameters.putString("token", purchase.getToken());
		Log.i(TAG, "uid:" + TalsaRen.LOGIN_AUTH_USERID);
		Log.i(TAG, "product_id:" + TalsaRen.GAME_ID);
		Log.i(TAG, "union_id:" + TalsaRen.UNION_ID);
		Log.i(TAG, "child_union_id:" + TalsaRen.UNION_SUB_ID);
		Log.i(TAG, "game_code:" + TalsaRen.GAMECODE);
		Log.i(TAG, "sdk:Android1.1.9");
		// The sign value is the login token, so the log prints a mask instead of the token.
		Log.i(TAG, "sign:***");
		Log.i(TAG, "server_id:" + serverId);
		Log.i(TAG, "item:" + purchase.getSku());
		Log.i(TAG, "package_name:" + purchase.getPackageName());
		Log.i(TAG, "orderId:" + purchase.getOrderId());
		Log.i(TAG, "token:" + purchase.getToken());
		// This catch only covers exceptions thrown while the request is being started; network
		// failures arrive through the listener callbacks instead.
		try {

			TalsaRen.asyncRequest(TalsaRen.PAY_MARK, parameters, "POST",
					new TalsaRen.IRequestListener() {
						@Override
						public void onMalformedURLException(
								MalformedURLException ex) {
							ex.printStackTrace();
						}

						@Override
						public void onIOException(IOException ex) {
							ex.printStackTrace();
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException ex) {
							ex.printStackTrace();
						}

						@Override
						public void onComplete(String response) {
							// The value 0 is always replaced by the parsed code; if parsing fails,
							// control jumps to the catch and neither the success nor the failure
							// message is logged.
							int code = 0;
							Log.d(TAG,
									"PayMark Response msg ==========================>>"
											+ response);

							try {

								JSONObject json_obj = new JSONObject(response);
								// With org.json, getString throws when "code" or "message" is
								// missing, and the catch below handles that case.
								String code_str = json_obj.getString("code");
								String msg = json_obj.getString("message");
								Log.d(TAG, "code:" + code_str);
								Log.d(TAG, "msg:" + msg);
								code = Integer.parseInt(code_str);

								// A reply such as {"code":"0","message":"ok"} parses to 0 and logs
								// success; any other integer, such as "3", logs failure.
								if (code == 0) {
									Log.d(TAG,
											"TalsaRenPurchasePayMark successful.");
								} else if (code != 0) {
									Log.d(TAG,
											"TalsaRenPurchasePayMark fail.");
								}

							} catch (Exception e) {
								TalsaRenExceptionUtil.handle(e);
							}

						}
					});
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
	}
}
