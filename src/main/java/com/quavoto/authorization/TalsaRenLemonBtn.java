/*
 * Turns a social login into an SDK account. Each nested class gets an identity from its provider
 * and passes it to autoRegist. On server success, autoRegist sets TalsaRen.LOGIN_AUTH_USERID and
 * LOGIN_AUTH_TOKEN and calls stored, which writes both account tables. Every path ends in report,
 * which closes the spinner, shows the failure reason and calls the listener. Code -1 marks a
 * provider failure and -2, -3 and -4 mark I/O, not-found and malformed-URL errors; any other code
 * comes from the server. UI changes travel only as messages to TalsaRen.TalsaRenHandler.
 */
package com.quavoto.authorization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.sytaria.TalsaRenSytaRiaAuthorizationObject;
import com.talsaren.android.TalsaRen.ILemonLoginCenterListener;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.constant.TalsaRenHandlerMessageNum;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenHMACSHA1;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The login centre's social buttons. Each gets the provider's user (id, token, name), fast-registers
 * it at API_FREGIST_URL as TalsaRenLemonLoginCenterTwiceLoginClick does for that type, stores it under the
 * type the returning-user screen knows (nick = the provider's name, account = its id, pwd = its
 * token) and reports (type, code, message, data) to the listener.
 */
public class TalsaRenLemonBtn {
	/**
	 * Facebook: reuses an open active session, otherwise opens one asking for publish permission;
	 * either way, me() then fetches the user.
	 */
	public static class TalsaRenLemonBtnFacebook {
		public static void TalsaRenLemonbtnfacebook(final Context context, final ILemonLoginCenterListener listener) {
			Session session = Session.getActiveSession();
			// A missing or closed session is replaced by a new one and made active, so the next
			// tap finds it.
			if (session == null || session.isClosed()) {
				session = new Session(context);
				Session.setActiveSession(session);
			}
			// An already open session skips the Facebook login screen.
			if (session.isOpened()) {
				me(context, session, listener);
				return;
			}
			session.openForPublish(new Session.OpenRequest((Activity) context).setCallback(new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// Only OPENED and CLOSED_LOGIN_FAILED lead anywhere; the callback ignores
					// every other state.
					if (state == SessionState.OPENED) {
						me(context, session, listener);
					} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
						// The cached token is cleared so that the next tap starts a fresh login.
						// When no exception is given, the message falls back to "login failed".
						session.closeAndClearTokenInformation();
						report("facebook", -1, exception == null ? "login failed" : exception.getMessage(), "", listener);
					}
				}
			}).setPermissions(Arrays.asList("publish_actions")));
		}

		/**
		 * The Graph "me" request: the user's id becomes mob_id, the session token becomes
		 * access_token, and the name becomes nick.
		 */
		static void me(final Context context, final Session session, final ILemonLoginCenterListener listener) {
			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {
						autoRegist(context, "facebook", user.getId(), session.getAccessToken(), user.getName(), listener);
					} else {
						report("facebook", -1, response.getError().getErrorMessage(), "", listener);
					}
				}
			});
		}
	}

	/** The device's Google account (AccountManager) and its auth token for SCOPE. */
	public static class TalsaRenLemonBtnGooglePlus {
		public static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";

		public static void TalsaRenLemonbtngoogleplus(final Context context, final ILemonLoginCenterListener listener) {
			// Only the first Google account on the device is used. With none, the failure is
			// reported without any request.
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts.length == 0) {
				report("googleplus", -1, "No Google account", "", listener);
				return;
			}
			final Account account = accounts[0];
			// The Activity lets AccountManager ask the user for consent, and the callback receives
			// the future that holds the answer.
			AccountManager.get(context).getAuthToken(account, SCOPE, null, (Activity) context, new AccountManagerCallback<Bundle>() {
				@Override
				public void run(AccountManagerFuture<Bundle> future) {
					try {
						// getResult throws when the user cancels or the request fails, which the
						// catch reports as -1. The account name serves as both id and nick.
						String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
						autoRegist(context, "googleplus", account.name, token, account.name, listener);
					} catch (Exception e) {
						report("googleplus", -1, e.getMessage(), "", listener);
					}
				}
			}, null);
		}
	}

	/**
	 * Twitter login by OAuth 1.0a: a request token, the user's authorization in a web view, then the
	 * access token, whose user is fast-registered as "twitter". The game is the OAuth consumer (key
	 * GAMECODE, secret KEY); requests are signed by TalsaRenHMACSHA1.createTwitterSignature.
	 */
	public static class TalsaRenLemonBtnTwitter {
		public static void TalsaRenLemonbtntwitter(Context context, ILemonLoginCenterListener listener) {
			twitter_login(context, listener);
		}

		private static final String TAG = "TalsaRenTwitterAuthorization";

		/**
		 * Every Twitter address sits under TalsaRen.SERVER. For example, url("callback") gives
		 * SERVER + "/twitter/callback", which is also the address that authorize watches for.
		 */
		static String url(String path) {
			return TalsaRen.SERVER + "/twitter/" + path;
		}

		/**
		 * Step one asks for a request token with the callback address. It is signed with an empty
		 * token secret because no token exists yet.
		 */
		public static void twitter_login(final Context context, final TalsaRen.ILemonLoginCenterListener listener) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oauth_callback", url("callback"));
			TalsaRen.asyncRequest(url("oauth/request_token"), signed(url("oauth/request_token"), params, ""), "POST",
					new TwitterReply(listener) {
						@Override
						void onReply(final HashMap<String, String> reply) {
							// The reply arrives through asyncRequest's listener. Posting to
							// TalsaRenHandler builds the dialog and web view on that handler's
							// thread.
							TalsaRen.TalsaRenHandler.post(new Runnable() {
								@Override
								public void run() {
									authorize(context, reply.get("oauth_token"), reply.get("oauth_token_secret"), listener);
								}
							});
						}
					});
		}

		/** The authorization page; the move to the callback address carries the verifier. */
		static void authorize(final Context context, final String token, final String tokenSecret,
				final TalsaRen.ILemonLoginCenterListener listener) {
			final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			WebView webView = new WebView(context);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every other address loads normally in the web view; only the callback
					// address is intercepted and never loaded.
					if (!url.startsWith(url("callback"))) {
						return false;
					}
					dialog.dismiss();
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					// A callback without oauth_verifier means the user refused, so it is reported
					// as a cancel.
					if (verifier == null) {
						TalsaRenLemonBtn.report("twitter", -1, "user cancel", "", listener);
					} else {
						accessToken(context, token, tokenSecret, verifier, listener);
					}
					return true;
				}
			});
			webView.loadUrl(url("oauth/authorize") + "?oauth_token=" + token);
			dialog.setContentView(webView);
			// Cancelling with the back key also reports a cancel. The dismiss on the callback path
			// does not fire this listener, so no login is reported twice.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					TalsaRenLemonBtn.report("twitter", -1, "user cancel", "", listener);
				}
			});
			dialog.show();
		}

		/**
		 * Step three trades the request token and verifier for the access token, signed with the
		 * request token's secret.
		 */
		static void accessToken(final Context context, String token, String tokenSecret, String verifier,
				final TalsaRen.ILemonLoginCenterListener listener) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oauth_token", token);
			params.put("oauth_verifier", verifier);
			TalsaRen.asyncRequest(url("oauth/access_token"), signed(url("oauth/access_token"), params, tokenSecret), "POST",
					new TwitterReply(listener) {
						@Override
						void onReply(HashMap<String, String> reply) {
							// Twitter's user_id becomes mob_id, the access token becomes the
							// token, and screen_name becomes the nick.
							TalsaRenLemonBtn.autoRegist(context, "twitter", reply.get("user_id"),
									reply.get("oauth_token"), reply.get("screen_name"), listener);
						}
					});
		}

		/** The OAuth parameters and their signature (key: consumer secret & token secret), as a POST form. */
		static Bundle signed(String url, HashMap<String, String> params, String tokenSecret) {
			// The OAuth fields go into the caller's own map, so the signature covers the step's
			// parameters plus these. oauth_signature is added last and so is not part of what it
			// signs.
			params.put("oauth_consumer_key", TalsaRen.GAMECODE);
			// The nonce is a random UUID with its dashes removed, which leaves 32 hex characters.
			params.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
			params.put("oauth_signature_method", "HMAC-SHA1");
			// The timestamp is in whole seconds since the epoch.
			params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			params.put("oauth_version", "1.0");
			params.put("oauth_signature", TalsaRenHMACSHA1.createTwitterSignature("POST", url, params, TalsaRen.KEY + "&" + tokenSecret));
			Bundle form = new Bundle();
			// The form carries every parameter, including the signature, as POST fields.
			for (String key : params.keySet()) {
				form.putString(key, params.get(key));
			}
			return form;
		}

		/** A token reply (a form: oauth_token=..&..); any other reply is the failure's reason. */
		abstract static class TwitterReply implements TalsaRen.IRequestListener {
			final TalsaRen.ILemonLoginCenterListener listener;

			TwitterReply(TalsaRen.ILemonLoginCenterListener listener) {
				this.listener = listener;
			}

			abstract void onReply(HashMap<String, String> reply);

			@Override
			public void onComplete(String response) {
				TalsaRenLogUtil.i(TAG, response);
				HashMap<String, String> reply = new HashMap<String, String>();
				try {
					// Each pair is split only at its first "=", and a pair without one gets the
					// value "". For example, "oauth_token=ab&oauth_callback_confirmed=true" yields
					// both keys, each URL-decoded.
					for (String pair : response.split("&")) {
						String[] kv = pair.split("=", 2);
						reply.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
					}
				} catch (UnsupportedEncodingException e) {
					// Every Java platform supports UTF-8, so this exception is not expected.
					throw new IllegalStateException(e);
				}
				// A reply without oauth_token, such as an error text, is reported as -1 with the
				// raw response as its message.
				if (reply.get("oauth_token") == null) {
					TalsaRenLemonBtn.report("twitter", -1, response, "", listener);
				} else {
					onReply(reply);
				}
			}

			@Override
			public void onIOException(IOException e) {
				// These codes match the ones autoRegist uses for the same failures.
				TalsaRenLemonBtn.report("twitter", -2, e.getMessage(), "", listener);
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				TalsaRenLemonBtn.report("twitter", -3, e.getMessage(), "", listener);
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				TalsaRenLemonBtn.report("twitter", -4, e.getMessage(), "", listener);
			}
		}
	}

	/** The QQ login dialog; its listener (also the one its back key calls) stores the account as qqweibo. */
	public static class TalsaRenLemonBtnQQweibo {
		public static void TalsaRenLemonbtnqqweibo(Context context, final ILemonLoginCenterListener listener) {
			// The listener lives in the shared static TalsaRen.iQQLoginListener, and each tap
			// replaces it. The dialog receives this same object.
			TalsaRen.iQQLoginListener = new TalsaRen.IQQLoginListener() {
				@Override
				public void onComplete(int code, String message, String data, String openid) {
					// On success, data is JSON that carries the SDK's user_id.
					if (code == 0) {
						try {
							// QQ gives no name, and the dialog keeps its token: the openid stands for both
							stored("qqweibo", openid, openid, openid, new JSONObject(data).getString("user_id"));
						} catch (Exception e) {
							TalsaRenExceptionUtil.handle(e);
						}
					}
					// The dialog's result is passed on unchanged for every outcome.
					report("qqweibo", code, message, data, listener);
				}
			};
			new TalsaRenSytaRiaAuthorizationObject((Activity) context, TalsaRen.iQQLoginListener).show();
		}
	}

	/**
	 * Sina: the whole flow, including storing and reporting, belongs to
	 * TalsaRenLemonSinaAuthorization.sina_login.
	 */
	public static class TalsaRenLemonBtnSinaWeibo {
		public static void TalsaRenLemonbtnsinaweibo(Context context, ILemonLoginCenterListener listener) {
			TalsaRenLemonSinaAuthorization.sina_login(context, listener);
		}
	}

	/** Fast-registers the provider's user (mob_id = its id) with the type's expand_mark. */
	static void autoRegist(Context context, final String type, final String id, final String token,
			final String nick, final ILemonLoginCenterListener listener) {
		Bundle params = new Bundle();
		params.putString("mob_id", id);
		params.putString("access_token", token);
		params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		params.putString("expand_mark", type);
		params.putString("product_id", TalsaRen.GAME_ID);
		params.putString("union_id", TalsaRen.UNION_ID);
		params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		params.putString("game_code", TalsaRen.GAMECODE);
		params.putString("v", "Android1.1.9");
		// The request is signed with the MD5 of the id, GAMECODE and KEY joined in that order.
		params.putString("sign", TalsaRenUtil.md5(id + TalsaRen.GAMECODE + TalsaRen.KEY));
		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, params, "POST", new TalsaRen.IRequestListener() {
			@Override
			public void onComplete(String response) {
				TalsaRenResponse lemonResponse = new TalsaRenResponse(response);
				// Only code 0 parses data. The server's sign becomes the session token, while
				// stored keeps the provider's token as pwd.
				if (lemonResponse.getCode() == 0) {
					try {
						JSONObject json_data = new JSONObject(lemonResponse.getData());
						String userid = json_data.getString("user_id");
						TalsaRen.LOGIN_AUTH_USERID = userid;
						TalsaRen.LOGIN_AUTH_TOKEN = json_data.getString("sign");
						stored(type, nick, id, token, userid);
					} catch (Exception e) {
						TalsaRenExceptionUtil.handle(e);
					}
				}
				// The report runs even when parsing failed, and it carries the server's code and
				// message.
				report(type, lemonResponse.getCode(), lemonResponse.getMessage(), lemonResponse.getData(), listener);
			}

			@Override
			public void onIOException(IOException e) {
				report(type, -2, e.getMessage(), "", listener);
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				report(type, -3, e.getMessage(), "", listener);
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				report(type, -4, e.getMessage(), "", listener);
			}
		});
	}

	/**
	 * Stores the account in both tables, closes the login-centre popup when no account was stored
	 * before (else the returning-user dialog) and asks for the notice.
	 */
	public static void stored(String type, String nick, String account, String pwd, String userid) {
		Cursor c = TalsaRen.db.select_lemonaccount();
		// "first" means the account list was empty before this store, so it is decided before
		// anything is written.
		boolean first = c.getCount() == 0;
		c.close();
		Message msg = new Message();
		// A first store closes the popup of TalsaRenLemonLoginCenter; any later store closes the
		// dialog of TalsaRenLemonLoginCenterTwice.
		msg.what = first ? TalsaRenHandlerMessageNum.popupwindowDismiss : TalsaRenHandlerMessageNum.dialogDismiss;
		msg.obj = first ? TalsaRenLemonLoginCenter.popup : TalsaRenLemonLoginCenterTwice.dialog;
		TalsaRen.TalsaRenHandler.sendMessage(msg);
		// isHaveLemonColumn is true when no row has this user id. A new user id is therefore
		// inserted and a known one is updated, which keeps one row per user.
		if (TalsaRen.db.isHaveLemonColumn(userid)) {
			TalsaRen.db.insert_lemonaccount_pwd(type, nick, account, pwd, userid);
		} else {
			TalsaRen.db.updateLemonData(type, nick, account, pwd, userid);
		}
		// The last-used table keeps one row: it is inserted when the table is empty, and otherwise
		// updateLemonDataTwice deletes and reinserts it.
		c = TalsaRen.db.select_lemonaccountTwice();
		if (c.getCount() == 0) {
			TalsaRen.db.insert_lemonaccount_pwdTwice(type, nick, account, pwd, userid);
		} else {
			TalsaRen.db.updateLemonDataTwice(type, nick, account, pwd, userid);
		}
		c.close();
		TalsaRen.TalsaRenHandler.sendEmptyMessage(TalsaRenHandlerMessageNum.NoticeShow);
	}

	/** Closes the spinner, shows a failure's reason, and hands the result to the listener. */
	public static void report(String type, int code, String message, String data, ILemonLoginCenterListener listener) {
		// The spinner is closed on every outcome, success included.
		TalsaRen.TalsaRenHandler.sendEmptyMessage(TalsaRenHandlerMessageNum.ProgressDialogDismiss);
		// Only failures show a toast, with the message as its text.
		if (code != 0) {
			Message msg = new Message();
			msg.what = TalsaRenHandlerMessageNum.ToastShow;
			msg.obj = message;
			TalsaRen.TalsaRenHandler.sendMessage(msg);
		}
		// The listener is called directly on the caller's thread, after the messages are queued.
		listener.onComplete(type, code, message, data);
	}
}
