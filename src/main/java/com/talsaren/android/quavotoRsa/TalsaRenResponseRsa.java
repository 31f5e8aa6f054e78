/*
 * Parses a server reply whose "ticket" field holds a JSON document as a string, and exposes its
 * code, msg, ticket_sdata and ticket_sign through getters. Parsing happens once, in the
 * one-argument constructor; any field not reached keeps its default of -1 or an empty string.
 */
package com.talsaren.android.quavotoRsa;

import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONObject;

public class TalsaRenResponseRsa {
	
	private static final String TAG = "TalsaRenResponseRsa";

	private int code = -1;
	private String message = "";
	private String data = "";
	private String ticket_sign = "";
	
	
	
	public TalsaRenResponseRsa() {
		super();
		
	}

	public TalsaRenResponseRsa(String jsonstring) {
		super();
		parse(jsonstring);
	}

	private void parse(String jsonstring) {
		try {
			// The ticket string is parsed a second time, so the outer JSON carries the inner
			// document in escaped form.
			String ticket = TalsaRenUtil.parseJson(jsonstring).getString("ticket");
			JSONObject jsonTicket = TalsaRenUtil.parseJson(ticket);
			TalsaRenLogUtil.i("TalsaRenResponseRsa", jsonTicket.toString());
			int retcode = jsonTicket.getInt("code");
			String retmsg = jsonTicket.getString("msg");
			setCode(retcode);
			setMessage(retmsg);
			// data is filled only on code 0; for any other code it stays "".
			if (retcode == 0) {
				data = jsonTicket.getString("ticket_sdata");
				setResult(data);

			}
			// The sign is read whatever the code. If ticket_sdata is missing on code 0, the
			// exception skips this step and the sign stays "".
			String ticket_sign = jsonTicket.getString("ticket_sign");
			setTicketSign(ticket_sign);
		} catch (Exception e) {
			// Failures are only logged; fields set before the failing step keep their new values.
			TalsaRenUtil.logd(TAG, ":Parse Json error:" + e.getMessage());
		}
		
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setResult(String data) {
		this.data = data;
	}
	
	public void setTicketSign(String ticket_sign) {
		this.ticket_sign = ticket_sign;
	}
	
	
	
	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
	
	public String getData() {
		return data;
	}
	
	public String getTicketSign() {
		return ticket_sign;
	}
	
	
	

}
