/*
 * Handles the server reply to a Google+ sign-in started from TalsaRenLemonLoginCenterTwice and
 * reports each outcome to the listener given to the constructor with the tag "googleplus".
 * onComplete decodes the reply, queues progress, toast, dialog and notice messages on
 * TalsaRen.TalsaRenHandler, and on code 0 stores the returned user id and sign in TalsaRen's
 * static auth fields. It then writes the account into two tables through TalsaRen.db. The
 * exception callbacks dismiss only the progress dialog and report codes -2, -3 and -4 with empty
 * data.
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
 * Holds only the caller's listener. All shared state it reads or writes lives in static fields of
 * TalsaRen and TalsaRenLemonLoginCenterTwice.
 */
class TalsaRenLemonLoginCenterTwiceGooglePlusListener implements TalsaRen.IRequestListener { //g+ 登入使用

	/**
	 * Not checked for null, so a null listener throws at the end of each callback, after any
	 * database writes.
	 */
	private final TalsaRen.ILemonLoginCenterListener listener;
	
	TalsaRenLemonLoginCenterTwiceGooglePlusListener(
			final TalsaRen.ILemonLoginCenterListener listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete(String response) {
		// Code, message and data from this parse are also what the listener receives, unchanged.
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
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        // Sent first and on every reply, so the progress dialog closes whichever branch runs next.
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
		
        // The ToastShow message carries the server text as its object so the handler can show it; it is sent
        // only on failure, and before the listener runs.
        if (code != 0) {
			Message msg = new Message();
	        msg.what = TalsaRenHandlerMessageNum.ToastShow;
	        msg.obj  = message;
	        TalsaRen.TalsaRenHandler.sendMessage(msg);
		}
		
		// This and the check above are exclusive, so exactly one of the ToastShow message or the success
		// messages is sent per reply.
		if (code == 0) {
			
			Message msg = new Message();
	        msg.what = TalsaRenHandlerMessageNum.dialogDismiss;
	        // The login dialog is closed only on success. On a failure the toast appears over the
	        // still-open dialog so the user can retry.
	        msg.obj  = TalsaRenLemonLoginCenterTwice.dialog;
	        TalsaRen.TalsaRenHandler.sendMessage(msg);
	        
	        // sendMessage only queues, so the notice shows when the handler processes it, not
	        // inline here.
	        Message noticeMsg = new Message();
	        noticeMsg.what = TalsaRenHandlerMessageNum.NoticeShow;
	        TalsaRen.TalsaRenHandler.sendMessage(noticeMsg);
			
			try {
				JSONObject json_data = new JSONObject(data);
				// Both values are read before any assignment, so a reply without "sign" throws and
				// changes neither auth field.
				String userid = json_data.getString("user_id");
				String token = json_data.getString("sign");
				
				// These are assigned before storage, so a later database exception still leaves
				// them set for the listener and other code.
				TalsaRen.LOGIN_AUTH_USERID = userid;
				TalsaRen.LOGIN_AUTH_TOKEN = token;
				
				if (TalsaRen.db.isHaveLemonColumn(userid)) {
					// A true result from isHaveLemonColumn leads to an insert and false to an
					// update. The stored nick, name and password are TalsaRenLemonLoginCenterTwice
					// statics, which must be set before this reply.
					TalsaRen.db.insert_lemonaccount_pwd("googleplus", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd,userid);
				}
				else if (!TalsaRen.db.isHaveLemonColumn(userid)) {
					TalsaRen.db.updateLemonData("googleplus", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd,userid);
				}
				
				/**
				 * 聯陽會員中心-->第二組
				 */
				Cursor twice_cursor = TalsaRen.db.select_lemonaccountTwice();
				// Counts all rows in the second table, not rows for this user. For example, 0 rows
				// leads to an insert, while 2 rows from earlier logins leads to an update.
				int twice_count = twice_cursor.getCount();
				// Closed straight after the count, which must come first since a closed Cursor
				// can't be read.
				twice_cursor.close();
				if (twice_count == 0) {
					TalsaRen.db.insert_lemonaccount_pwdTwice("googleplus", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd,userid);
				}
				else {
					TalsaRen.db.updateLemonDataTwice("googleplus", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd,userid);
				}
				
			}catch(Exception e) {
				/**
				 * pd dissmiss
				 */
				Message exception_msg = new Message();                             
				// A second dismiss follows the one already sent, so the handler should accept
				// the ProgressDialogDismiss message when no dialog is showing.
				exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
				TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
				
				// Exceptions from JSON parsing or the database end here, and the listener is still
				// called below.
				TalsaRenExceptionUtil.handle(e);
			}
			
			
		}
		
		// Reached on every code. On success the raw data is passed even when the parsing above
		// threw.
		listener.onComplete("googleplus", code, message, data);
		
		
	}

	@Override
	public void onIOException(IOException e) {
		/**
		 * pd dissmiss
		 */
		Message pd_msg = new Message();                             
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
		
		// -2 stands for an IOException. The exception text, possibly null, becomes the message and
		// data is empty.
		listener.onComplete("googleplus", -2, e.getMessage(), "");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		/**
		 * pd dissmiss
		 */
		Message pd_msg = new Message();                             
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
		
		// -3 stands for a FileNotFoundException, reported in the same shape as -2.
		listener.onComplete("googleplus", -3, e.getMessage(), "");
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		/**
		 * pd dissmiss
		 */
		Message pd_msg = new Message();                             
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
		
		// -4 stands for a MalformedURLException. No toast is sent on this or the other failure
		// callbacks, only the progress dismiss.
		listener.onComplete("googleplus", -4, e.getMessage(), "");
	}
	
}
