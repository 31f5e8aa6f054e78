/*
 * Shows a centered popup form where the user types an account name and a password twice, then
 * binds that account through two chained asynchronous POST requests. The submit handler checks the
 * fields locally and sends a first request to TalsaRen.API_FREGIST_URL, signed from the device
 * identifier. The "sign" value in that reply becomes the signature of a second request to
 * TalsaRen.BIND_ACCOUNT, and the second reply sets the global login state and saves the
 * credentials in TalsaRen.db. Toasts, popup dismissal and progress-dialog dismissal are posted as
 * Messages to TalsaRen.TalsaRenHandler instead of being done directly. Network failures, parse
 * failures and the bind reply each end in lemonloginCenterListener.onComplete with "login", a code
 * and a message.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterFirst;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenLemonBindAccount {

	/**
	 * Static, so the back and submit handlers, and the success path of the second reply, dismiss
	 * whichever popup this method created most recently; each call overwrites it.
	 */
	static PopupWindow popup_bind;
	static View rootViewbind;
	private static final String TAG = "TalsaRenLemonLoginCenterBindaccount";

	/**
	 * Static method that shares the class name, not a constructor; it builds and shows the form,
	 * wires both buttons and returns at once, with all further work done in click handlers and
	 * request callbacks.
	 */
	public static void TalsaRenLemonBindAccount(final Context context,
			final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener,
			String token) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rootViewbind = layoutInflater.inflate(TalsaRenRhelper
				.getLayoutResIDByName(context,
						"com_talsaren_skinlayout_bind_account"), null);

		// Focusable so the EditTexts inside the popup can take keyboard focus and input.
		popup_bind = new PopupWindow(rootViewbind, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// Panning plus INPUT_METHOD_NEEDED lets the soft keyboard open over the popup without
		// covering the field being edited.
		popup_bind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popup_bind.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup_bind.setFocusable(true);
		popup_bind.setBackgroundDrawable(null);
		popup_bind.showAtLocation(rootViewbind, Gravity.CENTER, 0, 0);
		// Views are looked up by resource name at runtime, so the layout must define these ids; a
		// missing one yields null and the setHint calls below throw.
		final EditText edtAccount = (EditText) rootViewbind
				.findViewById(TalsaRenRhelper.getIdResIDByName(context,
						"lemonregistaccount"));
		final EditText edtPassword = (EditText) rootViewbind
				.findViewById(TalsaRenRhelper.getIdResIDByName(context,
						"lemonregistpassword"));
		final EditText reedtPassword = (EditText) rootViewbind
				.findViewById(TalsaRenRhelper.getIdResIDByName(context,
						"lemonregistrepassword"));

		Button bindsubmit = (Button) rootViewbind
				.findViewById(TalsaRenRhelper.getIdResIDByName(context,
						"lemonregistsubmit"));
		Button lemonbindback = (Button) rootViewbind
				.findViewById(TalsaRenRhelper.getIdResIDByName(context,
						"lemonregistback"));

		edtAccount.setHint(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageInputName(context));
		edtPassword.setHint(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageInputPwd(context));
		// The confirmation field reuses the password hint.
		reedtPassword.setHint(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageInputPwd(context));
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(
				context, bindsubmit);

		// Back dismisses the form and returns to a login screen chosen by how many saved accounts
		// the database holds.
		lemonbindback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = TalsaRenHandlerMessageNum.popupwindowDismiss;
				msg.obj = popup_bind;
				TalsaRen.TalsaRenHandler.sendMessage(msg);

				Cursor c = TalsaRen.db.select_lemonaccount();
				// With no saved account the first-login screen opens with the listener stored on
				// TalsaRenLemonLoginCenter, not the one passed to this method; otherwise the
				// existing TalsaRenLemonLoginCenterTwice.dialog is shown again, so it must already
				// have been created.
				if (c.getCount() == 0) {

					TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(
							context,
							TalsaRenLemonLoginCenter.ilemonLoginCenterListener);

				} else if (c.getCount() != 0) {
					TalsaRenLemonLoginCenterTwice.dialog.show();

				}
				c.close();
			}
		});

		bindsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner is shown before validation, so each early return below must dismiss
				// it itself.
				TalsaRen.mSpinner.show();
				final String username = edtAccount.getText().toString();
				final String userpwd = edtPassword.getText().toString();
				final String reuserpwd = reedtPassword.getText().toString();
				// Only empty text is rejected; a name of two spaces has length 2 and passes.
				if (username.length() == 0 || userpwd.length() == 0 || reuserpwd.length() == 0) {
					Message msg = new Message();
					msg.what = TalsaRenHandlerMessageNum.ToastShow;
					msg.obj = TalsaRenLemonLanguageManage
							.TalsaRenLanguageManageAccountIsNull(context);
					TalsaRen.TalsaRenHandler.sendMessage(msg);
					TalsaRen.mSpinner.dismiss();
					return;
				}
				// Exact, case-sensitive comparison: "Abc" and "abc" count as different and are
				// refused.
				if (!userpwd.equals(reuserpwd)) {
					Message msg = new Message();
					msg.what = TalsaRenHandlerMessageNum.ToastShow;
					msg.obj = TalsaRenLemonLanguageManage
							.TalsaRenLanguageManageAccountPwdIsNotSame(context);
					TalsaRen.TalsaRenHandler.sendMessage(msg);
					TalsaRen.mSpinner.dismiss();
					return;
				}

				Bundle parameters = new Bundle();
				// The device id is preferred and the MAC address is the fallback; the same choice
				// fills udid below, so mob_id and udid always carry the same value.
				String mob_id;
				if (TalsaRenUtil.getLocalDeviceId(context) != null) {
					mob_id = TalsaRenUtil.getLocalDeviceId(context);
					parameters.putString("mob_id",
							TalsaRenUtil.getLocalDeviceId(context));// 手机识别号码
				} else {
					mob_id = TalsaRenUtil.getLocalMacAddress(context);
					parameters.putString("mob_id",
							TalsaRenUtil.getLocalMacAddress(context));// 手机识别号码
				}
				parameters.putString("ip",
						TalsaRenUtil.getLocalIpAddress(context));
				if (TalsaRenUtil.getLocalDeviceId(context) != null) {
					parameters.putString("udid",
							TalsaRenUtil.getLocalDeviceId(context));// 手机识别号码
				} else {
					parameters.putString("udid",
							TalsaRenUtil.getLocalMacAddress(context));// 手机识别号码
				}
				parameters.putString("product_id", TalsaRen.GAME_ID);
				parameters.putString("union_id", TalsaRen.UNION_ID);
				parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
				parameters.putString("game_code", TalsaRen.GAMECODE);
				parameters.putString("clientVersion", "Android1.1.9");

				// The digest covers mob_id, GAMECODE and KEY concatenated in that order; changing
				// the order or the mob_id choice above changes the signature.
				parameters.putString("sign", TalsaRenUtil.md5(mob_id
						+ TalsaRen.GAMECODE + TalsaRen.KEY));
				// Transport failures map to fixed codes for the listener: -4 malformed URL, -2 I/O
				// error, -3 file not found; failures while handling the reply use -1.
				TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters,
						"POST", new TalsaRen.IRequestListener() {

							@Override
							public void onMalformedURLException(
									MalformedURLException e) {
								// The progress dialog is dismissed through the handler so the
								// change runs on the handler's thread rather than the request
								// callback's.
								Message exception_msg = new Message();
								exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
								TalsaRen.TalsaRenHandler
										.sendMessage(exception_msg);
								lemonloginCenterListener.onComplete("login",
										-4, e.getMessage(), "");
							}

							@Override
							public void onIOException(IOException e) {
								Message exception_msg = new Message();
								exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
								TalsaRen.TalsaRenHandler
										.sendMessage(exception_msg);
								lemonloginCenterListener.onComplete("login",
										-2, e.getMessage(), "");
							}

							@Override
							public void onFileNotFoundException(
									FileNotFoundException e) {
								Message exception_msg = new Message();
								exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
								TalsaRen.TalsaRenHandler
										.sendMessage(exception_msg);
								lemonloginCenterListener.onComplete("login",
										-3, e.getMessage(), "");
							}

							@Override
							public void onComplete(String response) {
								try {
									TalsaRenResponse lemonResponse = new TalsaRenResponse(
											response);

									String data = lemonResponse.getData();
									JSONObject jsonObject = TalsaRenUtil
											.parseJson(data);
									// The result is discarded; getString throws JSONException when
									// "user_id" is missing, which sends control to the catch below
									// with code -1.
									jsonObject.getString("user_id");
									// This local shadows the method's token parameter; the "sign"
									// from the first reply is what signs the bind request.
									String token = jsonObject
											.getString("sign");
									// Carries the typed name and password along with the same
									// device and game fields as the first request; the version
									// goes under "v" here instead of "clientVersion".
									Bundle parameters = new Bundle();
									parameters.putString("username", username);// 用户名
									parameters.putString("password", userpwd);// 密码

									String mob_id;
									if (TalsaRenUtil
											.getLocalDeviceId(context) != null) {
										mob_id = TalsaRenUtil
												.getLocalDeviceId(context);
										parameters.putString(
												"udid",
												TalsaRenUtil
														.getLocalDeviceId(context));// 手机识别号码
									} else {
										mob_id = TalsaRenUtil
												.getLocalMacAddress(context);
										parameters.putString(
												"udid",
												TalsaRenUtil
														.getLocalMacAddress(context));// 手机识别号码
									}
									parameters.putString("mob_id", mob_id);
									parameters.putString("sign", token);
									parameters.putString("product_id",
											TalsaRen.GAME_ID);
									parameters.putString("union_id",
											TalsaRen.UNION_ID);
									parameters.putString("child_union_id",
											TalsaRen.UNION_SUB_ID);
									parameters.putString("game_code",
											TalsaRen.GAMECODE);
									parameters.putString("v", "Android1.1.9");

									// Uses the same error-code mapping as the first request's
									// callbacks.
									TalsaRen.asyncRequest(
											TalsaRen.BIND_ACCOUNT, parameters,
											"POST", new TalsaRen.IRequestListener() {

												@Override
												public void onMalformedURLException(
														MalformedURLException e) {
													Message exception_msg = new Message();
													exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
													TalsaRen.TalsaRenHandler
															.sendMessage(exception_msg);
													lemonloginCenterListener
															.onComplete(
																	"login",
																	-4,
																	e.getMessage(),
																	"");
												}

												@Override
												public void onIOException(
														IOException e) {
													Message exception_msg = new Message();
													exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
													TalsaRen.TalsaRenHandler
															.sendMessage(exception_msg);
													lemonloginCenterListener
															.onComplete(
																	"login",
																	-2,
																	e.getMessage(),
																	"");
												}

												@Override
												public void onFileNotFoundException(
														FileNotFoundException e) {
													Message exception_msg = new Message();
													exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
													TalsaRen.TalsaRenHandler
															.sendMessage(exception_msg);
													lemonloginCenterListener
															.onComplete(
																	"login",
																	-3,
																	e.getMessage(),
																	"");
												}

												@Override
												public void onComplete(
														String response) {

													TalsaRenResponse lemonResponse = new TalsaRenResponse(
															response);
													int code = lemonResponse.getCode();
													String message = lemonResponse
															.getMessage();
													String data = lemonResponse.getData();
													Message pd_msg = new Message();
													// The progress dialog is dismissed before the result
													// is checked, so it closes whether binding succeeded
													// or failed.
													pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
													TalsaRen.TalsaRenHandler
															.sendMessage(pd_msg);

													// A code of 0 means success: the form closes and a
													// notice is shown. Any other code toasts the server
													// message and leaves the form open for another try.
													if (code == 0) {
														Message msg = new Message();
														msg.what = TalsaRenHandlerMessageNum.popupwindowDismiss;
														msg.obj = popup_bind;
														TalsaRen.TalsaRenHandler
																.sendMessage(msg);
														Message msg_notice = new Message();
														msg_notice.what = TalsaRenHandlerMessageNum.NoticeShow;
														TalsaRen.TalsaRenHandler
																.sendMessage(msg_notice);

													} else {
														Message msg = new Message();
														msg.what = TalsaRenHandlerMessageNum.ToastShow;
														msg.obj = message;
														TalsaRen.TalsaRenHandler
																.sendMessage(msg);
													}

													// Runs for every code; if data lacks "user_id" or
													// "sign", the exception is caught and only logged,
													// so no account is saved and the globals keep their
													// old values.
													try {
														JSONObject jsonObject = TalsaRenUtil
																.parseJson(data);
														String user_id = jsonObject
																.getString("user_id");
														String token = jsonObject
																.getString("sign");
														
														// The global login state is set before the database
														// writes, so it stays set even if a write below
														// throws.
														TalsaRen.LOGIN_AUTH_USERID = user_id;
														TalsaRen.LOGIN_AUTH_TOKEN = token;
														// When isHaveLemonColumn reports true for this
														// user_id a new row is inserted; otherwise the
														// existing data is updated.
														if (TalsaRen.db
																.isHaveLemonColumn(user_id)) {
															TalsaRen.db.insert_lemonaccount_pwd(
																	"lemon",
																	username,
																	username,
																	userpwd,
																	user_id);

														} else if (!TalsaRen.db
																.isHaveLemonColumn(user_id)) {
															TalsaRen.db
																	.updateLemonData(
																			"lemon",
																			username,
																			username,
																			userpwd,
																			user_id);
														}

														Cursor twice = TalsaRen.db
																.select_lemonaccountTwice();
														// The second table is written once per bind: insert
														// when it is empty, update when it already holds
														// rows.
														if (twice.getCount() == 0) {
															TalsaRen.db.insert_lemonaccount_pwdTwice(
																	"lemon",
																	username,
																	username,
																	userpwd,
																	user_id);

														} else {
															TalsaRen.db
																	.updateLemonDataTwice(
																			"lemon",
																			username,
																			username,
																			userpwd,
																			user_id);

														}
														twice.close();
														
													} catch (Exception ex) {
														Message exception_msg = new Message();
														exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
														TalsaRen.TalsaRenHandler
																.sendMessage(exception_msg);

														TalsaRenUtil
																.logd(TAG,
																		":Parse Json error:"
																				+ ex.getMessage());
													}

													// Called after every second reply, whatever the code
													// and whether parsing worked, with the server's
													// code, message and raw data.
													lemonloginCenterListener
															.onComplete(
																	"login",
																	code,
																	message,
																	data);

												}

											});

								} catch (Exception e) {
									// Catches failures while handling the first reply, such as an
									// unparsable response or a missing key, reports them, then
									// dismisses the progress dialog and reports -1.
									TalsaRenExceptionUtil.handle(e);
									Message exception_msg = new Message();
									exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
									TalsaRen.TalsaRenHandler
											.sendMessage(exception_msg);
									lemonloginCenterListener.onComplete("login",
											-1, e.getMessage(), "");
								}

							}
						});
			}
		});
	}
}
