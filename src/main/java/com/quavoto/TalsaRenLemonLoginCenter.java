/*
 * Decides which login screen to show and builds the social-login popup for the current language.
 * lemonLoginCenter inflates the popup and wires each provider button to show the shared spinner
 * and start that provider's flow. It then reads two account tables: with no records it opens the
 * first-login screen, with records in the new table it opens the returning-user screen, and with
 * only old-table records it migrates each row. Guest rows are registered again by an asynchronous
 * POST whose callback sends a message to a shared handler, and that handler opens the
 * returning-user or first-login screen. Facebook and Sina rows get a reconnect dialog from
 * accountShowAlert, and because the screen state lives in static fields, each call replaces the
 * previous call's views, popup and listener.
 */
package com.quavoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.ILemonLoginCenterListener;
import com.talsaren.android.TalsaRen.IRequestListener;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGooglePlus;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnQQweibo;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnSinaWeibo;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnTwitter;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * All members are static, so the fields are shared by every call in the process and each call
 * overwrites what the last one set.
 */
public class TalsaRenLemonLoginCenter
{
	private static final String TAG = "TalsaRenLemonLoginCenter";
	/**
	 * Rows from the new account table; opened in lemonLoginCenter and closed and set to null in
	 * its finally block before that method returns.
	 */
	public static Cursor c = null;
	/**
	 * Rows from the older account table, with the same lifetime as c; only this cursor is walked
	 * by the migration loop.
	 */
	public static Cursor c_before = null;
	static String before_type,before_account,before_pwd;
	/**
	 * Built on the first call and then reused; message 1 opens the returning-user screen and
	 * message 2 the first-login screen.
	 */
	static Handler guest_handler;
	public static View rootView;
	public static PopupWindow popup;
	static View rootViewRegist;
	static PopupWindow popup_regist;
	/**
	 * Replaced on every call; the handler passes this field to the screens it opens, so a guest
	 * reply from an earlier call reaches whichever listener is current when the message arrives.
	 */
	public static ILemonLoginCenterListener ilemonLoginCenterListener;
	
	/**
	 * TalsaRen.db and TalsaRen.LANG must be set first; a null LANG throws before the try block, so
	 * no screen opens and the cursors are never queried. The first call must run on a thread with
	 * a Looper, since it builds guest_handler.
	 */
	public static void lemonLoginCenter(final Context context,
			final ILemonLoginCenterListener lemonloginCenterListener) {
		// The handler is built once. Each message carries the context of the call that sent it, and
		// the listener is the latest call's ilemonLoginCenterListener.
		if (guest_handler == null) {
			// The no-argument Handler binds to the Looper of the thread making the first call, so
			// screens requested from the network callback open on that thread.
			guest_handler = new Handler() {

				public void handleMessage(Message msg) {

					// Any other what value is ignored.
					switch (msg.what) {
					case 1:
						TalsaRenLemonLoginCenterTwice.lemonLoginCenter((Context) msg.obj,
								ilemonLoginCenterListener);
						break;
					case 2:
						TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst((Context) msg.obj,
								ilemonLoginCenterListener);
						break;
					default:
						break;
					}
				}

			};
		}
		ilemonLoginCenterListener = lemonloginCenterListener;
		// The shared spinner is created again whenever the caller's context changes, so it shows on
		// the current activity. Every login button shows it before starting its flow.
		if (TalsaRen.mSpinner == null
				|| ((ContextWrapper) TalsaRen.mSpinner.getContext()).getBaseContext() != context) {
			// Example: after a call from activity A, a call from activity B finds the spinner's
			// base context is A, so a new dialog is made for B; a repeat call from B keeps it. The
			// base context is compared because the dialog wraps the context it was given.
			TalsaRen.mSpinner = new ProgressDialog(context);
			TalsaRen.mSpinner
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			TalsaRen.mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			TalsaRen.mSpinner.setMessage("Loading...");
		}
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootViewRegist = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_skinlayout_regist"),null);
		// Only "zh-cn" gets the QQ/Sina layout; every other LANG value gets the
		// Facebook/Google/Twitter layout.
		if(TalsaRen.LANG.equals("zh-cn")) {
			rootView =inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_skinlayout_root2"),null);
			Button btnqqweibologin = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonqqweibologin"));
			Button btnsinaweibologin = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonsinaweibologin"));
			// The popup is only built here; it is focusable so input inside it can raise the soft
			// keyboard, which resizes the window.
			popup = new PopupWindow(rootView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popup.setFocusable(true);
			ImageView image_logo2 = (ImageView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root2_logo"));
			image_logo2.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_longtugame_logo"));
			
			// qq微博登入
			btnqqweibologin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each button uses the context and listener captured from this call, not the
					// static listener field.
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnQQweibo.TalsaRenLemonbtnqqweibo(context,
							lemonloginCenterListener);
				}
			});
			
			// 新浪微博登入
			btnsinaweibologin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnSinaWeibo.TalsaRenLemonbtnsinaweibo(context,
							lemonloginCenterListener);
				}
			});
		} else if(!TalsaRen.LANG.equals("zh-cn")) {
			// 预初始化视图
			rootView =inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_skinlayout_root1"),null);
			// 预初始化popupwindow
			popup = new PopupWindow(rootView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			// 设置PopupWindow可获得焦点
			popup.setFocusable(true);
			Button btnFacebookLogin = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonfacebooklogin"));
			Button btnGoogle = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemongooglelogin"));
			Button btnTwitter = (Button) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemontwitterlogin"));
			ImageView image_logo1 = (ImageView) rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
			// Example: "zh-tw" gets the Taiwan logo, "vi" leaves the view's background as the
			// layout set it, and any other value such as "en" gets the default logo.
			if(TalsaRen.LANG.equals("zh-tw")) {
				image_logo1.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_lemon_tw_logo"));
			} else if((!TalsaRen.LANG.equals("zh-tw")) && (!TalsaRen.LANG.equals("vi"))) {
				image_logo1.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_lemon_logo"));
			}
			// FaceBook登入
			btnFacebookLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context,
							lemonloginCenterListener);
				}
			});
			// Google登入
			btnGoogle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnGooglePlus.TalsaRenLemonbtngoogleplus(context,
							lemonloginCenterListener);
				}
			});
			
			// twitter登入
			btnTwitter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnTwitter.TalsaRenLemonbtntwitter(context,
							lemonloginCenterListener);
				}
			});
		}
			
		// 檢查是否游客登入
		try {
			try {
				// 检查是否曾采用过游客模式
				c = TalsaRen.db.select_lemonaccount();
				// 检查是否曾采用过用户名登入
				c_before = TalsaRen.db.select_account_Cursor();
				TalsaRenLogUtil.i(TAG, "c.getCount():" + c.getCount());
				TalsaRenLogUtil.i(TAG, "c_before.getCount():" + c_before.getCount());
				// Both tables empty opens the first-login screen. Any rows in the new table open
				// the returning-user screen whatever the old table holds. Only an empty new table
				// with old rows gets past these checks to the migration below.
				if (c.getCount() == 0 && c_before.getCount() == 0) {
					TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context,
							lemonloginCenterListener);
					return;
				} else if (c.getCount() != 0 && c_before.getCount() == 0) {
					TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context,
							lemonloginCenterListener);
					return;
				} else if (c.getCount() != 0 && c_before.getCount() != 0) {
					TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context,
							lemonloginCenterListener);
					return;
				} else if (c_before.getCount() == 0) {
					return;
				} else if (c.getCount() != 0) {
					return;
				}
			} catch (Exception e) {
				// A failed query or screen launch goes to the exception handler and the method
				// returns; the finally block still closes both cursors.
				TalsaRenExceptionUtil.handle(e);
				return;
			}
			// 只有旧版账号记录时，迁移到新账号表
			try {
				for (int i = 0; i < c_before.getCount(); i++) {

					while (c_before.moveToNext()) {
						// Columns are looked up by name for each row: type picks the branch, while
						// account and pwd are carried over.
						int nameColumnIndex_type = c_before
								.getColumnIndex("type");
						int nameColumnIndex_name = c_before
								.getColumnIndex("account");
						int nameColumnIndex_pwd = c_before.getColumnIndex("pwd");
						String db_type = c_before
								.getString(nameColumnIndex_type);
						String db_name = c_before
								.getString(nameColumnIndex_name);
						String db_pwd = c_before
								.getString(nameColumnIndex_pwd);
						Log.d("TalsaRenLemonLoginCenter", db_type);
						Log.d("TalsaRenLemonLoginCenter", db_name);
						// A guest row is not copied. The device is registered again with the
						// server, and the reply decides what is stored.
						if (db_type.equals("guest")) {
							Bundle parameters = new Bundle();
							String mob_id;
							// The device id is preferred; when it is null, the MAC address is used
							// for both mob_id and udid, and the same value feeds the signature.
							if(TalsaRenUtil.getLocalDeviceId(context) != null) {
								mob_id = TalsaRenUtil.getLocalDeviceId(context);
								parameters.putString("mob_id", TalsaRenUtil.getLocalDeviceId(context));
							} else {
								mob_id = TalsaRenUtil.getLocalMacAddress(context);
								parameters.putString("mob_id", TalsaRenUtil.getLocalMacAddress(context));
							}
							parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
							if(TalsaRenUtil.getLocalDeviceId(context) != null) {
								parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
							} else {
								parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
							}
							parameters.putString("product_id", TalsaRen.GAME_ID);
							parameters.putString("union_id", TalsaRen.UNION_ID);
							parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
							parameters.putString("game_code", TalsaRen.GAMECODE);
							parameters.putString("clientVersion", "Android1.1.9");
							// The signature is the MD5 of mob_id, GAMECODE and KEY joined in that
							// order; for mob_id M, code G and key K it hashes the string MGK.
							// String.valueOf turns a null mob_id into the text null instead of
							// throwing.
							parameters.putString("sign", TalsaRenUtil.md5(new StringBuilder(
									String.valueOf(mob_id)).append(TalsaRen.GAMECODE).append(TalsaRen.KEY).toString()));
							// The request is asynchronous, so the loop and the finally block can
							// finish before any callback runs; the callbacks use only the captured
							// context and listener, never the cursors.
							TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters,
									"POST", new IRequestListener() {
										public void onComplete(final String response) {
											try {
												final TalsaRenResponse lemonResponse = new TalsaRenResponse(response);
												final int code = lemonResponse.getCode();
												String message = lemonResponse.getMessage();
												String data = lemonResponse.getData();
												// A non-zero code stores nothing and opens the
												// first-login screen.
												if (code == 0) {
													JSONObject jsonObject = TalsaRenUtil.parseJson(data);
													final String userid = jsonObject.getString("user_id");
													final String token = jsonObject.getString("sign");
													// The server's user id and sign become the global
													// current login before any row is written.
													TalsaRen.LOGIN_AUTH_USERID = userid;
													TalsaRen.LOGIN_AUTH_TOKEN = token;
													int need_bind = Integer.parseInt(jsonObject.getString("need_bind"));
													// need_bind 0 stores the server's user_name under
													// type lemon; any other value stores a localized
													// guest name under type guest. For example, user id
													// 42 with zh-tw becomes 遊客42, and with en becomes
													// Guest42.
													if (need_bind == 0) {
														String user_name = jsonObject.getString("user_name");
														TalsaRen.db.insert_lemonaccount_pwd("lemon", user_name, "guest",
																TalsaRen.LOGIN_AUTH_TOKEN, userid);
														TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", user_name, "guest",
																TalsaRen.LOGIN_AUTH_TOKEN, userid);
													} else {
														StringBuilder sb = new StringBuilder();
														if (TalsaRen.LANG.equals("zh-cn") || TalsaRen.LANG.equals("zh-sg")) {
															sb.append("游客").append(userid);
														} else if (TalsaRen.LANG.equals("zh-tw")) {
															sb.append("遊客").append(userid);
														} else {
															sb.append("Guest").append(userid);
														}
														TalsaRen.db.insert_lemonaccount_pwd("guest", sb.toString(), "guest",
																TalsaRen.LOGIN_AUTH_TOKEN, userid);
														TalsaRen.db.insert_lemonaccount_pwdTwice("guest", sb.toString(), "guest",
																TalsaRen.LOGIN_AUTH_TOKEN, userid);
													}
													// The screen change goes through the handler, so it
													// opens on the handler's thread whatever thread
													// delivers this callback.
													Message msg = new Message();
													msg.what = 1;
													msg.obj = context;
													guest_handler.sendMessage(msg);
												} else {
													Message msg = new Message();
													msg.what = 2;
													msg.obj = context;
													guest_handler.sendMessage(msg);
													// The listener gets the server's code, message and
													// data unchanged, while the first-login screen
													// opens.
													lemonloginCenterListener.onComplete("guest", code, message, data);
												}
											} catch (Exception e) {
												// A reply that cannot be read, such as one missing
												// user_id or with a non-numeric need_bind, ends
												// here: nothing further is stored, no message is
												// sent and the listener is not called.
												TalsaRenExceptionUtil.handle(e);
											}
										}

										@Override
										public void onIOException(IOException ex) {
											// Transport failures map to fixed codes: -2 for I/O,
											// -3 for file not found and -4 for a bad URL. Each one
											// opens the first-login screen and reports empty data.
											Message msg = new Message();
											msg.what = 2;
											msg.obj = context;
											guest_handler.sendMessage(msg);
											lemonloginCenterListener.onComplete("guest", -2, ex.getMessage(), "");
										}

										@Override
										public void onFileNotFoundException(
												FileNotFoundException ex) {
											Message msg = new Message();
											msg.what = 2;
											msg.obj = context;
											guest_handler.sendMessage(msg);
											lemonloginCenterListener.onComplete("guest", -3, ex.getMessage(), "");
										}

										@Override
										public void onMalformedURLException(
												MalformedURLException ex) {
											Message msg = new Message();
											msg.what = 2;
											msg.obj = context;
											guest_handler.sendMessage(msg);
											lemonloginCenterListener.onComplete("guest", -4, ex.getMessage(), "");
										}
							});
						} else if (db_type.equals("login") || db_type.equals("regist")) {
							// A password account is copied with its account name in both name
							// fields and a single space as the user id, and the returning-user
							// screen opens for each such row.
							TalsaRen.db.insert_lemonaccount_pwd("lemon", db_name, db_name, db_pwd, " ");
							TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", db_name, db_name, db_pwd, " ");
							TalsaRenLemonLoginCenterTwice.lemonLoginCenter(context,
									lemonloginCenterListener);
						} else if (db_type.equals("facebook")) {

							// Facebook and Sina rows are not copied; the player is asked to
							// reconnect instead. A null result means the activity is finishing, so
							// nothing is shown. Rows of any other type are skipped.
							AlertDialog alert = accountShowAlert(context, db_type,
									lemonloginCenterListener);
							if (alert != null) alert.show();
						} else if (db_type.equals("sina")) {

							AlertDialog alert = accountShowAlert(context, db_type,
									lemonloginCenterListener);
							if (alert != null) alert.show();
						}
					}
				}
			} catch (Exception e) {
				// An error while migrating stops the loop. Inserts already made stay in place, and
				// requests already sent still complete.
				TalsaRenExceptionUtil.handle(e);
			}
		} finally {
			// Both cursors are closed and cleared here.
			if (c != null) {
				c.close();
				c = null;
			}
			if (c_before != null) {
				c_before.close();
				c_before = null;
			}
		}
	}
	
	/**
	 * 选择需要更新FB和新浪微博,弹出窗口，供玩家选择是否重新连接。
	 */
	static AlertDialog accountShowAlert(final Context context,
			final String type, final ILemonLoginCenterListener lemonloginCenterListener) {
		// Returns null for a finishing activity so the caller skips showing a dialog that has no
		// window to attach to.
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return null;
			}
		}
		// The style is looked up by name in the app's own package at run time; if no such style
		// exists, getIdentifier returns 0.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName())));
		builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountNotice(context));
		// For any type other than facebook or sina, the dialog has a title but no message.
		if (type.equals("facebook")) {
			builder.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateFBAccountNotice(context));
		} else if (type.equals("sina")) {
			builder.setMessage(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateSinaAccountNotice(context));
		}
		// The dialog cannot be cancelled, so the player must pick one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountOK(context),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							int which) {
						// Only the Facebook path shows the spinner before its flow starts; the
						// Sina flow starts directly.
						dialog.dismiss();
						if (type.equals("facebook")) {
							TalsaRen.mSpinner.show();
							TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, lemonloginCenterListener);
						}
						if (type.equals("sina")) {
							TalsaRenLemonBtnSinaWeibo.TalsaRenLemonbtnsinaweibo(context, lemonloginCenterListener);
						}
					}
				});
		builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateAccountCancel(context), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining opens the first-login screen with the listener captured from the
				// caller.
				TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);
			}
		});
		AlertDialog alertDialog = builder.create();
		return alertDialog;
	}
}
