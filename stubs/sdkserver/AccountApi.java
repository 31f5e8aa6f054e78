/*
 * Stand-in for the SDK server's account part: login, fast (guest and social) register, register,
 * bind, and the start-up config, ad-track record, notice and event log. Accounts and device
 * guests are kept in memory.
 */
package sdkserver;

import org.json.JSONObject;

import sdkserver.SdkServer.Request;

import java.util.HashMap;
import java.util.Map;

public class AccountApi {
	/** One account: a registered name, or a device/provider guest until it is bound. */
	public static class Account {
		public final String userId;
		public String userName, password;

		Account(String userId) {
			this.userId = userId;
		}
	}

	final SdkServer server;
	public final Map<String, Account> byName = new HashMap<String, Account>();
	public final Map<String, Account> byDevice = new HashMap<String, Account>();
	public final Map<String, Account> byToken = new HashMap<String, Account>();
	public final Map<String, Account> byId = new HashMap<String, Account>();
	/** The newest client version the config reports; null reports the client's own. */
	public String latestVersion;
	public String lastAdsTrack;
	int nextId = 10001;

	AccountApi(SdkServer s) {
		server = s;
		s.route("/user/login", this::login);
		s.route("/user/fastregist", this::fastRegist);
		s.route("/user/regist", this::regist);
		s.route("/user/bind", this::bind);
		s.route("/event/add", r -> reply(byId.containsKey(r.get("user_id")) ? 0 : 1,
				byId.containsKey(r.get("user_id")) ? "event " + r.get("event_id") + " logged" : "unknown user", null));
		s.route("/notice", r -> reply(0, "ok", new JSONObject().put("title", "Notice for " + r.get("product_id"))
				.put("content", "<p>Client version " + r.get("client_version") + "</p>")));
		s.route("/sdk/adstrack", r -> {
			lastAdsTrack = r.get("action");
			return reply(0, "ok", new JSONObject().put("action", lastAdsTrack));
		});
		s.route("/sdk/config", r -> reply(0, "ok", new JSONObject()
				.put("sina_key", "sina-" + r.get("product_id"))
				.put("sina_callbackurl", s.base + "/sina/callback")
				.put("qq_key", "qq-" + r.get("product_id"))
				.put("qq_secret", SdkServer.md5("qq" + s.key))
				.put("qq_callbackurl", s.base + "/qq/callback")
				.put("latest_version", latestVersion != null ? latestVersion : r.get("client_version"))
				.put("down_url", s.base + "/download?union=")));
	}

	public static String reply(int code, String message, JSONObject data) throws Exception {
		JSONObject json = new JSONObject().put("code", code).put("message", message);
		if (data != null) {
			json.put("data", data);
		}
		return json.toString();
	}

	Account create() {
		Account account = new Account(String.valueOf(nextId++));
		byId.put(account.userId, account);
		byToken.put(token(account), account);
		return account;
	}

	public String token(Account account) {
		return SdkServer.md5(account.userId + ":" + server.key);
	}

	/** The reply data of a logged-in account. */
	public JSONObject data(Account account) throws Exception {
		return new JSONObject().put("user_id", account.userId).put("sign", token(account))
				.put("user_name", account.userName == null ? "" : account.userName)
				.put("need_bind", account.userName == null ? 1 : 0);
	}

	/** The password as sent; the RSA part decrypts encrypted ones. */
	protected String password(Request r) throws Exception {
		return r.get("password");
	}

	String login(Request r) throws Exception {
		Account account = byName.get(r.get("username"));
		if (account == null || !account.password.equals(password(r))) {
			return reply(1, "Wrong account or password", null);
		}
		return reply(0, "ok", data(account));
	}

	String fastRegist(Request r) throws Exception {
		String mobId = r.get("mob_id");
		if (!SdkServer.md5(mobId + server.gameCode + server.key).equals(r.get("sign"))) {
			return reply(2, "Sign error", null);
		}
		String device = mobId + "|" + r.get("expand_mark");
		Account account = byDevice.get(device);
		if (account == null) {
			account = create();
			byDevice.put(device, account);
		}
		return reply(0, "ok", data(account));
	}

	String regist(Request r) throws Exception {
		String name = r.get("username");
		String pwd = password(r);
		if (name.length() == 0 || pwd.length() == 0) {
			return reply(3, "Account and password must not be empty", null);
		}
		if (byName.containsKey(name)) {
			return reply(4, "Account " + name + " is taken", null);
		}
		Account account = create();
		account.userName = name;
		account.password = pwd;
		byName.put(name, account);
		return reply(0, "ok", data(account));
	}

	String bind(Request r) throws Exception {
		Account guest = byToken.get(r.get("sign"));
		String name = r.get("username");
		String pwd = password(r);
		if (guest == null || guest.userName != null) {
			return reply(5, "No guest to bind", null);
		}
		if (name.length() == 0 || pwd.length() == 0) {
			return reply(3, "Account and password must not be empty", null);
		}
		if (byName.containsKey(name)) {
			return reply(4, "Account " + name + " is taken", null);
		}
		guest.userName = name;
		guest.password = pwd;
		byName.put(name, guest);
		return reply(0, "ok", data(guest));
	}
}
