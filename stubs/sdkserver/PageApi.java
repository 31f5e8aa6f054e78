/*
 * Stand-in for the SDK server's web pages and uploads: the person centre of a logged-in user and
 * the forget-password page (both call the app through window._script_2_java_), and /upload, which
 * keeps any multipart file in memory and answers with its link under /files/.
 */
package sdkserver;

import static sdkserver.AccountApi.reply;

import org.json.JSONObject;

import sdkserver.AccountApi.Account;
import sdkserver.SdkServer.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageApi {
	static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	final SdkServer server;
	/** Uploaded files by the id in their link. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	int nextFile = 1;

	PageApi(SdkServer s) {
		server = s;
		s.route("/user/center", this::center);
		s.route("/user/forgetpwd", this::forgetPwd);
		s.route("/upload", this::upload);
		s.http.createContext("/files/", exchange -> {
			byte[] file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
			exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
			if (file != null) {
				exchange.getResponseBody().write(file);
			}
			exchange.close();
		});
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	static String button(String text, String call) {
		return "<button onclick=\"window._script_2_java_." + call + "\">" + text + "</button>";
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The person centre of the user the sign belongs to, on the given server. */
	String center(Request r) throws Exception {
		Account account = server.accounts.byId.get(r.get("user_id"));
		if (account == null || !server.accounts.token(account).equals(r.get("sign"))) {
			return page("Person centre", "<p>Please log in again.</p>" + button("Close", "doClose()"));
		}
		return page("Person centre", "<img id=\"avatar\" alt=\"avatar\">"
				+ "<p>Account: " + html(account.userName == null ? "guest " + account.userId : account.userName)
				+ "</p><p>User id: " + account.userId + "</p><p>Server: " + html(r.get("server_id"))
				+ "</p><script>function onAvatar(link) { document.getElementById('avatar').src = link; }</script>"
				+ button("Change picture", "doUpload('onAvatar')") + button("Log out", "LM_Logout()")
				+ button("Done", "doFinish()") + button("Close", "doClose()"));
	}

	/** Asks for the account (GET); a POST gives the account a new password and shows it. */
	String forgetPwd(Request r) throws Exception {
		String form = "<form method=\"post\"><input name=\"username\" placeholder=\"Account\">"
				+ "<input type=\"submit\" value=\"Reset\"></form>" + button("Close", "doClose()");
		if (!"POST".equals(r.method)) {
			return page("Forgot password", form);
		}
		Account account = server.accounts.byName.get(r.get("username"));
		if (account == null) {
			return page("Forgot password", "<p>No account named " + html(r.get("username")) + ".</p>" + form);
		}
		account.password = SdkServer.md5(account.userId + System.nanoTime()).substring(0, 8);
		return page("Forgot password", "<p>The new password of " + html(account.userName) + " is "
				+ account.password + ".</p>" + button("Done", "doFinish()"));
	}

	/** Keeps each file of the multipart form and answers with the link of the (last) one. */
	String upload(Request r) throws Exception {
		int at = r.contentType == null ? -1 : r.contentType.indexOf("boundary=");
		if (at < 0) {
			return reply(1, "Not a multipart form", null);
		}
		String boundary = "--" + r.contentType.substring(at + "boundary=".length()).replace("\"", "");
		String body = new String(r.body, "ISO-8859-1");
		JSONObject data = null;
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = FILENAME.matcher(head < 0 ? "" : part.substring(0, head));
			if (name.find() && part.endsWith("\r\n")) {
				String id = (nextFile++) + "-" + name.group(1).replaceAll("[^\\w.-]", "_");
				files.put(id, part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1"));
				data = new JSONObject().put("file_link", server.base + "/files/" + id);
			}
		}
		return data == null ? reply(1, "No file in the form", null) : reply(0, "ok", data);
	}
}
