/*
 * Handles the server's reply to a login of type "sinaweibo" from the second login center. Every
 * reply dismisses the progress dialog, and a failed reply toasts the server message. A successful
 * one closes TalsaRenLemonLoginCenterTwice.dialog, shows the notice, sets TalsaRen's static user
 * id and token from user_id and sign, and saves the account in both local tables with person_nick
 * as the display name. All callbacks report to the wrapped listener under the tag "sinaweibo".
 */
package com.quavoto;

import android.database.Cursor;
import android.os.Message;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class TalsaRenLemonLoginCenterTwiceSinaListener implements TalsaRen.IRequestListener {
    private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

    TalsaRenLemonLoginCenterTwiceSinaListener(TalsaRen.ILemonLoginCenterListener lemon_login_listener) {
        lemonloginCenterListener = lemon_login_listener;
    }

    public void onComplete(String response) {
        TalsaRenResponse lemon_response = new TalsaRenResponse(response);
        int code = lemon_response.getCode();
        String message = lemon_response.getMessage();
        String data = lemon_response.getData();
        Message pd_msg = new Message();
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
        if (code != 0) {
            Message toast_msg = new Message();
            toast_msg.what = TalsaRenHandlerMessageNum.ToastShow;
            toast_msg.obj = message;
            TalsaRen.TalsaRenHandler.sendMessage(toast_msg);
        }

        if (code == 0) {
            Message msg = new Message();
            msg.what = TalsaRenHandlerMessageNum.dialogDismiss;
            msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
            TalsaRen.TalsaRenHandler.sendMessage(msg);
            Message account_msg = new Message();
            account_msg.what = TalsaRenHandlerMessageNum.NoticeShow;
            TalsaRen.TalsaRenHandler.sendMessage(account_msg);

            try {
                // Parsed directly with org.json. Null or malformed data, or a missing user_id or
                // sign, throws into the catch below.
                JSONObject json_data = new JSONObject(data);
                String userid = json_data.getString("user_id");
                String token = json_data.getString("sign");
                TalsaRen.LOGIN_AUTH_USERID = userid;
                TalsaRen.LOGIN_AUTH_TOKEN = token;
                // A single check picks the write: a found user id inserts with
                // insert_lemonaccount_pwd, and otherwise updateLemonData runs. The nick, name and
                // password are static fields read at reply time.
                if (TalsaRen.db.isHaveLemonColumn(userid)) {
                    TalsaRen.db.insert_lemonaccount_pwd("sinaweibo", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, userid);
                } else {
                    TalsaRen.db.updateLemonData("sinaweibo", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, userid);
                }

                // The cursor is closed before writing. Zero rows in the second table inserts; any
                // other count updates.
                Cursor twice_cursor = TalsaRen.db.select_lemonaccountTwice();
                int twice_count = twice_cursor.getCount();
                twice_cursor.close();
                if (twice_count == 0) {
                    TalsaRen.db.insert_lemonaccount_pwdTwice("sinaweibo", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, userid);
                } else {
                    TalsaRen.db.updateLemonDataTwice("sinaweibo", TalsaRenLemonLoginCenterTwice.person_nick, TalsaRenLemonLoginCenterTwice.person_name, TalsaRenLemonLoginCenterTwice.person_pwd, userid);
                }
            } catch (Exception e) {
                // The progress dialog is dismissed again and the exception goes to
                // TalsaRenExceptionUtil.handle. The listener is still told code 0 with the
                // original data.
                Message exception_msg = new Message();
                exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
                TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
                TalsaRenExceptionUtil.handle(e);
            }
        }

        lemonloginCenterListener.onComplete("sinaweibo", code, message, data);
    }

    /**
     * Transport failures report -2 here, -3 for a missing file and -4 for a bad URL, with the
     * exception message and empty data.
     */
    public void onIOException(IOException e) {
        Message pd_msg = new Message();
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
        lemonloginCenterListener.onComplete("sinaweibo", -2, e.getMessage(), "");
    }

    public void onFileNotFoundException(FileNotFoundException e) {
        Message pd_msg = new Message();
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
        lemonloginCenterListener.onComplete("sinaweibo", -3, e.getMessage(), "");
    }

    public void onMalformedURLException(MalformedURLException e) {
        Message pd_msg = new Message();
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
        lemonloginCenterListener.onComplete("sinaweibo", -4, e.getMessage(), "");
    }
}
