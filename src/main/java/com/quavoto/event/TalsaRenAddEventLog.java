/*
 * Sends one event record to the TalsaRen.ADD_EVENT_LOG endpoint as a POST, filling the user,
 * product, union and ad identifiers from TalsaRen's static fields and stamping the current time,
 * then hands the server's code and message to the caller's listener.
 */
package com.quavoto.event;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenAddEventLog {
	private static String TAG = "TalsaRenAddEventLog";

	public static void talsaRenAddEventLog(final Context context,
			int event_code,
			final TalsaRen.ILemonAddEventLogListener lemonAddEventLogListener) {
		Bundle parameters = new Bundle();
		parameters.putString("event_id", String.valueOf(event_code));
		parameters.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("ad_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("d_time", TalsaRenUtil.getNowTime());
		// Transport failures reach only the empty callbacks below, so the listener is never called
		// for them.
		TalsaRen.asyncRequest(TalsaRen.ADD_EVENT_LOG, parameters,
				"POST", new TalsaRen.IRequestListener() {

					@Override
					public void onMalformedURLException(MalformedURLException e) {
						
					}

					@Override
					public void onIOException(IOException e) {
						
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						
					}

					@Override
					public void onComplete(final String response) {
						TalsaRenLogUtil.i(TAG, response);
						try {
							JSONObject json = new JSONObject(response);
							String code = json.getString("code");
							String msg = json.getString("message");
							// A reply missing code or message, or a code that is not an integer,
							// throws into the catch, and then the listener is not called.
							lemonAddEventLogListener.onComplete(Integer.parseInt(code), msg);
						} catch (Exception e) {
							TalsaRenExceptionUtil.handle(e);
						}
					}
				});
	}
}
