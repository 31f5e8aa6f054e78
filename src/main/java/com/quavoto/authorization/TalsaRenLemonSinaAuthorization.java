/*
 * Signs a player in through Sina Weibo, then registers or logs in that identity with the game
 * server. sina_login starts Weibo authorization. Its listener takes the returned code and, on a
 * new thread, exchanges it for an access token and uid, kept in static fields, before calling
 * Sina_autoRegist. That method posts the uid, token and a signature to the server. On a zero code
 * it closes whichever login window is open, fetches the Weibo nickname and saves the credentials
 * into both local account tables.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenAccessTokenGet;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.utils.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.util.TalsaRenLemonGetUserInfoFromSina;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenLemonSinaAuthorization {
	
	/**
	 * Replaced on each sina_login call, so only the latest authorization object is kept.
	 */
	private static WeiboAuth mWeiboAuth;
	private static final String TAG = "TalsaRen_SinaAuthorization";
	
	/**
	 * Shared by all calls and written from the worker thread. userid holds the Weibo uid, not the
	 * server user_id that is later parsed into a local variable of the same name.
	 */
	static String userid,accesstoken = null;
	public static void sina_login(final Context context,final TalsaRen.ILemonLoginCenterListener lemon_loginlistener)
	{
		mWeiboAuth = new WeiboAuth(context, TalsaRenAdstrack.sina_key, TalsaRenAdstrack.sina_callbackurl,"email,direct_messages_read,direct_messages_write,"+
		"friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog");
		 WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {
				@Override
				public void onWeiboException(WeiboException e) {
					
				}

				@Override
				public void onComplete(Bundle bundle) {
					final String code = bundle.getString("code");
					Log.i(TAG, code);
					Log.i(TAG, bundle.toString());
					// The code is exchanged for a token on a separate thread, not on the thread
					// that delivered this callback.
					new Thread(){
						
						public void run() {
							JSONObject json = TalsaRenAccessTokenGet.getAccessToken(code);
							try {
								accesstoken = json.getString("access_token");
								// The expires_in value is discarded, but reading it still requires
								// the key. A response without it lands in the catch and is
								// reported as -1.
								json.getString("expires_in");
								userid = json.getString("uid");
								TalsaRenLemonSinaAuthorization.Sina_autoRegist(context, userid, accesstoken,lemon_loginlistener);
							} catch (JSONException ex) {
								// Any missing key is reported with code -1 and null data after the
								// progress dialog is dismissed. Sina_autoRegist is not called in
								// that case.
								TalsaRenExceptionUtil.handle(ex);
								Message exception_msg = new Message();
								exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
								TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
								lemon_loginlistener.onComplete("sinaweibo", -1, ex.getMessage(), null);
							}
						};
					}.start();
				}

				@Override
				public void onCancel() {
					
				}
			};
		 // 0: request an authorization code
		 mWeiboAuth.authorize(weiboAuthListener, 0);
	}
	public static void Sina_autoRegist(final Context context,final String uid,final String access_token,final TalsaRen.ILemonLoginCenterListener lemon_loginlistener)
	{

		Bundle parameters = new Bundle();
		parameters.putString("mob_id", uid);
		parameters.putString("access_token",access_token);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("expand_mark", "sina");
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android1.1.9");
		// The sign is the MD5 of uid, game code and key joined with no separator. For example, uid
		// "123" and game code "g1" hash "123g1" followed by the key.
		parameters.putString("sign",TalsaRenUtil.md5(uid+ TalsaRen.GAMECODE + TalsaRen.KEY));
		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener() {
					
					@Override
					public void onMalformedURLException(MalformedURLException ex) {
						// Transport failures use -4, -2 and -3 as in registration, but pass null
						// data instead of an empty string.
						Message exception_msg = new Message();
						exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
						TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
						lemon_loginlistener.onComplete("sinaweibo", -4, ex.getMessage(), null);
					}
					
					@Override
					public void onIOException(IOException ex) {
						Message exception_msg = new Message();
						exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
						TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
						lemon_loginlistener.onComplete("sinaweibo", -2, ex.getMessage(), null);
					}
					
					@Override
					public void onFileNotFoundException(FileNotFoundException ex) {
						Message exception_msg = new Message();
						exception_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
						TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
						lemon_loginlistener.onComplete("sinaweibo", -3, ex.getMessage(), null);
					}
					
					@Override
					public void onComplete(String response) {
						// Unlike registration, a non-zero code shows no toast and only reaches the
						// listener.
						TalsaRenResponse lemonResponse = new TalsaRenResponse(response);
						int code = lemonResponse.getCode();
						String message = lemonResponse.getMessage();
						String data = lemonResponse.getData();
						Message pd_msg = new Message();
						pd_msg.what = TalsaRenHandlerMessageNum.ProgressDialogDismiss;
						TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
						if (code == 0) {
							// The row count of select_lemonaccount decides which window closes.
							// With no rows, the login center popup is dismissed; otherwise, the
							// second login dialog is.
							Cursor c = TalsaRen.db.select_lemonaccount();
							if(c.getCount() == 0){
								Message msg = new Message();
								msg.what = TalsaRenHandlerMessageNum.popupwindowDismiss;
								msg.obj = TalsaRenLemonLoginCenter.popup;
								TalsaRen.TalsaRenHandler.sendMessage(msg);
							}
							else if (c.getCount() != 0) {
								Message msg = new Message();
								msg.what = TalsaRenHandlerMessageNum.dialogDismiss;
								msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
								TalsaRen.TalsaRenHandler.sendMessage(msg);
							}
							c.close();
							// The nickname is fetched from Weibo with the same uid and token
							// before the payload is parsed. It is stored where registration stores
							// the account name.
							final String nick = TalsaRenLemonGetUserInfoFromSina.talsarenGetUserFromSina(uid, access_token);
							try {
								JSONObject json_data = new JSONObject(data);
								String userid = json_data.getString("user_id");
								String token = json_data.getString("sign");
								TalsaRen.LOGIN_AUTH_USERID = userid;
								TalsaRen.LOGIN_AUTH_TOKEN = token;
								// Same insert-or-update choice as registration, storing nickname,
								// uid and access token where registration stores account, account
								// and password.
								if(TalsaRen.db.isHaveLemonColumn(userid))
								TalsaRen.db.insert_lemonaccount_pwd("sinaweibo",nick,uid, access_token, userid);
								else TalsaRen.db.updateLemonData("sinaweibo",nick,uid, access_token, userid);
								Cursor twice = TalsaRen.db.select_lemonaccountTwice();
								if (twice.getCount() == 0) {
									TalsaRen.db.insert_lemonaccount_pwdTwice("sinaweibo",nick,uid, access_token, userid );
								} else{
									TalsaRen.db.updateLemonDataTwice("sinaweibo",nick,uid, access_token, userid);
								}
								twice.close();
							} catch (Exception e) {

							}
						}
						// Reached for every server response, including a zero code whose payload
						// failed to parse.
						lemon_loginlistener.onComplete("sinaweibo",code, message, data);
					}
				});
		
	}
}
