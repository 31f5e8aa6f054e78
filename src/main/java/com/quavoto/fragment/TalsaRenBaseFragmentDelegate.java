package com.quavoto.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

/**
 * Base of the register and bind forms the returning-user screen opens: beginRegister builds the
 * form and hands it to the change listener, whose showDialog puts it into the caller's dialog.
 * Submit refuses empty fields and different passwords, then the fragment sends the account; the
 * answer is reported as TalsaRenLemonRegist and TalsaRenLemonBindAccount report theirs.
 */
public abstract class TalsaRenBaseFragmentDelegate {
	protected Activity activity;
	protected Dialog dialog;
	View view;
	private TalsaRenFragmentChangeListener fragmentChangeListener;

	/** The form's layout. */
	abstract String layoutName();

	/** Sets the submit button's text. */
	abstract void languageSubmit(Button submit);

	/** Sends the checked account and password. */
	abstract void submit(String account, String pwd);

	/**
	 * Must be set before beginRegister, which notifies it once the form is built.
	 */
	public void setTalsaRenFragmentChangeListener(TalsaRenFragmentChangeListener listener) {
		fragmentChangeListener = listener;
	}

	/** The form goes into the dialog, which shows. */
	public void showDialog(Dialog dialog) {
		// view is null until beginRegister has run.
		dialog.setContentView(view);
		dialog.show();
	}

	public void beginRegister(final Activity activity, final Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
		// The form is inflated without a parent because it goes into the caller's dialog later.
		view = LayoutInflater.from(activity).inflate(TalsaRenRhelper.getLayoutResIDByName(activity, layoutName()), null);
		final EditText edtAccount = (EditText) view.findViewById(TalsaRenRhelper.getIdResIDByName(activity, "lemonregistaccount"));
		final EditText edtPassword = (EditText) view.findViewById(TalsaRenRhelper.getIdResIDByName(activity, "lemonregistpassword"));
		final EditText edtRePassword = (EditText) view.findViewById(TalsaRenRhelper.getIdResIDByName(activity, "lemonregistrepassword"));
		Button submit = (Button) view.findViewById(TalsaRenRhelper.getIdResIDByName(activity, "lemonregistsubmit"));
		Button back = (Button) view.findViewById(TalsaRenRhelper.getIdResIDByName(activity, "lemonregistback"));
		edtAccount.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputName(activity));
		edtPassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputPwd(activity));
		edtRePassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputRePwd(activity));
		languageSubmit(submit);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = edtAccount.getText().toString();
				String pwd = edtPassword.getText().toString();
				String repwd = edtRePassword.getText().toString();
				// Empty fields are checked before the passwords are compared, so any empty field
				// always gets the empty-field message.
				if (account.length() == 0 || pwd.length() == 0 || repwd.length() == 0) {
					send(TalsaRenHandlerMessageNum.ToastShow, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(activity));
				} else if (!pwd.equals(repwd)) {
					send(TalsaRenHandlerMessageNum.ToastShow, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(activity));
				} else {
					// The spinner shown here is closed in complete, whatever the code.
					TalsaRen.mSpinner.show();
					submit(account, pwd);
				}
			}
		});
		if (fragmentChangeListener != null) {
			fragmentChangeListener.onFragmentChange(this);
		}
	}

	/**
	 * The server's answer: on success the account is stored as "lemon" in both tables (in place of
	 * the row of the same user id), this dialog and the returning-user dialog close and the notice
	 * opens; a refusal shows the server's message. The login center's listener gets it all.
	 */
	void complete(String fromid, String account, String pwd, int code, String message, String data) {
		TalsaRen.TalsaRenHandler.sendEmptyMessage(TalsaRenHandlerMessageNum.ProgressDialogDismiss);
		if (code == 0) {
			try {
				String userid = TalsaRenUtil.parseJson(data).getString("user_id");
				// Deleting every row with this user id before the insert leaves a single list row
				// for it.
				TalsaRen.db.delete_lemonaccount(userid);
				TalsaRen.db.insert_lemonaccount_pwd("lemon", account, account, pwd, userid);
				// The last-used table is replaced outright.
				TalsaRen.db.updateLemonDataTwice("lemon", account, account, pwd, userid);
			} catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			}
			// Both dialogs close and the notice opens even when data could not be parsed.
			send(TalsaRenHandlerMessageNum.dialogDismiss, dialog);
			send(TalsaRenHandlerMessageNum.dialogDismiss, TalsaRenLemonLoginCenterTwice.dialog);
			TalsaRen.TalsaRenHandler.sendEmptyMessage(TalsaRenHandlerMessageNum.NoticeShow);
		} else {
			send(TalsaRenHandlerMessageNum.ToastShow, message);
		}
		// fromid is the type that the login center's static listener receives.
		TalsaRenLemonLoginCenter.ilemonLoginCenterListener.onComplete(fromid, code, message, data);
	}

	static void send(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		TalsaRen.TalsaRenHandler.sendMessage(msg);
	}
}
