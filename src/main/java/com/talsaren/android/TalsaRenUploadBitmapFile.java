package com.talsaren.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Uploads a picture to the SDK's server as a multipart form. */
public class TalsaRenUploadBitmapFile {
	/**
	 * Posts the bitmap as a PNG file (form part and file named after name) off the main thread;
	 * the listener gets the server's reply on the main thread, as it works on the page.
	 */
	public static void asyncRequestUpload(Context context, final String url, final Bitmap bitmap, final String name,
			final TalsaRen.IRequestUploadFbListener listener) {
		// Built from the context's main looper, so the reply goes to the main thread whatever
		// thread this is called on.
		final Handler handler = new Handler(context.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String response;
				try {
					response = upload(url, bitmap, name);
				} catch (IOException e) {
					TalsaRenExceptionUtil.handle(e);
					// A failed upload still reaches the listener, with the exception's text as the
					// reply.
					response = String.valueOf(e);
				}
				final String reply = response;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(reply);
					}
				});
			}
		}.start();
	}

	static String upload(String url, Bitmap bitmap, String name) throws IOException {
		// The boundary must not occur in the body. name goes into the header unescaped, so it must
		// hold no quote or line break.
		String boundary = "TalsaRen" + System.currentTimeMillis();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The whole PNG is built in memory before connecting. The quality 100 doesn't matter for
		// PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name
				+ ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		png.writeTo(out);
		// The trailing "--" marks the end of the multipart body.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// An error status still returns its body as the reply.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		return TalsaRenUtil.read(in);
	}
}
