/*
 * Runs a Google Play purchase check as a started service. For the product id given in the intent,
 * it queries the shared TalsaRen.mHelper inventory, logs any owned purchase and its SKU details,
 * and consumes that purchase when TalsaRen.verifyDeveloperPayload accepts it. A successful consume
 * leads to TalsaRenGooglePlayV3_ConsumeFinish, which POSTs the purchase to the callback URL. The
 * server's code, or a failed inventory query, is then passed to TalsaRen.PURCHASE_LISTENER as 0
 * for success and 1 for failure. Each stage is asynchronous, so every callback first checks that
 * mHelper has not been set to null in the meantime.
 */
package com.talsaren.android.googleinapp;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.googleinapp.util.Inventory;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.googleinapp.util.SkuDetails;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONObject;

//支付保存信息
//支持消耗性物品
public class purchaseService extends Service {
	private static String TAG = "purchaseService";

	/**
	 * Returning null means clients cannot bind; the service can only be started with an intent.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		TalsaRenLogUtil.i(TAG, "purchaseService.onCreate()\u00a0executed");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TalsaRenLogUtil.i(TAG, "purchaseService.onDestroy()\u00a0executed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The amount and currency stay null, and that null is what reaches the server request and
		// the currency and amount log lines.
		final String pay_amount = null;
		final String pay_currency = null;
		// The intent is dereferenced directly, so this path assumes the service was started with
		// an intent that carries these extras.
		final String pay_ext = intent.getStringExtra("pay_ext");
		ArrayList<String> additionalSkuList = intent.getStringArrayListExtra("additionalSkuList");
		final String productId = intent.getStringExtra("productId");
		final String serverId = intent.getStringExtra("serverId");

		// The true flag asks for SKU details as well as owned purchases, which the hasDetails
		// branch below reads.
		TalsaRen.mHelper.queryInventoryAsync(true, additionalSkuList,
			new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
					Log.d(TAG, "Query inventory finished."+productId);
					Log.d(TAG, "Query inventory finished."+inventory);
					// Have we been disposed of in the meantime? If so, quit.
					if (TalsaRen.mHelper == null)
						return;

					if (result.isFailure()) {
						Log.d(TAG, "Query inventory finished."+productId + ",data"+result);
						// A failed query reports code 1 to the purchase listener, with the
						// result's text as the message, and stops before any consume.
						TalsaRen.PURCHASE_LISTENER.onComplete(1, result + "");
						return;
					} else {
						Log.d(TAG, "Query inventory was successful--."+productId);
					}

					Purchase myPurchase = null;
					// A purchase for productId appears here only while it is owned, so an already
					// consumed item leaves myPurchase null.
					if (inventory.hasPurchase(productId)) {
						myPurchase = inventory.getPurchase(productId);
						Log.d(TAG, " myPurchase:" + myPurchase);
						if (myPurchase != null) {
							Log.d(TAG,
								"Query inventory was successful myPurchase=====");
							Log.d(TAG, " myPurchase.itemType():"
								+ myPurchase.getItemType());
							Log.d(TAG, " myPurchase.getOrderId():"
								+ myPurchase.getOrderId());
							Log.d(TAG, " myPurchase.getOriginalJson():"
								+ myPurchase.getOriginalJson());
							Log.d(TAG, " myPurchase.getPurchaseState():"
								+ myPurchase.getPurchaseState());
							Log.d(TAG, " myPurchase.getPurchaseTime():"
								+ myPurchase.getPurchaseTime());
							Log.d(TAG, " myPurchase.getSku():"
								+ myPurchase.getSku());
							Log.d(TAG, " myPurchase.getToken():"
								+ myPurchase.getToken());
							Log.d(TAG, " myPurchase.getSignature():"
								+ myPurchase.getSignature());
							Log.d(TAG, " myPurchase.getPackageName():"
								+ myPurchase.getPackageName());
							Log.d(TAG, " myPurchase.getDeveloperPayload():"
								+ myPurchase.getDeveloperPayload());
						}
					}

					// The SKU details are only logged and never affect whether a consume happens.
					if (inventory.hasDetails(productId)) {
						SkuDetails skuDetails = inventory
							.getSkuDetails(productId);
						Log.d(TAG, "skuDetails my:" + skuDetails);
						if (skuDetails != null) {
							Log.d(TAG,
								"Query inventory was successful skuDetails=====");
							Log.d(TAG,
								"skuDetails.getDescription():"
									+ skuDetails.getDescription());
							Log.d(TAG, "skuDetails.getPrice():"
								+ skuDetails.getPrice());
							Log.d(TAG,
								"skuDetails.getSku():" + skuDetails.getSku());
							Log.d(TAG,
								"skuDetails.getTitle():"
									+ skuDetails.getTitle());
							Log.d(TAG,
								"skuDetails.getType():" + skuDetails.getType());
						}
					}

					// A consume starts only when an owned purchase exists and its developer
					// payload verifies; otherwise the listener receives no call from this path.
					if (myPurchase != null
						&& TalsaRen.verifyDeveloperPayload(myPurchase)) {
						TalsaRen.mHelper
							.consumeAsync(
								inventory.getPurchase(productId),
								new IabHelper.OnConsumeFinishedListener() {
									public void onConsumeFinished(
										Purchase purchase, IabResult result) {
										Log.d(TAG, "Consumption finished. Purchase: "
											+ purchase
											+ ", result: "
											+ result);

										// if we were disposed of in the
										// meantime, quit.
										if (TalsaRen.mHelper == null)
											return;

										// The server is notified only after a successful consume,
										// so a failed consume never reaches the payment callback
										// URL.
										if (result.isSuccess()) {
											TalsaRenGooglePlayV3_ConsumeFinish(
												serverId, purchase,
												pay_ext, pay_amount,
												pay_currency);
										} else {
											// A consume error is only logged, and the purchase
											// listener is not told.
											Log.d(TAG, "Consumption error.");
										}
										Log.d(TAG, "End consumption flow.");
									}

								});
					}
				}
			});
		// This returns at once, while the inventory query is still running, and uses the base
		// Service's start mode.
		return super.onStartCommand(intent, flags, startId);

	}

	// 验证商品支付信息是否异常
	static void TalsaRenGooglePlayV3_ConsumeFinish(String serverId,
		Purchase purchase, String pay_ext, final String pay_amount,
		final String pay_currency) {
		Log.d(TAG, "Consumption successful. Provisioning.");
		Log.d(TAG,
			"Consumption successful. Provisioning.=======>purchaseService");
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
		parameters.putString("pay_amount", pay_amount);
		parameters.putString("pay_currency", pay_currency);
		parameters.putString("server_id", serverId);
		parameters.putString("item", purchase.getSku());
		parameters.putString("package_name", purchase.getPackageName());
		parameters.putString("orderId", purchase.getOrderId());
		parameters.putString("token", purchase.getToken());
		Log.i(TAG, "2222222222");
		Log.i(TAG, "uid:" + TalsaRen.LOGIN_AUTH_USERID);
		Log.i(TAG, "product_id:" + TalsaRen.GAME_ID);
		Log.i(TAG, "union_id:" + TalsaRen.UNION_ID);
		Log.i(TAG, "child_union_id:" + TalsaRen.UNION_SUB_ID);
		Log.i(TAG, "game_code:" + TalsaRen.GAMECODE);
		Log.i(TAG, "sdk:Android1.1.9");
		Log.i(TAG, "sign:***");
		Log.i(TAG, "server_id:" + serverId);
		Log.i(TAG, "item:" + purchase.getSku());
		Log.i(TAG, "package_name:" + purchase.getPackageName());
		Log.i(TAG, "orderId:" + purchase.getOrderId());
		Log.i(TAG, "token:" + purchase.getToken());

		try {
			TalsaRen.asyncRequest(TalsaRen.GOOGLEPLAYV3_CALLBACK_URL,
				parameters, "POST", new TalsaRen.IRequestListener() {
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

						Log.d(TAG,
							"Response msg ==========================>>"
								+ response);
						// The spinner is dismissed before the response is parsed, so it closes on
						// any completed reply, even one that fails to parse.
						TalsaRen.mSpinner_googleplay.dismiss();
						try {

							JSONObject json_obj = new JSONObject(response);
							String code_str = json_obj.getString("code");
							String msg = json_obj.getString("message");
							Log.d(TAG, "code:" + code_str);
							Log.d(TAG, "msg:" + msg);
							int code = Integer.parseInt(code_str);

							// For example, a code of "0" reports (0, success message) to the
							// listener, while "2" reports (1, failure message).
							if (code == 0) {

								TalsaRenLogUtil.i(TAG,
									"appsflyer货币类型："+pay_currency);
								TalsaRenLogUtil.i(TAG,
									"appsflyer货币钱数："+pay_amount);
								TalsaRen.PURCHASE_LISTENER.onComplete(0,
									"支付成功");
							} else if (code != 0) {
								TalsaRen.PURCHASE_LISTENER.onComplete(1,
									"支付失败");
							}

						} catch (Exception e) {
							TalsaRenExceptionUtil.handle(e);
						}

					}
				});

		} catch (Exception e) {
			// This only catches exceptions raised while starting the request, not failures in the
			// later callbacks.
			TalsaRenExceptionUtil.handle(e);
		}
	}

}
