package com.quavoto.authorization;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenHMACSHA1;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.UUID;

/**
 * Twitter login by OAuth 1.0a: a request token, the user's authorization in a web view, then the
 * access token, whose user is fast-registered as "twitter". The game is the OAuth consumer (key
 * GAMECODE, secret KEY); requests are signed by TalsaRenHMACSHA1.createTwitterSignature.
 */
public class TalsaRenLemonTwitterAuthorization {
	private static final String TAG = "TalsaRenTwitterAuthorization";

	static String url(String path) {
		return TalsaRen.SERVER + "/twitter/" + path;
	}

	public static void twitter_login(final Context context, final TalsaRen.ILemonLoginCenterListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_callback", url("callback"));
		TalsaRen.asyncRequest(url("oauth/request_token"), signed(url("oauth/request_token"), params, ""), "POST",
				new TwitterReply(listener) {
					@Override
					void onReply(final HashMap<String, String> reply) {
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
				if (!url.startsWith(url("callback"))) {
					return false;
				}
				dialog.dismiss();
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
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
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				TalsaRenLemonBtn.report("twitter", -1, "user cancel", "", listener);
			}
		});
		dialog.show();
	}

	static void accessToken(final Context context, String token, String tokenSecret, String verifier,
			final TalsaRen.ILemonLoginCenterListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", token);
		params.put("oauth_verifier", verifier);
		TalsaRen.asyncRequest(url("oauth/access_token"), signed(url("oauth/access_token"), params, tokenSecret), "POST",
				new TwitterReply(listener) {
					@Override
					void onReply(HashMap<String, String> reply) {
						TalsaRenLemonBtn.autoRegist(context, "twitter", "twitter", reply.get("user_id"),
								reply.get("oauth_token"), reply.get("screen_name"), listener);
					}
				});
	}

	/** The OAuth parameters and their signature (key: consumer secret & token secret), as a POST form. */
	static Bundle signed(String url, HashMap<String, String> params, String tokenSecret) {
		params.put("oauth_consumer_key", TalsaRen.GAMECODE);
		params.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("oauth_version", "1.0");
		params.put("oauth_signature", TalsaRenHMACSHA1.createTwitterSignature("POST", url, params, TalsaRen.KEY + "&" + tokenSecret));
		Bundle form = new Bundle();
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
				for (String pair : response.split("&")) {
					String[] kv = pair.split("=", 2);
					reply.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			if (reply.get("oauth_token") == null) {
				TalsaRenLemonBtn.report("twitter", -1, response, "", listener);
			} else {
				onReply(reply);
			}
		}

		@Override
		public void onIOException(IOException e) {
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
