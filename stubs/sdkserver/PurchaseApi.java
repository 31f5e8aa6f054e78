/*
 * Stand-in for the SDK server's payment part: the purchase page (its buttons call the app's bridge
 * window._script_2_java_), the Google Play callback (checks the user's sign and records each order
 * once, by its purchase token), the pay mark and the purchase verify (the purchase log goes
 * to PageApi's /upload). Everything is kept in memory.
 */
package sdkserver;

import org.json.JSONObject;

import sdkserver.AccountApi.Account;
import sdkserver.SdkServer.Request;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PurchaseApi {
	final SdkServer server;
	/** Google Play orders reported, pay marks and verify calls, each by purchase token. */
	public final Map<String, Request> orders = new ConcurrentHashMap<String, Request>();
	public final Map<String, Request> marks = new ConcurrentHashMap<String, Request>();
	public final Map<String, Request> verified = new ConcurrentHashMap<String, Request>();
	/** Items a test has paid for by MyCard; nothing else is ever paid. */
	public final Set<String> paidItems = ConcurrentHashMap.newKeySet();
	int nextOrder = 1;

	PurchaseApi(SdkServer s) {
		server = s;
		s.route("/pay/page", this::page);
		s.route("/pay/googleplay", this::googlePlay);
		s.route("/pay/mark", r -> {
			if (user(r) == null) {
				return AccountApi.reply(1, "Sign error", null);
			}
			marks.put(r.get("token"), r);
			return AccountApi.reply(0, "marked " + r.get("orderId"), null);
		});
		// /pay/verify/<product id>
		s.route("/pay/verify/", r -> {
			verified.put(r.get("token"), r);
			return AccountApi.reply(0, "verify of " + r.get("item") + " recorded", null);
		});
	}

	/** The account whose sign the request carries, if it is the request's uid. */
	Account user(Request r) {
		Account account = server.accounts.byToken.get(r.get("sign"));
		return account != null && account.userId.equals(r.get("uid")) ? account : null;
	}

	/**
	 * The page for the user: pay by Google Play, or close; a MyCard order of pay_ext's amount can be
	 * finished only when a test has paid for the item (paidItems): the stand-in takes no payment.
	 */
	synchronized String page(Request r) throws Exception {
		if (user(r) == null) {
			return "<html><body><p>Please log in again.</p></body></html>";
		}
		String mycard = "<p>MyCard: not paid</p>\n";
		if (paidItems.contains(r.get("item"))) {
			String[] ext = r.get("pay_ext").split("\\|");
			JSONObject order = new JSONObject().put("oid", "mycard-" + nextOrder++)
					.put("amount", ext.length > 1 ? ext[1] : "0").put("currency", "USD");
			mycard = "<script>var order = " + order + ";</script>\n"
					+ "<button onclick=\"_script_2_java_.doFinish(JSON.stringify(order))\">Done</button>\n";
		}
		return "<html><body><script>\n"
				+ "function google() { _script_2_java_.doGoogle(" + JSONObject.quote(r.get("item")) + ", "
				+ JSONObject.quote(r.get("server_id")) + ", " + JSONObject.quote(r.get("pay_ext")) + "); }\n"
				+ "</script>\n<button onclick=\"google()\">Google Play</button>\n" + mycard
				+ "<button onclick=\"_script_2_java_.doClose()\">Close</button>\n</body></html>";
	}

	String googlePlay(Request r) throws Exception {
		if (user(r) == null) {
			return AccountApi.reply(1, "Sign error", null);
		}
		if (orders.putIfAbsent(r.get("token"), r) != null) {
			return AccountApi.reply(2, "Order " + r.get("orderId") + " was already delivered", null);
		}
		return AccountApi.reply(0, "ok", new JSONObject().put("order_id", r.get("orderId")).put("item", r.get("item")));
	}
}
