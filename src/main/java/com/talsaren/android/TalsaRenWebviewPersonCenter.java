/*
 * Shows a full-screen WebView for a personal-center page and lets that page's script call back
 * into the app. The URL comes from the "personcenter_url" intent extra, and it is loaded only when
 * it starts with the SDK server prefix. The bridge "_script_2_java_" can start an avatar upload,
 * close, finish or log out, and each of these finishes the activity and reports a numeric code to
 * TalsaRen.web_Person_CenterListener. For an upload, doUpload stores the page's callback name in
 * funcJs. The picked image later reaches onActivityResult, where it is decoded and uploaded, and
 * the returned file link is handed to that script function.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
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

import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenWebPersonCenterUploadPic;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenWebviewPersonCenter extends Activity {

	private final static String TAG="TalsaRenPersonCenterObject";


	private ProgressDialog mSpinner;// 加页面显示轮圈
	private WebView mWebView;// webview
	private FrameLayout mContent;// webview容器

	/**
	 * Holds the activity itself, set in onCreate, so the bridge and the upload callback can reach
	 * a Context from outside the activity's own methods.
	 */
	Context context;
	/**
	 * Static, so any later instance in the same process sees it too; onCreate sets it before
	 * setUpWebView reads it.
	 */
	static String personCenterUrl;
	/**
	 * Set only by doUpload and read when an upload completes; it stays null until the page has
	 * asked for an upload.
	 */
	static String funcJs; // js回调方法名

	final static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 可以不调用setContentView()而直接使用addContentView()来向Activity添加额外的组件
		context = this;
		// 获取打开该Activity的Intent
		Intent intent = getIntent();
		// 获取intent里Extra数据
		personCenterUrl = intent.getStringExtra("personcenter_url");
		TalsaRenLogUtil.i(TAG, "url:" + personCenterUrl);
		// 定义WebView相关
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before any content is added, because Android throws
		// once content exists; mContent is created here because setUpWebView adds the container
		// into it.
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
		// 只打开SDK服务器的页面：页面可以调用下面的接口
		if (personCenterUrl != null && personCenterUrl.startsWith(TalsaRen.SERVER + "/")) {
			// Only URLs under the server prefix load, so that only those pages get the bridge:
			// "SERVER/user" loads, while null or another host loads nothing and the WebView stays
			// invisible.
			mWebView.loadUrl(personCenterUrl);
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
		// Replaces the default back behaviour with a confirmation; the negative button does
		// nothing but dismiss the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(TalsaRen.NOTICE_LANAGE_9);
		builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
						// Code 2 tells the listener the user left with the back key.
						TalsaRen.web_Person_CenterListener.oncomplete(
								2,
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
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Only an OK result from the picture request is handled; any other request or a cancel is
		// ignored.
		if (requestCode == TalsaRenWebPersonCenterUploadPic.REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {

			if (intent == null)
				return;

			Uri uri = intent.getData();
			try {
				// A missing or unreadable URI throws FileNotFoundException, and the outer catch
				// then shows the no-SD-card toast.
				InputStream inputstream = getContentResolver().openInputStream(
						uri);
				// decodeStream获取照片 将内容流解析为位图
				Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
				// The stream is closed once decoding is done; a failed close is only logged, and
				// the upload still goes ahead.
				try {
					inputstream.close();
				} catch (IOException e) {
					TalsaRenExceptionUtil.handle(e);
				}
				// The upload runs asynchronously, and the result arrives as a JSON string in
				// onComplete.
				TalsaRenUploadBitmapFile.asyncRequestUpload(context,
						TalsaRen.PURCHASE_LOG_FILE, bitmap, "wf",
						new TalsaRen.IRequestUploadFbListener() {

							@Override
							public void onComplete(String value) {
								TalsaRenLogUtil.i(TAG, value);
								try {
									// "data" is read with getString and parsed again, so it works
									// whether the server sends it as a nested object or as a JSON
									// string holding the "file_link" key.
									JSONObject jsonObject = new JSONObject(value);
									String code = jsonObject.getString("code");
									String message = jsonObject
											.getString("message");
									Log.i(TAG, "uploadimageFile code=" + code
											+ ",message=" + message);
									// Only code 0 passes the link to the page; any other code is
									// logged and nothing is sent back.
									if (0 == Integer.parseInt(code)) {
										String data = jsonObject
												.getString("data");
										JSONObject json = new JSONObject(data);
										String imageLink = json
												.getString("file_link");
										// JSONObject.quote adds the quotes and escaping, so with
										// funcJs "onPic" and a link of a.png the WebView runs
										// javascript:onPic("a.png").
										Log.i(TAG,
												"uploadimageFile imageLink="
														+ imageLink);
										// 图片地址作为js字符串参数传入
										mWebView.loadUrl("javascript:"
												+ funcJs + "(" + JSONObject.quote(imageLink)
												+ ")");
									}
								} catch (JSONException e1) {
									// A malformed response shows the same toast as a missing
									// image.
									TalsaRen.ShowToast(
											context,
											TalsaRenLemonLanguageManage
													.TalsaRenLanguageManageHaveNoSDcard(context));
									e1.printStackTrace();
								}
							}
						});
			} catch (FileNotFoundException e) {
				TalsaRen.ShowToast(
						context,
						TalsaRenLemonLanguageManage
								.TalsaRenLanguageManageHaveNoSDcard(context));
				e.printStackTrace();
			}
		}
	}

	private class TYWebViewClient extends WebViewClient {

		/**
		 * Returning true cancels the navigation, so links away from the server prefix do nothing,
		 * while server links load in this WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 离开SDK服务器的跳转不加载，别的页面拿不到接口
			return !url.startsWith(TalsaRen.SERVER + "/");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The spinner is built on the first page start and reused for every later load.
			if (mSpinner == null) {
				mSpinner = new ProgressDialog(TalsaRenWebviewPersonCenter.this);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			// 显示进度控件
			mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The WebView was created invisible, so the first finished load is what reveals it.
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
			// Any certificate error aborts the load rather than proceeding.
			handler.cancel();
		}
	}

	/**
	 * Methods called from page script run on a WebView background thread, not on the UI thread.
	 */
	final class JavaScriptInterface {

		// 头像上传
		@JavascriptInterface
		public void doUpload(String functionName) {

			TalsaRenWebPersonCenterUploadPic
					.talsaRenCheckSDcard(context);
			// The callback name is kept until the image result arrives in onActivityResult.
			funcJs = functionName;
		}

		// 点击关闭（返回游戏主页面）
		@JavascriptInterface
		public void doClose() {
			// Code 3 means the page asked to close.
			finish();
			TalsaRen.web_Person_CenterListener.oncomplete(
					3, "cmd_close");
		}

		// 点击DONE（完成）
		@JavascriptInterface
		public void doFinish() {
			// Code 4 means the page reported it is done.
			finish();
			TalsaRen.web_Person_CenterListener.oncomplete(
					4, "cmd_finish");
		}

		// 退出登录
		@JavascriptInterface
		public void LM_Logout() {

			TalsaRenLogUtil.i(TAG,  "logout执行");
			finish();

			// Clears the static login token and user id held by TalsaRen before the listener hears
			// of the logout.
			TalsaRen.LOGIN_AUTH_TOKEN = null;
			TalsaRen.LOGIN_AUTH_USERID = null;
			if (TalsaRen.LOGIN_AUTH_TOKEN == null
					&& TalsaRen.LOGIN_AUTH_USERID == null) {
				TalsaRen.web_Person_CenterListener.oncomplete(
						0,
						"cmd_logout_success");
			} else {
				TalsaRen.web_Person_CenterListener.oncomplete(
						1,
						"cmd_logout_fail");
			}
		}
	}

}
