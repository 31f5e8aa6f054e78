/*
 * Stand-in for the sign-in providers' endpoints the SDK calls: Sina weibo's code-for-token
 * exchange, QQ's OAuth 2.0 authorize page / token / openid, Twitter's OAuth 1.0a request token /
 * authorize page / access token (checking the HMAC-SHA1 signature, the game being the consumer:
 * key GAMECODE, secret SDK_KEY) and Facebook's status post. The sign-in pages are forms: the user
 * they sign in is the one the run submits; codes and tokens are made here and kept in memory.
 */
package sdkserver;

import org.json.JSONObject;

import sdkserver.SdkServer.Request;
import sdkserver.SdkServer.Status;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SocialApi {
	final SdkServer server;
	/** QQ: code -> client_id + " " + openid; access token -> client_id + " " + openid. */
	final Map<String, String> qqCodes = new HashMap<String, String>();
	final Map<String, String> qqTokens = new HashMap<String, String>();
	/** Twitter: request token -> [secret, callback, verifier, user_id, screen_name]. */
	final Map<String, String[]> twitterTokens = new HashMap<String, String[]>();
	int posts;

	SocialApi(SdkServer s) {
		server = s;
		s.route("/sina/oauth2/access_token", this::sinaToken);
		s.route("/qq/oauth2.0/authorize", this::qqAuthorize);
		s.route("/qq/oauth2.0/token", this::qqToken);
		s.route("/qq/oauth2.0/me", this::qqMe);
		s.route("/twitter/oauth/request_token", this::twitterRequestToken);
		s.route("/twitter/oauth/authorize", this::twitterAuthorize);
		s.route("/twitter/oauth/access_token", this::twitterAccessToken);
		s.route("/facebook/me/feed", this::facebookFeed);
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A sign-in page: a form posting the user's fields back to the page's own address. */
	static String form(String title, String... fields) {
		StringBuilder sb = new StringBuilder("<html><body><h3>" + title + "</h3><form method=\"post\">");
		for (String field : fields) {
			sb.append(field).append(" <input name=\"").append(field).append("\"/><br/>");
		}
		return sb.append("<input type=\"submit\" value=\"Authorize\"/></form></body></html>").toString();
	}

	/** What the page shows once the user has signed in: the move to the app's callback address. */
	static String redirect(String url) {
		return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"/></head></html>";
	}

	/** Sina: the code the Weibo SDK stand-in hands out is "code-" + uid. */
	String sinaToken(Request r) throws Exception {
		String code = r.get("code");
		// The code is checked only by its form and may be used any number of times, and
		// client_secret and grant_type are ignored, unlike Weibo, which checks the app secret and
		// the grant type.
		if (!r.get("client_id").startsWith("sina-") || !r.get("redirect_uri").equals(server.base + "/sina/callback")
				|| !code.startsWith("code-") || code.length() == 5) {
			throw new Status(400, new JSONObject().put("error", "invalid_grant").put("error_code", 21325)
					.put("error_description", "invalid authorization code:" + code).toString());
		}
		return new JSONObject().put("access_token", newToken()).put("remind_in", "157679999")
				.put("expires_in", 157679999).put("uid", code.substring(5)).toString();
	}

	/** QQ: GET shows the sign-in form, POST (the form, with the QQ account as "user") gives a code. */
	String qqAuthorize(Request r) throws Exception {
		if (r.get("client_id").length() == 0 || !r.get("response_type").equals("code")) {
			throw new Status(400, "<html><body>Bad request</body></html>");
		}
		if (!r.method.equals("POST") || r.get("user").length() == 0) {
			return form("QQ sign-in for " + r.get("client_id"), "user");
		}
		String code = newToken();
		synchronized (this) {
			qqCodes.put(code, r.get("client_id") + " " + r.get("user"));
		}
		// redirect_uri is used as sent, unlike QQ, which accepts only an address on the app's
		// registered domain.
		return redirect(r.get("redirect_uri") + "?code=" + code + "&state=" + URLEncoder.encode(r.get("state"), "UTF-8"));
	}

	synchronized String qqToken(Request r) throws Exception {
		String owner = qqCodes.remove(r.get("code"));
		if (owner == null || !owner.startsWith(r.get("client_id") + " ")
				|| !r.get("client_secret").equals(SdkServer.md5("qq" + server.key))
				|| !r.get("grant_type").equals("authorization_code")) {
			return "callback( {\"error\":100019,\"error_description\":\"code to access token error\"} );";
		}
		String token = newToken();
		qqTokens.put(token, owner);
		return "access_token=" + token + "&expires_in=7776000&refresh_token=" + newToken();
	}

	synchronized String qqMe(Request r) throws Exception {
		String owner = qqTokens.get(r.get("access_token"));
		if (owner == null) {
			return "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );";
		}
		String[] parts = owner.split(" ", 2);
		return "callback( " + new JSONObject().put("client_id", parts[0]).put("openid", parts[1]) + " );\n";
	}

	/** Checks the OAuth 1.0a signature of a request signed with the consumer secret and the token secret. */
	void checkSignature(Request r, String tokenSecret) throws Exception {
		if (!r.get("oauth_consumer_key").equals(server.gameCode) || !r.get("oauth_signature_method").equals("HMAC-SHA1")) {
			throw new Status(401, "Invalid consumer");
		}
		List<String> keys = new ArrayList<String>(r.params.keySet());
		keys.remove("oauth_signature");
		Collections.sort(keys);
		StringBuilder params = new StringBuilder();
		for (String key : keys) {
			params.append(params.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(r.get(key), "UTF-8"));
		}
		String base = URLEncoder.encode(r.method, "UTF-8") + "&" + URLEncoder.encode(server.base + r.path, "UTF-8")
				+ "&" + URLEncoder.encode(params.toString(), "UTF-8");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((server.key + "&" + tokenSecret).getBytes("UTF-8"), "HmacSHA1"));
		String expected = java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
		if (!expected.equals(r.get("oauth_signature"))) {
			throw new Status(401, "Invalid signature");
		}
	}

	synchronized String twitterRequestToken(Request r) throws Exception {
		checkSignature(r, "");
		String token = newToken(), secret = newToken();
		twitterTokens.put(token, new String[] { secret, r.get("oauth_callback"), null, null, null });
		return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
	}

	/** GET shows the sign-in form; POST (the form: user_id, screen_name) authorizes the request token. */
	synchronized String twitterAuthorize(Request r) throws Exception {
		String token = r.get("oauth_token");
		String[] t = twitterTokens.get(token);
		if (t == null) {
			throw new Status(401, "<html><body>Invalid request token</body></html>");
		}
		if (!r.method.equals("POST") || r.get("user_id").length() == 0) {
			return form("Authorize " + server.gameCode + " to use your account?", "user_id", "screen_name");
		}
		t[2] = newToken();
		t[3] = r.get("user_id");
		t[4] = r.get("screen_name");
		return redirect(t[1] + "?oauth_token=" + token + "&oauth_verifier=" + t[2]);
	}

	synchronized String twitterAccessToken(Request r) throws Exception {
		String[] t = twitterTokens.get(r.get("oauth_token"));
		if (t == null) {
			throw new Status(401, "Invalid request token");
		}
		checkSignature(r, t[0]);
		if (t[2] == null || !t[2].equals(r.get("oauth_verifier"))) {
			throw new Status(401, "Invalid oauth_verifier");
		}
		twitterTokens.remove(r.get("oauth_token"));
		return "oauth_token=" + t[3] + "-" + newToken() + "&oauth_token_secret=" + newToken() + "&user_id=" + t[3]
				+ "&screen_name=" + URLEncoder.encode(t[4], "UTF-8");
	}

	/** Facebook's status post: a message and an access token make a post. */
	synchronized String facebookFeed(Request r) throws Exception {
		// Any non-empty access token is taken, unlike Facebook, which rejects a token it did not
		// issue or that has expired.
		if (r.get("access_token").length() == 0) {
			throw new Status(400, "{\"error\":{\"message\":\"An active access token must be used\",\"code\":2500}}");
		}
		if (r.get("message").length() == 0) {
			throw new Status(400, "{\"error\":{\"message\":\"(#100) Missing message or attachment\",\"code\":100}}");
		}
		return new JSONObject().put("id", SdkServer.md5(r.get("access_token")).substring(0, 12) + "_" + (++posts)).toString();
	}
}
