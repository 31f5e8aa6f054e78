/*
 * Shows a full-screen dialog holding a WebView for a page under TalsaRen.SERVER and reports how it
 * ends through TalsaRen.web_Person_CenterListener: code 0 with cmd_finish when the page calls
 * doFinish, code 1 when the page calls doClose, the user confirms leaving with Back, or a load
 * error occurs. The page reaches Java through a JavaScript bridge object, while the WebView client
 * keeps navigation inside the server prefix, shows a spinner as pages load and reveals the WebView
 * once a page has finished.
 */
package com.talsaren.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenForgetPwdObject extends Dialog {
	private ProgressDialog mSpinner;
	private FrameLayout mContent;
	private WebView mWebView;
	private Activity launchActivity;
	private static final String TAG = "TalsaRenPersonCenterObject";
	private String mUrl;

	public TalsaRenForgetPwdObject(Activity launchActivity, String url) {
		// The full-screen no-title theme makes the dialog cover the whole activity; the url is
		// only stored here and loaded later from onCreate.
		super(launchActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mUrl = url;
		this.launchActivity = launchActivity;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this stays ahead of
		// addContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(getContext());
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = " + LayoutParams.FILL_PARENT);
		addContentView(mContent,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * One match-parent params object shared by every instance of the dialog.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);

	@SuppressWarnings({ "deprecation" })
	private void setUpWebView() {
		Context context = getContext();
		LinearLayout webViewContainer = new LinearLayout(context);
		
		mWebView = new WebView(context);
		// A null url or one outside the server prefix is never loaded, leaving the dialog empty.
		if (mUrl != null && mUrl.startsWith(TalsaRen.SERVER + "/")) {
			mWebView.loadUrl(mUrl);
		}
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page calls the inner class under this name, for example _script_2_java_.doFinish()
		// from script.
		mWebView.addJavascriptInterface(new JavaScriptInterface(),"_script_2_java_");
		mWebView.setLayoutParams(FILL);
		// Hidden until onPageFinished makes it visible, so a half-loaded page is not shown.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();
		
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}
	final class JavaScriptInterface {
		@JavascriptInterface
		public void doClose() {
			TalsaRenForgetPwdObject.this.dismiss();
			TalsaRen.web_Person_CenterListener.oncomplete(1, "cmd_close");
		}

		@JavascriptInterface
		public void doFinish() {
			TalsaRenForgetPwdObject.this.dismiss();
			TalsaRen.web_Person_CenterListener.oncomplete(0, "cmd_finish");
		}

	}

	@Override
	public void onBackPressed() {
		// Back does not close at once: the positive button dismisses and reports code 1, the
		// negative one leaves the dialog open.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TalsaRen.NOTICE_LANAGE_9);
		builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TalsaRenForgetPwdObject.this.dismiss();
						TalsaRen.web_Person_CenterListener.oncomplete(1,"cmd_OnBackPressed");
					}
				});
		builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class TYWebViewClient extends WebViewClient {

		/**
		 * Returning true stops the WebView from loading that URL, so links leaving the server
		 * prefix do nothing and links under it load in place.
		 */
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			return !url.startsWith(TalsaRen.SERVER + "/");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Any load error closes the dialog and the spinner and passes the error description on
			// with code 1.
			TalsaRenForgetPwdObject.this.dismiss();
			if (mSpinner != null) mSpinner.dismiss();
			TalsaRen.web_Person_CenterListener.oncomplete(1, description);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The spinner is made on the first page start and reused for every later one.
			if (mSpinner == null) {
				mSpinner = new ProgressDialog(getContext());
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			mSpinner.dismiss();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling refuses the page on any certificate error, so the load fails rather than
			// going on.
			handler.cancel();
		}
	}

}
