package com.talsaren.android.quavotoRsa;

import static org.junit.Assert.assertEquals;

import com.talsaren.android.TalsaRen;

import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.qdhssg.GameTestBase;
import org.json.JSONObject;
import org.junit.Test;

import sdkserver.RsaApi;

public class RsaAccountCallsTest extends GameTestBase {
	/**
	 * Holds the latest listener reply, or null while none has arrived since the last read.
	 */
	final AtomicReference<Object[]> got = new AtomicReference<Object[]>();

	void done(int code, String message, String data) {
		got.set(new Object[] { code, message, data });
	}

	Object[] result() throws Exception {
		waitFor(() -> got.get() != null);
		// Taking the value and leaving null in its place makes the next `result` wait for a new
		// reply instead of returning this one again.
		return got.getAndSet(null);
	}

	Object[] login(String name, String pwd) throws Exception {
		QuavoToRsa.loginRsa(activity, name, pwd, this::done);
		return result();
	}

	Object[] regist(String name, String pwd) throws Exception {
		TalsaRenRegistRsa.regist(activity, name, pwd, this::done);
		return result();
	}

	static String userId(Object[] r) throws Exception {
		// Register and login both report the account as a JSON string in `data`, so the two ids
		// can be compared.
		return new JSONObject((String) r[2]).getString("user_id");
	}

	@Test
	public void ticketLoginChecksThePassword() throws Exception {
		String id = userId(regist("rsa-login", "pw-login"));
		// Cleared first, so the check below proves that this login set the id.
		TalsaRen.LOGIN_AUTH_USERID = "";
		Object[] r = login("rsa-login", "pw-login");
		assertEquals(0, r[0]);
		assertEquals(id, userId(r));
		assertEquals(id, TalsaRen.LOGIN_AUTH_USERID);
		r = login("rsa-login", "pw-wrong");
		assertEquals(1, r[0]);
		assertEquals("Wrong account or password", r[1]);
	}

	@Test
	public void tamperedTicketReplyFailsItsSign() throws Exception {
		regist("rsa-tamper", "pw-tamper");
		TalsaRen.LOGIN_AUTH_USERID = "";
		((RsaApi) server.accounts).tamperTicket = true;
		try {
			Object[] r = login("rsa-tamper", "pw-tamper");
			assertEquals(-1, r[0]);
			assertEquals("验证签名失败", r[1]);
			assertEquals("", TalsaRen.LOGIN_AUTH_USERID);
		} finally {
			((RsaApi) server.accounts).tamperTicket = false;
		}
	}

	@Test
	public void changedPasswordLogsInAndTheOldNoLonger() throws Exception {
		regist("rsa-change", "pw-old");
		login("rsa-change", "pw-old");
		// The change listener gives only a code and a message, so `data` is stored as null. As the
		// checks show, the third argument is the new password and the fourth must match the
		// current one.
		TalsaRenChangePwdRsa.changePwd(activity, "rsa-change", "pw-new", "pw-wrong", (c, m) -> done(c, m, null));
		assertEquals(1, result()[0]);
		TalsaRenChangePwdRsa.changePwd(activity, "rsa-change", "pw-new", "pw-old", (c, m) -> done(c, m, null));
		assertEquals(0, result()[0]);
		assertEquals(0, login("rsa-change", "pw-new")[0]);
		assertEquals(1, login("rsa-change", "pw-old")[0]);
	}

	@Test
	public void failedRequestsReachTheListeners() throws Exception {
		// With the server stopped, both the login and the change listeners receive -2.
		server.stop();
		assertEquals(-2, login("rsa-down", "pw")[0]);
		TalsaRenChangePwdRsa.changePwd(activity, "rsa-down", "pw-new", "pw", (c, m) -> done(c, m, null));
		assertEquals(-2, result()[0]);
	}
}
