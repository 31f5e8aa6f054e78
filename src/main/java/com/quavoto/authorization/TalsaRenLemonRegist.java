/*
 * Shows the account-registration popup, checks what the player types, and posts the registration
 * to the server. The static method builds the popup, has the shared TalsaRen handler close the
 * second login dialog, and wires two buttons: back hides the popup and reopens that dialog, while
 * submit validates the fields and sends a POST. On a zero result code, the returned user id and
 * sign become the global login credentials, and the account is written to both local account
 * tables through TalsaRen.db. The listener receives every outcome tagged "regist", transport
 * failures included.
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
import com.talsaren.android.utils.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenLemonRegist {
	private static final String TAG = "TalsaRenLemonLoginCenterRegist";

	/**
	 * Although it shares the class name, this is a static method, not a constructor. The caller
	 * supplies the Context used for every resource lookup and the listener that receives the final
	 * "regist" result.
	 */
	public static void TalsaRenLemonRegist(final Context context, final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootViewRegist = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context,"com_talsaren_skinlayout_regist"), null);
		// The final true makes the popup focusable, so its text fields can take keyboard input.
		// With ADJUST_PAN set below, the window pans instead of resizing when the keyboard opens.
		final PopupWindow popup_regist = new PopupWindow(rootViewRegist, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popup_regist.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popup_regist.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// The second login dialog is closed by a message to the shared handler rather than
		// directly, and the back button below shows it again.
		Message msg = new Message();
		msg.what = TalsaRenHandlerMessageNum.dialogDismiss;
		msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
		TalsaRen.TalsaRenHandler.sendMessage(msg);
		popup_regist.showAtLocation(rootViewRegist, Gravity.CENTER, 0, 0);
		final EditText edtRegistAccount = (EditText) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistaccount"));
		final EditText edtRegistPassword = (EditText) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistpassword"));
		final EditText edtRegistRePassword = (EditText) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistrepassword"));
		final Button registsubmit = (Button) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistsubmit"));
		Button lemonregistback = (Button) rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistback"));
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(context, registsubmit);
		edtRegistAccount.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputName(context));
		edtRegistPassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputPwd(context));
		edtRegistRePassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputRePwd(context));
		// Back reverses the opening step: the popup is dismissed through the handler and
		// TalsaRenLemonLoginCenterTwice.dialog is shown directly. That static dialog must
		// therefore already exist when this popup is opened.
		lemonregistback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = TalsaRenHandlerMessageNum.popupwindowDismiss;
				msg.obj = popup_regist;
				TalsaRen.TalsaRenHandler.sendMessage(msg);
				TalsaRenLemonLoginCenterTwice.dialog.show();
			}
		});

		registsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String RegistAccount = edtRegistAccount.getText().toString();
				final String Registpwd = edtRegistPassword.getText().toString();
				String RegistRepwd = edtRegistRePassword.getText().toString();
				// Only zero length counts as empty, so a field of two spaces passes. Any empty
				// field stops here with a toast, and nothing is sent.
				if (RegistAccount.length() == 0 || Registpwd.length() == 0 || RegistRepwd.length() == 0) {
					Message msg = new Message();
					msg.what = TalsaRenHandlerMessageNum.ToastShow;
					msg.obj = TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(context);
					TalsaRen.TalsaRenHandler.sendMessage(msg);
					return;
				}
				// Password and confirmation must match exactly, case included. A mismatch only
				// shows a toast and leaves the popup open for correction.
				if (!Registpwd.equals(RegistRepwd)) {
					Message msg = new Message();
					msg.what = TalsaRenHandlerMessageNum.ToastShow;
					msg.obj = TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(context);
					TalsaRen.TalsaRenHandler.sendMessage(msg);
				} else {
					// Every path through the request listener below posts ProgressDialogDismiss:
					// success, error codes and each exception callback.
					TalsaRen.mSpinner.show();
					Bundle parameters = new Bundle();
					parameters.putString("username", RegistAccount);
					parameters.putString("password", Registpwd);
					// prefer the device id, fall back to the MAC address
					if (TalsaRenUtil.getLocalDeviceId(context) != null) {
						parameters.putString("udid",TalsaRenUtil.getLocalDeviceId(context));
					} else {
						parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
					}
					// Game, union and sub-union ids and the game code are read from TalsaRen's
					// static fields at the moment of submit.
					parameters.putString("product_id", TalsaRen.GAME_ID);
					parameters.putString("union_id", TalsaRen.UNION_ID);
					parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
					parameters.putString("game_code", TalsaRen.GAMECODE);
					parameters.putString("v", "Android1.1.9");
					TalsaRen.asyncRequest(TalsaRen.API_REGIST_URL, parameters, "POST",new TalsaRen.IRequestListener() {
						@Override
						public void onComplete(String response) {
							TalsaRenResponse lemonResponse = new TalsaRenResponse(response);
							int code = lemonResponse.getCode();
							String message = lemonResponse.getMessage();
							String data = lemonResponse.getData();
							Message pd_msg = new Message();
							pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
							TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
							// A non-zero code shows the server's message as a toast and leaves the
							// popup open. The listener is still called below with that code.
							if (code != 0) {
								Message msg = new Message();
								msg.what = TalsaRenHandlerMessageNum.ToastShow;
								msg.obj = message;
								TalsaRen.TalsaRenHandler.sendMessage(msg);
							}
							if (code == 0) {
								TalsaRenAdstrack.get_adsTrack(context,
										TalsaRen.GAME_ID, TalsaRen.UNION_ID, TalsaRen.ActionNameRegist);
								Message msg = new Message();
								msg.what = TalsaRenHandlerMessageNum.popupwindowDismiss;
								msg.obj = popup_regist;
								TalsaRen.TalsaRenHandler.sendMessage(msg);
								try {
									// The success payload must parse and contain both user_id and
									// sign. Both globals are assigned only after both keys are
									// read, so a missing sign leaves LOGIN_AUTH_USERID and
									// LOGIN_AUTH_TOKEN unchanged.
									JSONObject jsonObject = TalsaRenUtil.parseJson(data);
									String userid = jsonObject.getString("user_id");
									String token = jsonObject.getString("sign");
									TalsaRen.LOGIN_AUTH_USERID = userid;
									TalsaRen.LOGIN_AUTH_TOKEN = token;
									// When isHaveLemonColumn(userid) returns true a row is
									// inserted, otherwise the row is updated. The account name
									// fills both the second and third arguments, the positions
									// where the Sina flow stores nickname and uid.
									if(TalsaRen.db.isHaveLemonColumn(userid)){
										TalsaRen.db.insert_lemonaccount_pwd("lemon", RegistAccount, RegistAccount, Registpwd, userid);
									}
									else if(!TalsaRen.db.isHaveLemonColumn(userid)){
										TalsaRen.db.updateLemonData("lemon", RegistAccount, RegistAccount, Registpwd, userid);
									}
									// The Twice table gets an insert only when its cursor is empty
									// and an update otherwise. The cursor is closed once its count
									// has been read.
									Cursor twice = TalsaRen.db.select_lemonaccountTwice();
									if (twice.getCount() == 0) {
										TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", RegistAccount, RegistAccount, Registpwd, userid);
									} else {
										TalsaRen.db.updateLemonDataTwice("lemon", RegistAccount, RegistAccount, Registpwd, userid);
									}
									twice.close();
								} catch (Exception ex) {
									// A parse or storage failure posts another progress-dialog
									// dismiss and is only logged. The listener below still
									// receives code 0 and the raw data.
									Message exception_msg = new Message();
									exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
									TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
									TalsaRenUtil.logd(TAG,":Parse Json error:" + ex.getMessage());
								}
							}
							// Called for every server response, so the caller must check the code
							// itself: 0 is success, and other values are the server's own codes.
							lemonloginCenterListener.onComplete("regist", code,message, data);
						}

						@Override
						public void onIOException(IOException ex) {
							Message exception_msg = new Message();
							exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
							TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
							// Transport failures are reported with -2 for IOException, -3 for
							// FileNotFoundException and -4 for MalformedURLException, each with
							// empty data.
							lemonloginCenterListener.onComplete("regist", -2,ex.getMessage(), "");
						}

						@Override
						public void onFileNotFoundException(FileNotFoundException ex) {
							Message exception_msg = new Message();
							exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
							TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
							lemonloginCenterListener.onComplete("regist", -3,ex.getMessage(), "");
						}

						@Override
						public void onMalformedURLException(MalformedURLException ex) {
							Message exception_msg = new Message();
							exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
							TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
							lemonloginCenterListener.onComplete("regist", -4,ex.getMessage(), "");
						}
					});
				}
			}
		});
	}
}
