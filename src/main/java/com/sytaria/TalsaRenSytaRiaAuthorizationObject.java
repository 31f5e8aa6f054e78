/*
 * Shows a full-screen dialog with a WebView that loads an authorization page built from OAuth 2.0
 * parameters: client_id, redirect_uri and response_type=code. When the WebView starts loading a
 * URL that begins with the configured callback URL, onPageStarted stops the load and reads the
 * code query parameter. A background thread then trades that code by HTTPS POST for an access
 * token, fetches an openid with the token, and hands both to QQ_autoRegist, which posts them to a
 * registration endpoint. Results reach the constructor's listener through onComplete(code,
 * message, data, openid), with negative codes for failures. The back key asks for confirmation
 * before it closes the dialog.
 */
package com.sytaria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.sinahttp.TalsaRenHttpConstant;
import com.sinahttp.TalsaRenHttpsUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**************************************************************************************************
 * 类说明： QQ授权登陆  域名授权页
 *************************************************************************************************/
/**************************************************************************************************
 * 类说明： QQ登录  http
 *************************************************************************************************/
@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled" })
public class TalsaRenSytaRiaAuthorizationObject extends Dialog {

	// Shared by all instances and applied to the WebView so that it fills its container.
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	private static final String TAG = "TalsaRenSytaRiaObject";
	// Created lazily by the first onPageStarted and reused for later loads; onPageFinished
	// dismisses it.
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private FrameLayout mContent;

	// Kept only so that QQ_autoRegist has a Context for the local IP lookup.
	private Activity mActivity;

	// Receives every outcome of the login flow except the back-key cancel, which goes to the
	// static TalsaRen.iQQLoginListener.
	private 	TalsaRen.IQQLoginListener mQQLoginListener;

	/*
	 * 构造
	 * 
	 * @param activity activity
	 * 
	 * @param qq_LoginListener 登录时的回调监听器
	 */
	public TalsaRenSytaRiaAuthorizationObject(Activity activity,TalsaRen.IQQLoginListener qq_LoginListener) {

		// The full-screen theme without a title bar makes the dialog cover the whole activity.
		super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mActivity = activity;
		
		
		mQQLoginListener = qq_LoginListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, which here happens at
		// addContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// mContent must exist before setUpWebView runs, because that method adds the WebView's
		// container to it.
		mContent = new FrameLayout(getContext());

		// 设置UI
		setUpWebView();

		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "
				+ ViewGroup.LayoutParams.FILL_PARENT);

		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/*
	 * 设置UI
	 */
	private void setUpWebView() {
		Context cont= this.getContext();
		LinearLayout webViewContainer = new LinearLayout(cont);
		mWebView = new WebView(cont);
		Bundle parameters = new Bundle();
		// The encoded query string is joined straight onto QQ_TOKEN. No separator is added here.
		parameters.putString("client_id", TalsaRenAdstrack.qq_key);
		parameters.putString("display", "mobile");
		parameters.putString("redirect_uri", TalsaRenAdstrack.qq_callbackurl);
		parameters.putString("response_type", "code");
		parameters.putString("state", "test");
		
		String loadUrl = TalsaRenHttpConstant.QQ_TOKEN+TalsaRenUtil.encodeUrl(parameters);
		mWebView.loadUrl(loadUrl);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		// The WebView stays hidden while the first page loads, with the spinner shown instead;
		// onPageFinished makes it visible.
		mWebView.setVisibility(View.INVISIBLE);
		// 禁止Web框保存密码
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON); 
		//聚焦  
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);

	}

	/**
	 * WebViewClient
	 */
	private class TYWebViewClient extends WebViewClient {

		/**
		 * Returning false lets the WebView load every URL itself, so the redirect to the callback
		 * URL still reaches onPageStarted, where it is caught.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return false;
		}
		
		

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the dialog and reports code -1 with "Network error".
			dismiss();
			mQQLoginListener.onComplete(-1, "Network error", "", "");
		}
		


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			Log.e("onPageStarted", url +"开始加载界面。。。。。");

			// A single ProgressDialog is reused across page loads instead of stacking new ones.
			if (mSpinner == null) {
				mSpinner = new ProgressDialog(getContext());
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();
			// 跳转到回调地址时，取出授权码换取access_token
			if (url.startsWith(TalsaRenAdstrack.qq_callbackurl)) {
				view.cancelLongPress();
				// Stopping here keeps the callback page from rendering; only its query parameters
				// are needed.
				view.stopLoading();

				Uri uri = Uri.parse(url);
					// If the callback carries no code parameter, code is null, and the thread
					// below only dismisses the dialog without calling the listener.
					String code=	uri.getQueryParameter("code");

				  Log.e(TAG, TalsaRenHttpConstant.QQ_ACCESS_TOKEN  +code);
				  // The token exchange runs off the main thread because Android does not allow
				  // network calls on the UI thread.
				  new Thread(){
						public void run() {  
								if(code != null){
									  
									  Bundle parameters = new Bundle();
										parameters.putString("client_id", TalsaRenAdstrack.qq_key);
										parameters.putString("client_secret", TalsaRenAdstrack.qq_secret);
										parameters.putString("grant_type", "authorization_code");
										parameters.putString("redirect_uri", TalsaRenAdstrack.qq_callbackurl);
										
									  // The code is added after the encoded parameters as "&code="
									  // followed by the value.
									  String results = TalsaRenHttpsUtil.HttpsPost(TalsaRenHttpConstant.QQ_ACCESS_TOKEN + TalsaRenUtil.encodeUrl(parameters)+"&code="+code,"");
									  Log.e("Https地址", TalsaRenHttpConstant.QQ_ACCESS_TOKEN);
									  // 返回格式：access_token=...&expires_in=...&refresh_token=...，否则为错误应答或无应答
									  if (results == null || !results.startsWith("access_token=")) {
										  mQQLoginListener.onComplete(-1, results == null ? "Network error" : results, "", "");
										  dismiss();
										  return;
									  }
									  // Worked example: "access_token=abc&expires_in=3600" splits
									  // into ["access_token=abc", "expires_in=3600"], and
									  // splitting the first part on "=" puts the token "abc" at
									  // index 1.
									  String[] q_result = results.split("&");
								
									  TalsaRenLogUtil.i(TAG, q_result[1]);
									  String[] q_result_access_token = q_result[0].split("=");
									  TalsaRenLogUtil.i(TAG, q_result_access_token[0]);
									  
									  Bundle parameters1 = new Bundle();
										parameters1.putString("access_token", q_result_access_token[1]);
										
										
									  // The token alone is sent by GET to OpenidId_url to get the
									  // openid; the listener's error callbacks map to codes -4, -2
									  // and -3.
									  TalsaRen.asyncRequest(TalsaRenHttpConstant.OpenidId_url, parameters1, "GET", new TalsaRen.IRequestListener(){

											@Override
											public void onMalformedURLException(
													MalformedURLException e) {
												mQQLoginListener.onComplete(-4, e.getMessage(), null, "");
											}

											@Override
											public void onIOException(
													IOException e) {
												mQQLoginListener.onComplete(-2, e.getMessage(), null, "");
											}

											@Override
											public void onFileNotFoundException(
													FileNotFoundException e) {
												mQQLoginListener.onComplete(-3, e.getMessage(), null, "");
											}

											@Override
											public void onComplete(
													String response) {
												 TalsaRenLogUtil.i(TAG, response);
												 
											  // 响应为 callback( {...} ); 取出括号中的JSON
											  String s=  new String(response);
												 try {
													// Worked example: the response callback(
													// {"client_id":"x","openid":"y"} ); gives the text
													// between the first "(" and the last ")". If there
													// is no "(", substring fails and the catch reports
													// -1.
													int i = s.indexOf("(");
													int j = s.lastIndexOf(")");
													s=s.substring(i+1,j);
													TalsaRenLogUtil.i(TAG, s);
													JSONObject jobj = new JSONObject(s);
													String openid = jobj.getString("openid");
													// The value is discarded, but a missing client_id
													// key still throws and sends the flow to the catch.
													jobj.getString("client_id");
													
													TalsaRenSytaRiaAuthorizationObject.QQ_autoRegist(mActivity, openid, q_result_access_token[1], mQQLoginListener);
													
												} catch (Exception e) {

													TalsaRenExceptionUtil
															.handle(e);
													// Reports code -1 with the raw response as the
													// message when the body cannot be parsed.
													mQQLoginListener.onComplete(-1, response, "", "");

												}
												 
											}
											
									  });
									  
								}
								
								// Reached both when code is null and right after the openid
								// request has been started, so the dialog closes without waiting
								// for that request.
								dismiss();
						
					  }
					}.start();

			}

		}

		@Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        // mSpinner is already set here, because onPageStarted always runs first for the same
	        // load.
	        mSpinner.dismiss();
	        mContent.setBackgroundColor(Color.TRANSPARENT);
	        mWebView.setVisibility(View.VISIBLE);
	        
	    }
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		    // Any certificate error cancels the load, so no page is shown after a failed TLS
		    // check.
		    handler.cancel();
		}
	}



	// 手机按下 back返回提示
	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder =new AlertDialog.Builder(getContext());
		

		builder.setTitle(TalsaRen.NOTICE_LANAGE_9);
		builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						// Reports code 1 with "cmd_OnBackPressed" to the static listener in
						// TalsaRen, not to mQQLoginListener.
						TalsaRen.iQQLoginListener.onComplete(1, "cmd_OnBackPressed","","");

					
					}
				});
		builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11,
				new DialogInterface.OnClickListener() {
					// Leaves the dialog open; AlertDialog closes itself when a button is pressed.
					public void onClick(DialogInterface dialog, int whichButton) {
						

					}
					
				});

		AlertDialog dialog = builder.create();

		dialog.show();

	}
	
	
	/*qq自动注册  http方式
	 * context:上下文对象
	 * 
	 * openid:用户openid
	 * 
	 * access_token:访问openid 的access_token
	 * 
	 * qq_loginListener:登录时的回调监听器
	 * 
	 */
	public static void QQ_autoRegist(Context context,final String openid ,final String access_token,final TalsaRen.IQQLoginListener qq_loginListener){

		// Registers or logs in the account on the game server, using the openid as mob_id together
		// with its access token.
		Bundle parameters = new Bundle();
		parameters.putString("mob_id", openid);
		parameters.putString("access_token",access_token);
		parameters.putString("ip",
				TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("expand_mark", "qq");
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android1.1.9");

		// 取得签名
		String stringMd5Coded = openid + TalsaRen.GAMECODE
				+ TalsaRen.KEY;
		// Example: openid "abc", GAMECODE "g1" and KEY "k" give sign = md5("abcg1k").
		parameters.putString("sign", TalsaRenUtil.md5(stringMd5Coded));

		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL,
				parameters, "POST", new TalsaRen.IRequestListener() {

					@Override
					public void onMalformedURLException(
							MalformedURLException e) {
						
						// Transport failures report -4 (malformed URL), -2 (I/O) or -3 (not
						// found), each with the openid.
						qq_loginListener.onComplete(-4, e.getMessage(), null,openid);

					}

					@Override
					public void onIOException(IOException e) {
						
						qq_loginListener.onComplete(-2, e.getMessage(), null,openid);

					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException e) {
						
						qq_loginListener.onComplete(-3, e.getMessage(), null,openid);

					}

					@Override
					public void onComplete(String response) {

						TalsaRenResponse lemonResponse = new TalsaRenResponse(
								response);

						int code = lemonResponse.getCode();
						String message = lemonResponse.getMessage();
						String data = lemonResponse.getData();

						// Code 0 means success: user_id and sign from data are stored in static
						// TalsaRen fields. If parsing fails, that is only logged, and the listener
						// still gets code 0.
						if (code == 0) {
							// 网络请求成功后，保存用户ID和account
							try {
								JSONObject json_data = new JSONObject(data);
								String userid = json_data.getString("user_id");
								String token = json_data.getString("sign");

								TalsaRen.LOGIN_AUTH_USERID = userid;
								TalsaRen.LOGIN_AUTH_TOKEN = token;

							} catch (Exception e) {

								TalsaRenExceptionUtil.handle(e);

							}
						} 
						
						// Called for every parsed response, successful or not, with the server's
						// code, message and data.
						qq_loginListener.onComplete(code, message, data,openid);
						

					}

				}

		);

	
	}

}
