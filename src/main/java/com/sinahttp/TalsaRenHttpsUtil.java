/*
 * Both calls go through request, which opens one HttpURLConnection with a 15 s connect and 30 s
 * read timeout, writes a form body only when one is given and reads the whole reply as UTF-8. An
 * IOException anywhere is passed to TalsaRenExceptionUtil.handle and turns into null.
 */
package com.sinahttp;

import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The sign-in providers' calls: the reply's body as text (an error reply's too), or null when none came. */
public class TalsaRenHttpsUtil {
	public static String HttpsGet(String url) {
		return request(url, "GET", null);
	}

	/** body is a URL-encoded form. */
	public static String HttpsPost(String url, String body) {
		return request(url, "POST", body);
	}

	static String request(String url, String method, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Status 400 and above reads the error stream so the server's error text is returned;
			// when that stream is null the result is an empty string, not null.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					bytes.write(buf, 0, n);
				}
				in.close();
			}
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			TalsaRenExceptionUtil.handle(e);
			return null;
		}
	}
}
