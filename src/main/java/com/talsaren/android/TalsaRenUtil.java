/*
 * Static helpers behind the SDK's requests and device data: openUrl turns a Bundle into a
 * URL-encoded form with encodeUrl, sends it by GET or POST and reads the body with read. md5 gives
 * a hex digest, and the remaining methods read the device's id, Wi-Fi MAC, first IPv4 address and
 * the local time. No state is kept between calls.
 */
package com.talsaren.android;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers of the SDK: hashing, JSON, HTTP and the device's ids. */
public class TalsaRenUtil {

	/** md5 of the UTF-8 bytes, as lower-case hex. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking makes each byte 0 to 255, so it prints as exactly two hex digits: byte
				// -1 becomes 255 and then "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so these catches aren't expected to
			// run; the IOException catch covers UnsupportedEncodingException.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject parseJson(String text) throws JSONException {
		return new JSONObject(text);
	}

	public static void logd(String tag, String message) {
		Log.d(tag, message);
	}

	/** The bundle's string values as a URL-encoded form (a=1&b=2). */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Pairs follow the bundle's key-set order, which need not be the order the keys were put
		// in.
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Sends the parameters (GET: in the address, POST: as a form) and returns the reply's body.
	 * A 404 is a FileNotFoundException. The last argument is kept for the callers' form.
	 */
	public static String openUrl(String url, String method, Bundle parameters, String file)
			throws IOException {
		String form = encodeUrl(parameters);
		if ("GET".equals(method) && form.length() > 0) {
			// Adds "?", or "&" when the address already has a query: B/sdk/config with lang=en
			// becomes B/sdk/config?lang=en.
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		// Only POST sends the form as a body; for a method other than GET and POST the parameters
		// are not sent.
		if ("POST".equals(method)) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		int status = conn.getResponseCode();
		if (status == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new FileNotFoundException(url);
		}
		// Other error statuses are not thrown: their body comes back like a normal reply, so
		// callers tell errors apart by its content.
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		return read(in);
	}

	static String read(InputStream in) throws IOException {
		// getErrorStream can return null when there is no body; that reads as an empty string.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/** The device's id, or null when the device gives none. */
	public static String getLocalDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null || id.length() == 0 ? null : id;
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The MAC comes from the current Wi-Fi connection info; a missing Wi-Fi service gives an
		// empty string.
		return wifi == null ? "" : wifi.getConnectionInfo().getMacAddress();
	}

	public static String getLocalIpAddress(Context context) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// Returns the first IPv4 address that isn't loopback, in the order the
					// interfaces are listed; IPv6 addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (IOException e) {
			// The SocketException the interface list can throw is an IOException; it is logged and
			// the method returns an empty string.
			Log.d("TalsaRenUtil", "no address: " + e.getMessage());
		}
		return "";
	}

	public static String getNowTime() {
		// Locale.US keeps ASCII digits whatever the device's language; the time is in the device's
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
