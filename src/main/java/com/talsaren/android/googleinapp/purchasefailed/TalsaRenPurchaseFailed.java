/*
 * Reports a completed Google Play purchase to a callback endpoint with one asynchronous POST and
 * only logs what comes back. The static report method builds a Bundle from TalsaRen's static game
 * and login fields, the caller's pay_ext and server_id, and the Purchase's SKU, package name,
 * order id and token, then passes it to TalsaRen.asyncRequest. The listener prints transport
 * exceptions and logs the response's code and message, so callers get no result. The singleton
 * holder is unrelated to the report method, which needs no instance.
 */
package com.talsaren.android.googleinapp.purchasefailed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenPurchaseFailed {

	private static final String TAG = "TalsaRenPurchaseFailed";

	public TalsaRenPurchaseFailed(Context context) {
	}

	public static TalsaRenPurchaseFailed purchaseFailedInstance;

	/**
	 * Lazily creates one shared instance; synchronized so two first calls cannot both create one.
	 * The context goes to a constructor with an empty body.
	 */
	public synchronized static TalsaRenPurchaseFailed getInstance(Context context) {
		if (purchaseFailedInstance == null) {
			purchaseFailedInstance = new TalsaRenPurchaseFailed(context);
		}
		return purchaseFailedInstance;
	}

	/**
	 * 支付后台返回信息的接口
	 */
	public static void LemonGamepurchasefailed(String pay_ext,String server_id,Purchase purchase,IabResult result) {
		// uid and sign are read from static login state, so this should run after a login has set
		// TalsaRen.LOGIN_AUTH_USERID and LOGIN_AUTH_TOKEN; otherwise whatever those fields hold is
		// sent.
		Bundle parameters = new Bundle();
		parameters.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android1.1.9");
		parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		parameters.putString("pay_ext", pay_ext);
		parameters.putString("cid", "13");
		parameters.putString("server_id", server_id);
		
		//google内购所必须传入的参数
		parameters.putString("item", purchase.getSku());
		// These Purchase reads sit outside the try below, so a null purchase throws
		// NullPointerException to the caller instead of reaching TalsaRenExceptionUtil.
		parameters.putString("package_name", purchase.getPackageName());
		parameters.putString("orderId", purchase.getOrderId());
		parameters.putString("token", purchase.getToken());

		try {

			// Only exceptions thrown by this call itself reach the outer catch; request outcomes
			// arrive through the listener methods.
			TalsaRen.asyncRequest(TalsaRen.GOOGLEPLAYV3_CALLBACK_URL, parameters, "POST",
					new TalsaRen.IRequestListener() {

						@Override
						public void onMalformedURLException(MalformedURLException ex) {
							ex.printStackTrace();
						}

						@Override
						public void onIOException(IOException ex) {
							ex.printStackTrace();
						}

						@Override
						public void onFileNotFoundException(FileNotFoundException ex) {
							ex.printStackTrace();
						}

						@Override
						public void onComplete(String response) {
							Log.d(TAG, "PurchaseFailed Response msg ==========================>>" + response);

							try {
								// The body must be a JSON object with "code" and "message"; a
								// non-JSON body or a missing key throws and goes to
								// TalsaRenExceptionUtil instead of being logged.
								JSONObject json_obj = new JSONObject(response);
								String code_str = json_obj.getString("code");
								String msg = json_obj.getString("message");
								
								Log.d(TAG,"code:" + code_str);
								Log.d(TAG,"msg:" + msg);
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
