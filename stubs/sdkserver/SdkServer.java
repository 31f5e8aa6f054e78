/*
 * Stand-in for the SDK's game server (accounts, start-up config, notice, event log, pages and
 * payments) and for the sign-in providers' token endpoints. It runs in-process on the address the
 * manifest's SDK_SERVER names (this machine), on the JDK's built-in HTTP server, and keeps
 * everything in memory. Each part registers its addresses: AccountApi and the others beside it.
 */
package sdkserver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class SdkServer {
	/** One request: its path, its query and form parameters, and its raw body. */
	public static class Request {
		public String path, method, contentType;
		public Map<String, String> params = new HashMap<String, String>();
		public byte[] body;

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** An address of the server; returns the reply's body (HTML when it starts with '<'). */
	public interface Api {
		String handle(Request request) throws Exception;
	}

	/** Thrown by an Api to answer with another HTTP status. */
	public static class Status extends RuntimeException {
		final int status;

		public Status(int status, String body) {
			super(body);
			this.status = status;
		}
	}

	public final String base, gameCode, key, ticketSecret;
	final HttpServer http;
	final Map<String, Api> routes = new HashMap<String, Api>();
	public final AccountApi accounts;
	public final PurchaseApi purchases;
	public final PageApi pages;

	SdkServer(String base, String gameCode, String key, String ticketSecret) throws IOException {
		this.base = base;
		this.gameCode = gameCode;
		this.key = key;
		this.ticketSecret = ticketSecret;
		URI uri = URI.create(base);
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext("/", this::serve);
		accounts = new RsaApi(this);
		purchases = new PurchaseApi(this);
		pages = new PageApi(this);
		new SocialApi(this);
	}

	/** Starts the server on the app's SDK_SERVER, with the app's GAMECODE, SDK_KEY and SDK_TICKET_SECRET. */
	public static SdkServer start(Context context) throws Exception {
		Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData;
		SdkServer server = new SdkServer(meta.get("SDK_SERVER").toString(), meta.get("GAMECODE").toString(),
				meta.get("SDK_KEY").toString(), meta.get("SDK_TICKET_SECRET").toString());
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** A path ending in '/' also serves every address one step below it. */
	public void route(String path, Api api) {
		routes.put(path, api);
	}

	void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.path = exchange.getRequestURI().getPath();
		request.method = exchange.getRequestMethod();
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		request.body = readAll(exchange.getRequestBody());
		parseForm(exchange.getRequestURI().getRawQuery(), request.params);
		if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(request.body, "UTF-8"), request.params);
		}
		int status = 200;
		String body;
		Api api = routes.get(request.path);
		if (api == null) {
			api = routes.get(request.path.substring(0, request.path.lastIndexOf('/') + 1));
		}
		try {
			if (api == null) {
				throw new Status(404, "no such address: " + request.path);
			}
			body = api.handle(request);
		} catch (Status s) {
			status = s.status;
			body = s.getMessage();
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type",
				(body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
