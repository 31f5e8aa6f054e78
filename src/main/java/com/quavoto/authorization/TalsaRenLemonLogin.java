/*
 * Shows a centered login popup with account and password fields, posts the entered credentials
 * plus device and game identifiers to the login endpoint, and reports the outcome to the caller's
 * listener. Screen changes such as dismissing the popup, hiding the spinner and showing toasts or
 * notices are sent as messages to TalsaRen.TalsaRenHandler instead of touching views directly. The
 * popup and its root view sit in static fields, so each call replaces the previous ones. When the
 * response data parses, the user id and sign go into TalsaRen's static auth fields and are saved
 * to two account tables in TalsaRen.db.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterFirst;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenLemonLogin {
	/**
	 * Shared by every call; the click handlers read popup_login when they run, so they act on the
	 * most recently created popup.
	 */
	static View rootViewLogin;
	static PopupWindow popup_login;
	private static final String TAG = "TalsaRenLemonLoginCenterLogin";


	public static void TalsaRenLemonlogin(final Context context,
			final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootViewLogin = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context,
				"com_talsaren_skinlayout_login"), null);


		// Passing true makes the popup focusable, which the two EditText fields need to take
		// keyboard input.
		popup_login = new PopupWindow(rootViewLogin,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popup_login.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popup_login.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup_login.setFocusable(true);
		popup_login.setBackgroundDrawable(null);
		popup_login.showAtLocation(rootViewLogin, Gravity.CENTER, 0, 0);

		final EditText edtAccount = (EditText) rootViewLogin.findViewById(TalsaRenRhelper
				.getIdResIDByName(context, "lemonloginaccount"));
		final EditText edtPassword = (EditText) rootViewLogin.findViewById(TalsaRenRhelper
				.getIdResIDByName(context, "lemonloginpassword"));

		final Button loginsubmit = (Button) rootViewLogin
				.findViewById(TalsaRenRhelper.getIdResIDByName(context,"lemonloginsubmit"));

		Button lemonloginback = (Button) rootViewLogin.findViewById(TalsaRenRhelper
				.getIdResIDByName(context, "lemonloginback"));

		TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(context, loginsubmit);

		edtAccount.setHint(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageInputName(context));

		edtPassword.setHint(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageInputPwd(context));

		lemonloginback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// what 1: close the login popup
				Message msg = new Message();
				msg.what = TalsaRenHandlerMessageNum.popupwindowDismiss;
				// The handler gets the popup through msg.obj, so it knows which window to dismiss.
				msg.obj = popup_login;
				TalsaRen.TalsaRenHandler.sendMessage(msg);

				// After closing, the user goes back a step: with no saved account rows the
				// first-time login center opens, otherwise the existing second dialog is shown
				// again; the two branches cover every count, and the cursor is closed after either
				// one.
				Cursor c = TalsaRen.db.select_lemonaccount();
				if (c.getCount() == 0) {
					TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context,
							TalsaRenLemonLoginCenter.ilemonLoginCenterListener);

				} else if (c.getCount() != 0) {


					TalsaRenLemonLoginCenterTwice.dialog.show();

				}
				c.close();

			}
		});

		loginsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is shown before the request, and every callback below sends
				// ProgressDialogDismiss to hide it.
				TalsaRen.mSpinner.show();
				final String username = edtAccount.getText().toString();
				final String userpwd = edtPassword.getText().toString();
				Bundle parameters = new Bundle();
				parameters.putString("username", username);
				parameters.putString("password", userpwd);

				// If no device id is available, the MAC address is sent as udid instead;
				// getLocalDeviceId is called once for the test and once for the value.
				if (TalsaRenUtil.getLocalDeviceId(context) != null) {
					parameters.putString("udid",
							TalsaRenUtil.getLocalDeviceId(context));
				} else {
					parameters.putString("udid",
							TalsaRenUtil.getLocalMacAddress(context));
				}

				parameters.putString("product_id", TalsaRen.GAME_ID);
				parameters.putString("union_id", TalsaRen.UNION_ID);
				parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
				parameters.putString("game_code", TalsaRen.GAMECODE);
				parameters.putString("v", "Android1.1.9");


				// The request runs asynchronously, so this click handler returns at once and all
				// results arrive in the listener methods below.
				TalsaRen.asyncRequest(TalsaRen.API_LOGIN_URL, parameters, "POST",
				new TalsaRen.IRequestListener() {

					@Override
					public void onComplete(String response) {
						TalsaRenResponse lemonResponse = new TalsaRenResponse(response);
						int code = lemonResponse.getCode();
						String message = lemonResponse.getMessage();
						String data = lemonResponse.getData();
						// what 4: close the progress spinner
						Message pd_msg = new Message();
						pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
						TalsaRen.TalsaRenHandler.sendMessage(pd_msg);

						// Code 0 means success: the popup closes and a notice is shown; any other
						// code leaves the popup open and toasts the server's message.
						if (code == 0) {
							Message msg = new Message();
							msg.what = TalsaRenHandlerMessageNum.popupwindowDismiss;
							msg.obj = popup_login;
							TalsaRen.TalsaRenHandler.sendMessage(msg);
							Message noticeMsg = new Message();
							noticeMsg.what = TalsaRenHandlerMessageNum.NoticeShow;
							TalsaRen.TalsaRenHandler.sendMessage(noticeMsg);
						} else {
							Message msg = new Message();
							msg.what = TalsaRenHandlerMessageNum.ToastShow;
							msg.obj = message;
							TalsaRen.TalsaRenHandler.sendMessage(msg);
						}
						// This parsing runs whatever the code was; if data lacks user_id or sign,
						// getString throws, the catch sends the spinner dismissal again and logs
						// the error, and the listener is still called afterwards.
						try {
							JSONObject jsonObject = TalsaRenUtil.parseJson(data);
							String userid = jsonObject.getString("user_id");
							String token = jsonObject.getString("sign");

							TalsaRen.LOGIN_AUTH_USERID = userid;
							TalsaRen.LOGIN_AUTH_TOKEN = token;

							// isHaveLemonColumn is queried a second time in the else branch;
							// exactly one of insert and update runs per login.
							if (TalsaRen.db.isHaveLemonColumn(userid) == true) {
								TalsaRen.db.insert_lemonaccount_pwd("lemon", username,
										username, userpwd, userid);
							} else if (TalsaRen.db.isHaveLemonColumn(userid) == false) {
								TalsaRen.db.updateLemonData("lemon", username,
										username, userpwd, userid);
							}
							// The second table is kept at one row per save: an empty table gets an
							// insert, otherwise the existing row is updated.
							Cursor twice = TalsaRen.db.select_lemonaccountTwice();
							if (twice.getCount() == 0) {

								TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", username,
										username, userpwd, userid);
							}

							else {

								TalsaRen.db.updateLemonDataTwice("lemon", username,
										username, userpwd, userid);
							}
							twice.close();
						} catch (Exception ex) {
							Message exception_msg = new Message();
							exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
							TalsaRen.TalsaRenHandler.sendMessage(exception_msg);

							TalsaRenUtil.logd(TAG,
									":Parse Json error:" + ex.getMessage());
						}

						// The listener gets the raw server code, message and data for both success
						// and failure responses.
						lemonloginCenterListener.onComplete("login", code, message,
								data);
					}

					@Override
					public void onIOException(IOException ex) {
						Message exception_msg = new Message();
						exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
						TalsaRen.TalsaRenHandler.sendMessage(exception_msg);

						// Transport failures report their own negative codes with empty data: -2
						// for IO errors, -3 for file not found and -4 for a malformed URL.
						lemonloginCenterListener.onComplete("login",
								-2, ex.getMessage(),"");

					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException ex) {
						Message exception_msg = new Message();
						exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
						TalsaRen.TalsaRenHandler.sendMessage(exception_msg);

						// The same path as the IO case, but with code -3.
						lemonloginCenterListener.onComplete("login",
								-3, ex.getMessage(),"");

					}

					@Override
					public void onMalformedURLException(
							MalformedURLException ex) {
						Message exception_msg = new Message();
						exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
						TalsaRen.TalsaRenHandler.sendMessage(exception_msg);

						// The same path as the IO case, but with code -4.
						lemonloginCenterListener.onComplete("login",
								-4, ex.getMessage(),"");

					}

				});
			}
		});
	}

}
