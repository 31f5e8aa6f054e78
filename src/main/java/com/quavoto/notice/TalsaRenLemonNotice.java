/*
 * Shows a notice panel as a window overlay. It inflates the panel layout by resource name and
 * requests the notice over GET. On a code 0 reply it sets the title, loads the HTML content into
 * the WebView and sizes the panel from the screen before attaching it. The reply callback and the
 * Handler share the LayoutParams and the static views: message 1 loads the content and message 2
 * attaches the panel. A failed request, a non-zero code or an exception before message 2 leaves
 * the panel unattached.
 */
package com.quavoto.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Builds the notice panel, fetches its content, and keeps the views in static fields, so each call
 * replaces the views from the previous call.
 * A panel still shown from the previous call is taken away first; each panel's close button takes
 * away its own panel.
 */
public class TalsaRenLemonNotice {
	private static final String TAG = "TalsaRenLemonNotice";
	public static View rootViewNotice;
	static TextView lemonnoticetitle;
	static WebView lemonnoticewebview;
	static Button lemonnoticeclose;
	static Handler handler;

	@SuppressLint("SetJavaScriptEnabled")
	public static void talsaRenNotice(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) (context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// removeView throws for a view that is not attached, so the old panel is removed only
		// while it is still showing.
		if (rootViewNotice != null && rootViewNotice.isAttachedToWindow()) {
			((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
					.removeView(rootViewNotice);
		}
		// Inflating with a null parent gives the root no parent layout params; the window params
		// built below size it instead.
		rootViewNotice = inflater
				.inflate(TalsaRenRhelper.getLayoutResIDByName(context,
						"com_talsaren_skin_notice"), null);
		lemonnoticetitle = (TextView) rootViewNotice.findViewById(TalsaRenRhelper
				.getIdResIDByName(context, "lemonnoticetitle"));
		lemonnoticewebview = (WebView) rootViewNotice.findViewById(TalsaRenRhelper
				.getIdResIDByName(context, "lemonnoticewebview"));
		// JavaScript is on so scripts in the notice HTML can run, and the transparent background
		// lets the layout behind the WebView show.
		lemonnoticewebview.getSettings().setJavaScriptEnabled(true);
		lemonnoticewebview.setBackgroundColor(Color.TRANSPARENT);
		lemonnoticeclose = (Button) rootViewNotice.findViewById(TalsaRenRhelper
				.getIdResIDByName(context, "lemonnoticeclose"));
		// The close listener and the Handler capture this local rather than the static field, so
		// they act on this panel even after a later call replaces rootViewNotice.
		final View panel = rootViewNotice;
		final WindowManager mWindowManager = (WindowManager) context
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The no-argument LayoutParams starts at MATCH_PARENT for both sizes, and that stays in
		// effect when the orientation is neither landscape nor portrait.
		final WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
		windowManagerParams.type = -2;
		// The no-argument Handler binds to the Looper of the calling thread, so that thread must
		// have a Looper, and both messages are handled on it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					lemonnoticewebview.loadData((String) msg.obj,
							"text/html; charset=utf-8", "UTF-8");
					TalsaRenLogUtil.i(TAG, "handler content:" + msg.obj);
					break;
				case 2:
					windowManagerParams.gravity = Gravity.CENTER;
					// Case 2 attaches the panel; the reply posts it once the panel's size is set.
					mWindowManager.addView(panel, windowManagerParams);
					break;
				default:
					break;
				}
			}
		};
		lemonnoticeclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWindowManager.removeView(panel);
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("sdk_version", "Android1.1.9");
		parameters.putString("client_version", TalsaRen.ClientVersion);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("platform", "android");
		// Transport errors reach only the empty callbacks, so no panel is shown for them.
		TalsaRen.asyncRequest(TalsaRen.REQUEST_NOTICE_MSG,
				parameters, "GET", new TalsaRen.IRequestListener() {
					
					@Override
					public void onMalformedURLException(MalformedURLException e) {
						
					}
					
					@Override
					public void onIOException(IOException e) {
						
					}
					
					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						
					}
					
					@Override
					public void onComplete(String response) {
						TalsaRenLogUtil.i(TAG, response);
						try {
							JSONObject json = new JSONObject(response);
							String code_str = json.getString("code");
							// The message value is not used, but a reply without it throws here
							// and the panel is never shown.
							json.getString("message");
							// getString turns a nested object into its JSON text, which is parsed
							// again below.
							String data = json.getString("data");
							int code = Integer.parseInt(code_str);
							if (code == 0) {
								JSONObject jsonData = new JSONObject(data);
								String title = jsonData.getString("title");
								String content = jsonData.getString("content");
								TalsaRenLogUtil.i(TAG, "title：" + title);
								TalsaRenLogUtil.i(TAG, "content：" + content);
								lemonnoticetitle.setText(title);
								Message msg_webview = new Message();
								msg_webview.what = 1;
								msg_webview.obj = content;
								handler.sendMessage(msg_webview);
								// The panel is 4:3 with its short side at 80% of the display's
								// short side; in landscape that short side is the display height,
								// so it is read into screenWidth. Example for a 1920x1080
								// landscape display: 1080*8/10 = 864 high and 864*4/3 = 1152 wide,
								// in integer arithmetic.
								if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
									TalsaRenLogUtil.i(TAG, "当前是横屏");
									// The casts need an Activity context; any other context throws
									// ClassCastException into the catch after message 1 is already
									// sent, so content loads but the panel is never attached.
									int screenWidth = ((Activity) context)
											.getWindowManager().getDefaultDisplay()
											.getHeight();
									int screenHeight = ((Activity) context)
											.getWindowManager().getDefaultDisplay()
											.getWidth();

									TalsaRenLogUtil.i(TAG, "screenWidth："
											+ screenWidth);
									TalsaRenLogUtil.i(TAG, "screenHeigth："
											+ screenHeight);
									TalsaRenLogUtil.i(TAG, "screenWidth*0.8："
											+ (screenWidth * 8 / 10));
									TalsaRenLogUtil.i(TAG, "screenlength："
											+ screenWidth * 8 / 10 * 4 / 3);

									windowManagerParams.width = screenWidth * 8 / 10 * 4 / 3;
									windowManagerParams.height = screenWidth * 8 / 10;

								} else if (context.getResources()
										.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
									TalsaRenLogUtil.i(TAG, "当前是竖屏");

									// Portrait swaps the result: a 1080-wide display gives a panel
									// 864 wide and 1152 high.
									int screenWidth = ((Activity) context)
											.getWindowManager().getDefaultDisplay()
											.getWidth();
									int screenHeight = ((Activity) context)
											.getWindowManager().getDefaultDisplay()
											.getHeight();

									TalsaRenLogUtil.i(TAG, "screenWidth："
											+ screenWidth);
									TalsaRenLogUtil.i(TAG, "screenHeigth："
											+ screenHeight);
									TalsaRenLogUtil.i(TAG, "screenWidth*0.8："
											+ screenWidth * 8 / 10);
									TalsaRenLogUtil.i(TAG, "screenlength："
											+ (screenWidth * 8 / 10 * 4 / 3));

									windowManagerParams.width = screenWidth * 8 / 10;
									windowManagerParams.height = screenWidth * 8 / 10 * 4 / 3;
								}
								// Message 1 was queued earlier on the same Handler, so the content
								// load runs before the panel is attached.
								handler.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							TalsaRenExceptionUtil.handle(e);
						}
					
					}
				});
	}
}
