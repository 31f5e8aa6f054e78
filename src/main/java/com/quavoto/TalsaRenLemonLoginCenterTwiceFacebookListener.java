/*
 * Handles the server reply to a Facebook sign-in started from TalsaRenLemonLoginCenterTwice and
 * passes every outcome to the listener given to the constructor. onComplete parses the reply and
 * queues UI messages on TalsaRen.TalsaRenHandler. On code 0 it also stores the returned user id
 * and sign in TalsaRen's static auth fields and writes the account into two local tables through
 * TalsaRen.db. The three exception callbacks only dismiss the progress dialog and report fixed
 * negative codes with empty data.
 */
package com.quavoto;

import android.database.Cursor;
import android.os.Message;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Every callback ends by calling listener.onComplete with the tag "facebook", so the caller hears
 * back however the request ends.
 */
class TalsaRenLemonLoginCenterTwiceFacebookListener implements TalsaRen.IRequestListener { //facebook 登入使用

	/**
	 * Never checked for null, so a null listener makes each callback throw at its last step, after
	 * any storage has run.
	 */
	private final TalsaRen.ILemonLoginCenterListener listener;
	
	TalsaRenLemonLoginCenterTwiceFacebookListener(
			final TalsaRen.ILemonLoginCenterListener listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete(String response) {
		// TalsaRenResponse splits the raw reply into code, message and data, and the listener
		// later receives these three values unchanged.
		final TalsaRenResponse lemonResponse = new TalsaRenResponse(response);
		final int code = lemonResponse.getCode();
		final String message = lemonResponse.getMessage();
		final String data = lemonResponse.getData();
		
		TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "code:" + code);
		TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "msg:" + message);
		
		/**
		 * pd dissmiss
		 */
		Message pd_msg = new Message();                             
        // The ProgressDialogDismiss message is sent before any branch, so the progress dialog is dismissed on every reply,
        // success or failure.
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
		
		// Code 0 means success. Any other code skips the dialog, notice and storage steps and goes
		// straight to the listener.
		if (code == 0) {
			Message msg = new Message();
	        msg.what = TalsaRenHandlerMessageNum.dialogDismiss;
	        // The dialog is read from the static field now, when the message is built, so the
	        // handler gets this instance even if the field changes before the message is handled.
	        msg.obj  = TalsaRenLemonLoginCenterTwice.dialog;
	        TalsaRen.TalsaRenHandler.sendMessage(msg);
	        
	        Message noticeMsg = new Message();
	        noticeMsg.what = TalsaRenHandlerMessageNum.NoticeShow;
	        TalsaRen.TalsaRenHandler.sendMessage(noticeMsg);
			
			try {
				JSONObject json_data = new JSONObject(data);
				// Both keys are read before either static is assigned, so a missing "sign" throws
				// and leaves both LOGIN_AUTH fields as they were.
				String userid = json_data.getString("user_id");
				String token = json_data.getString("sign");
				
				// These are set before the database writes, so a failing write still leaves the
				// new id and token in place for the listener call below.
				TalsaRen.LOGIN_AUTH_USERID = userid;
				TalsaRen.LOGIN_AUTH_TOKEN = token;
				
				if (TalsaRen.db.isHaveLemonColumn(userid)) {
					// When isHaveLemonColumn returns true the row is inserted, otherwise it is
					// updated. Nick, name and password come from TalsaRenLemonLoginCenterTwice
					// statics, which must be filled before the reply arrives.
					TalsaRen.db.insert_lemonaccount_pwd("facebook", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd,userid);
				}
				else if (!TalsaRen.db.isHaveLemonColumn(userid)) {
					TalsaRen.db.updateLemonData("facebook", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd,userid);
				}
				
				/**
				 * 聯陽會員中心-->第二組
				 */
				Cursor twice_cursor = TalsaRen.db.select_lemonaccountTwice();
				// The count must be read before close. For example, the first success on a device
				// sees 0 rows and inserts, and each later success sees 1 or more rows and updates.
				int twice_count = twice_cursor.getCount();
				twice_cursor.close();
				if (twice_count == 0) {
					TalsaRen.db.insert_lemonaccount_pwdTwice("facebook", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd,userid);
				}
				else {
					TalsaRen.db.updateLemonDataTwice("facebook", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd,userid);
				}
				
			}catch(Exception e) {
				/**
				 * pd dissmiss
				 */
				Message exception_msg = new Message();                             
				// A second dismiss is sent here, so the handler should accept the ProgressDialogDismiss message when no
				// dialog is showing.
				exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
				TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
				
				// Any parse or database exception ends here and does not stop the listener call.
				TalsaRenExceptionUtil.handle(e);
			}
			
			
		}
		
		// Runs for every code, and on success only after storage. Data is passed raw even if
		// parsing it failed.
		listener.onComplete("facebook", code, message, data);
		
		
	}

	@Override
	public void onIOException(IOException e) {
		/**
		 * pd dissmiss
		 */
		Message pd_msg = new Message();                             
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
		
		// -2 marks an IOException. The message is the exception text, which may be null, and data
		// is empty.
		listener.onComplete("facebook", -2, e.getMessage(), "");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		/**
		 * pd dissmiss
		 */
		Message pd_msg = new Message();                             
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
		
		// -3 marks a FileNotFoundException, with the same message and empty-data shape.
		listener.onComplete("facebook", -3, e.getMessage(), "");
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		/**
		 * pd dissmiss
		 */
		Message pd_msg = new Message();                             
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
		
		// -4 marks a MalformedURLException. Like the other failure callbacks, it sends no
		// dialogDismiss or notice message, so the login dialog stays open.
		listener.onComplete("facebook", -4, e.getMessage(), "");
	}
	
}
