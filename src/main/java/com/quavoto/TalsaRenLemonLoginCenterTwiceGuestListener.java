/*
 * Handles the server's reply to a guest login from the second login center. Every reply first
 * dismisses the progress dialog. A failed reply shows the server message as a toast. A successful
 * one records an auto-register ad event, closes TalsaRenLemonLoginCenterTwice.dialog, shows the
 * notice, stores user_id and sign in TalsaRen's static login fields, and writes the account into
 * both local account tables. The transport-failure callbacks only dismiss the progress dialog and
 * report a negative code. Every callback ends by calling the wrapped listener with the tag
 * "guest".
 */
package com.quavoto;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.utils.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Holds the context only so the ad-tracking call can use it; every outcome is forwarded to the
 * given listener.
 */
class TalsaRenLemonLoginCenterTwiceGuestListener implements TalsaRen.IRequestListener {
    private final Context context;
    private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

    TalsaRenLemonLoginCenterTwiceGuestListener(Context context, TalsaRen.ILemonLoginCenterListener lemon_login_listener) {
        this.context = context;
        this.lemonloginCenterListener = lemon_login_listener;
    }

    /**
     * All UI work is posted to TalsaRen.TalsaRenHandler instead of being done here. The progress
     * dialog is dismissed before the code is examined, so it closes on success and failure alike.
     */
    public void onComplete(String responseContent) {
        TalsaRenResponse lemon_response = new TalsaRenResponse(responseContent);
        int code = lemon_response.getCode();
        String message = lemon_response.getMessage();
        String data = lemon_response.getData();
        Message pd_msg = new Message();
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
        // A nonzero code skips all storage, but the listener at the end still receives that code,
        // the message and the data.
        if (code != 0) {
            Message toast_msg = new Message();
            toast_msg.what = TalsaRenHandlerMessageNum.ToastShow;
            toast_msg.obj = message;
            TalsaRen.TalsaRenHandler.sendMessage(toast_msg);
        }

        if (code == 0) {
            TalsaRenAdstrack.get_adsTrack(this.context, TalsaRen.GAME_ID, TalsaRen.UNION_ID, TalsaRen.ActionNameAutoRegist);
            Message msg = new Message();
            msg.what = TalsaRenHandlerMessageNum.dialogDismiss;
            msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
            TalsaRen.TalsaRenHandler.sendMessage(msg);
            Message account_msg = new Message();
            account_msg.what = TalsaRenHandlerMessageNum.NoticeShow;
            TalsaRen.TalsaRenHandler.sendMessage(account_msg);

            try {
                // A missing user_id, sign or need_bind key, unparseable data, or a non-numeric
                // need_bind throws here and lands in the catch below.
                JSONObject json_data = TalsaRenUtil.parseJson(data);
                String userid = json_data.getString("user_id");
                String token = json_data.getString("sign");
                // These are set before any database work, so they keep this user even if a later
                // write throws.
                TalsaRen.LOGIN_AUTH_USERID = userid;
                TalsaRen.LOGIN_AUTH_TOKEN = token;
                // A need_bind of 0 saves the row with type "lemon" and the server's user_name. Any
                // other number saves it with type "guest" and a generated name.
                if (Integer.parseInt(json_data.getString("need_bind")) == 0) {
                    String user_name = json_data.getString("user_name");
                    // The main table write is chosen from isHaveLemonColumn(userid) and then
                    // isHaveLemonColumnTypeGuest("guest"). The guest branch below repeats the same
                    // choice.
                    if (TalsaRen.db.isHaveLemonColumn(userid)) {
                        if (!TalsaRen.db.isHaveLemonColumnTypeGuest("guest")) {
                            TalsaRen.db.updateLemonDataGuest("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
                            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "11111111");
                        } else {
                            TalsaRen.db.insert_lemonaccount_pwd("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
                            TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "2222222");
                        }
                    } else if (!TalsaRen.db.isHaveLemonColumn(userid)) {
                        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "33333333");
                        TalsaRen.db.updateLemonData("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
                    }

                    // The cursor is closed right after getCount, before any write. A count of 0
                    // inserts into the second table; any other count updates it.
                    Cursor twice_cursor = TalsaRen.db.select_lemonaccountTwice();
                    int twice_count = twice_cursor.getCount();
                    twice_cursor.close();
                    if (twice_count == 0) {
                        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "4444444");
                        TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
                    } else {
                        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterTwice", "555555555");
                        TalsaRen.db.updateLemonDataTwice("lemon", user_name, "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
                    }
                } else {
                    // 游客登陆注册
                    StringBuilder sb = new StringBuilder();
                    // Builds the display name from a language prefix plus the user id. For
                    // example, LANG "zh-tw" with user_id "1024" gives "遊客1024", and an unmatched
                    // LANG such as "en" gives "Guest1024". A null LANG throws and is caught below.
                    if(TalsaRen.LANG.equals("zh-cn") || TalsaRen.LANG.equals("zh-sg")){
                        sb.append("游客").append(userid);
                    } else if(TalsaRen.LANG.equals("zh-tw")){
                        sb.append("遊客").append(userid);
                    } else{
                        sb.append("Guest").append(userid);
                    }
                    if (TalsaRen.db.isHaveLemonColumn(userid)) {
                        if (!TalsaRen.db.isHaveLemonColumnTypeGuest("guest")) {
                            TalsaRen.db.updateLemonDataGuest("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
                        } else {
                            TalsaRen.db.insert_lemonaccount_pwd("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
                        }
                    } else if (!TalsaRen.db.isHaveLemonColumn(userid)) {
                        TalsaRen.db.updateLemonData("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
                    }

                    Cursor twice_cursor = TalsaRen.db.select_lemonaccountTwice();
                    int twice_count = twice_cursor.getCount();
                    twice_cursor.close();
                    if (twice_count == 0) {
                        TalsaRen.db.insert_lemonaccount_pwdTwice("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
                    } else {
                        TalsaRen.db.updateLemonDataTwice("guest", sb.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, userid);
                    }
                }
            } catch (Exception e) {
                // A parse or storage failure dismisses the progress dialog again and is logged.
                // The code is not changed, so the listener still receives 0.
                Message exception_msg = new Message();
                exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
                TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
                TalsaRenUtil.logd("TalsaRenLemonLoginCenterTwice", ":Parse Json error:" + e.getMessage());
            }
        }

        lemonloginCenterListener.onComplete("guest", code, message, data);
    }

    /**
     * Transport failures skip parsing entirely: -2 here for an IOException, then -3 for a missing
     * file and -4 for a bad URL, each with the exception message and empty data.
     */
    public void onIOException(IOException e) {
        Message pd_msg = new Message();
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
        lemonloginCenterListener.onComplete("guest", -2, e.getMessage(), "");
    }

    public void onFileNotFoundException(FileNotFoundException e) {
        Message pd_msg = new Message();
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
        lemonloginCenterListener.onComplete("guest", -3, e.getMessage(), "");
    }

    public void onMalformedURLException(MalformedURLException e) {
        Message pd_msg = new Message();
        pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
        lemonloginCenterListener.onComplete("guest", -4, e.getMessage(), "");
    }
}
