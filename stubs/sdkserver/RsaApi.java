/*
 * Stand-in for the SDK server's RSA part: it decrypts the passwords the SDK encrypts with the
 * app's public key (private key: rsa_private_key.pem beside this file; a password that doesn't
 * decrypt is taken as sent in plain), answers the ticket login on /user/login (param "ticket") and
 * changes passwords on /user/changepwd.
 */
package sdkserver;

import org.json.JSONObject;

import sdkserver.SdkServer.Request;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RsaApi extends AccountApi {
	/** The ticket app key, as the SDK's TalsaRenTicket holds it (its secret is the app's SDK_TICKET_SECRET). */
	static final String APP_KEY = "LEMON";
	final PrivateKey privateKey;
	/** When set, ticket replies are changed after they are signed. */
	public boolean tamperTicket;

	RsaApi(SdkServer s) throws IOException {
		super(s);
		InputStream in = RsaApi.class.getResourceAsStream("rsa_private_key.pem");
		String pem = new String(SdkServer.readAll(in), "UTF-8");
		pem = pem.substring(pem.indexOf("-----BEGIN")).replaceAll("-----[A-Z ]+-----|\\s", "");
		in.close();
		try {
			privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		final SdkServer.Api plainLogin = s.routes.get("/user/login");
		s.route("/user/login", r -> r.params.containsKey("ticket") ? ticketLogin(r) : plainLogin.handle(r));
		s.route("/user/changepwd", this::changePwd);
	}

	/** The text decrypted, or the text itself when it is no RSA text of this key. */
	String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	@Override
	protected String password(Request r) throws Exception {
		return decrypt(r.get("password"));
	}

	/** The ticket's cert: md5(app key + secret + uid), as TalsaRenTicket computes it. */
	String cert(String uid) {
		return SdkServer.md5(APP_KEY + server.ticketSecret + (uid == null ? "" : uid));
	}

	String ticketLogin(Request r) throws Exception {
		String ticketText = r.get("ticket");
		JSONObject ticket = new JSONObject(ticketText);
		String cert = cert(ticket.optString("uid"));
		// the signed text is ticket_sdata as sent, the ticket's last member
		String marker = "\"ticket_sdata\":";
		String sdataSent = ticketText.substring(ticketText.indexOf(marker) + marker.length(), ticketText.lastIndexOf('}'));
		if (!APP_KEY.equals(ticket.optString("app_key")) || !SdkServer.md5(cert + sdataSent).equals(ticket.optString("ticket_sign"))) {
			return ticketReply(cert, 2, "Sign error", new JSONObject());
		}
		JSONObject data = new JSONObject(sdataSent).getJSONObject("data");
		Account account = byName.get(data.optString("username"));
		if (account == null || !account.password.equals(decrypt(data.optString("password")))) {
			return ticketReply(cert, 1, "Wrong account or password", new JSONObject());
		}
		return ticketReply(cert, 0, "ok", data(account));
	}

	/** {"ticket": {code, msg, ticket_sdata, ticket_sign}}, signed md5(cert + ticket_sdata text + code + msg). */
	String ticketReply(String cert, int code, String msg, JSONObject sdata) throws Exception {
		String text = sdata.toString();
		String sign = SdkServer.md5(cert + text + code + msg);
		if (tamperTicket) {
			text = sdata.put("user_id", "10000").toString();
		}
		return "{\"ticket\":{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + ",\"ticket_sdata\":" + text
				+ ",\"ticket_sign\":\"" + sign + "\"}}";
	}

	String changePwd(Request r) throws Exception {
		Account account = byName.get(r.get("username"));
		if (account == null || !token(account).equals(r.get("sign"))) {
			return reply(2, "Sign error", null);
		}
		if (!account.password.equals(decrypt(r.get("oldpwd")))) {
			return reply(1, "Wrong old password", null);
		}
		String pwd = password(r);
		if (pwd.length() == 0) {
			return reply(3, "Password must not be empty", null);
		}
		account.password = pwd;
		return reply(0, "ok", null);
	}
}
