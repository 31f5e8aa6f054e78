/*
 * Shows a full-screen WebView for a purchase page and lets that page's script call back into the
 * app. The URL comes from the "purchase_url" intent extra, and it is loaded only when it starts
 * with the SDK server prefix. Through the "_script_2_java_" bridge the page can close, report a
 * finished purchase, or start a Google in-app purchase through TalsaRen.googleInAppPurchasev3 with
 * this activity. Close and a confirmed back press report code 1 to TalsaRen.PURCHASE_LISTENER, and
 * finish reports 0, each right after finish() is called. Activity results are passed to
 * TalsaRen.mHelper so that the billing flow started by doGoogle can complete.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONObject;

public class TalsaRenWebviewPurchase extends Activity {

	private final static String TAG="TalsaRenPurchaseObject";

	private ProgressDialog mSpinner;// 加页面显示轮圈
	private WebView mWebView;// webview
	private FrameLayout mContent;// webview容器

	/**
	 * Holds the purchase URL; it is static and set in onCreate before setUpWebView reads it.
	 */
	static String value;

	final static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 可以不调用setContentView()而直接使用addContentView()来向Activity添加额外的组件
		// 获取打开该Activity的Intent
		Intent intent = getIntent();
		// 获取intent里Extra数据
		value = intent.getStringExtra("purchase_url");
		TalsaRenLogUtil.i(TAG, "url:" + value);
		// 定义WebView相关
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before any content is added, and mContent must exist
		// before setUpWebView adds the container to it.
		mContent = new FrameLayout(this);
		setUpWebView();
		TalsaRenUtil.logd(TAG,
				"LayoutParams.FILL_PARENT = " + ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * 设置WebView相关
	 */
	private void setUpWebView() {
		// web控件容器
		LinearLayout webViewContainer = new LinearLayout(this);
		// new WebView
		mWebView = new WebView(this);
		// 只打开SDK服务器的页面：页面可以调用下面的支付接口
		if (value != null && value.startsWith(TalsaRen.SERVER + "/")) {
			// Only server pages are loaded, so only they can reach the payment bridge; for any
			// other URL or null, nothing loads and the WebView stays hidden.
			mWebView.loadUrl(value);
		}
		// 去除scrollbar
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// 设置WebViewClient
		mWebView.setWebViewClient(new TYWebViewClient());
		// 支持javascrip
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 第二个参数是js中的对象名，javascript可借此调用JavaScriptInterface里面的方法
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"_script_2_java_");
		// 将控件bind至WebView
		mWebView.setLayoutParams(FILL);
		// 隐藏webview,缓冲完全后，再显示
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		// webViewContainer也加载到WebView容器中
		mContent.addView(webViewContainer);
	}

	@Override
	public void onBackPressed() {
		// Confirming reports code 1, the same code as doClose, so only the message
		// ("onBackPressed" or "cmd_close") tells the two apart.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(TalsaRen.NOTICE_LANAGE_9);
		builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
						TalsaRen.PURCHASE_LISTENER.onComplete(
								1,
								"onBackPressed");
					}

				});
		builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Every result, whatever its request code, is offered to TalsaRen.mHelper, and its return
		// value picks the branch below.
		super.onActivityResult(requestCode, resultCode, data);

		// Pass on the activity result to the IABUtil for handling
		if (!TalsaRen.mHelper.handleActivityResult(requestCode, resultCode,
				data)) {
			// Not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to
			// InApp Purchases).
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	private class TYWebViewClient extends WebViewClient {

		/**
		 * Returning true cancels navigation off the server prefix; server links load in place.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 离开SDK服务器的跳转不加载，别的页面拿不到支付接口
			return !url.startsWith(TalsaRen.SERVER + "/");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Created on the first page start and reused for later loads.
			if (mSpinner == null) {
				mSpinner = new ProgressDialog(TalsaRenWebviewPurchase.this);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			// 显示进度控件
			mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The first finished load reveals the WebView, which setUpWebView left invisible.
			super.onPageFinished(view, url);
			// 隐藏进度控件
			mSpinner.dismiss();
			// 加载时显示缓存窗口背景，加载完成后设置成透明
			mContent.setBackgroundColor(Color.TRANSPARENT);
			// webView容器可见
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load.
			handler.cancel();
		}
	}

	/**
	 * Bridge methods are called from page script on a WebView background thread.
	 */
	final class JavaScriptInterface {

		// 点击关闭（返回游戏主页面）
		@JavascriptInterface
		public void doClose() {
			finish();
			TalsaRen.PURCHASE_LISTENER.onComplete(
					1, "cmd_close");
		}

		// 点击DONE（完成）
		@JavascriptInterface
		public void doFinish(String mycard_str) {
			// The listener gets success before the tracking data is parsed, so bad tracking data
			// never changes the reported outcome.
			finish();
			TalsaRen.PURCHASE_LISTENER.onComplete(
					0,
					"cmd_finish");
			TalsaRenLogUtil.i(TAG,  "mycard_str：" + mycard_str);
			try {
				// Expects keys like {"oid":"A1","amount":"100","currency":"USD"}; a missing key or
				// text that is not JSON throws, the catch hands it to the exception util, and
				// tracking is skipped.
				JSONObject json = new JSONObject(mycard_str);
				String order_no = json.getString("oid");
				String currencyprice = json.getString("amount");
				String currencytype = json.getString("currency");
				TalsaRenLogUtil.i(TAG,  "mycard_appsflyer货币订单号：" + order_no);
				TalsaRenLogUtil.i(TAG,  "mycard_appsflyer货币类型：" + currencytype);
				TalsaRenLogUtil.i(TAG,  "mycard_appsflyer货币钱数：" + currencyprice);
				// The currency is set first so that the following purchase event's amount, "100"
				// in the example, is counted in USD.
				AppsFlyerLib.setCurrencyCode(currencytype);
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
						"purchase", currencyprice);
			} catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			}

		}

		// 进行谷歌支付
		@JavascriptInterface
		public void doGoogle(String item, String sid, String pay_ext) {
			// The page's item, sid and pay_ext go unchanged to the purchase call, and the log
			// lines run only after that call returns.
			Log.e("info", "Google IAB begin");
			TalsaRen.googleInAppPurchasev3(TalsaRenWebviewPurchase.this, item, sid, pay_ext);
			TalsaRenLogUtil.i(TAG, "item:" + item);
			TalsaRenLogUtil.i(TAG, "sid:" + sid);
			TalsaRenLogUtil.i(TAG, "pay_ext:" + pay_ext);

		}
	}

}
