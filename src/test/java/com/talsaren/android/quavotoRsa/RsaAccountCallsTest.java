package com.talsaren.android.quavotoRsa;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;

import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.qdhssg.GameTestBase;
import org.json.JSONObject;
import org.junit.Test;

import sdkserver.RsaApi;

public class RsaAccountCallsTest extends GameTestBase {
	final AtomicReference<Object[]> got = new AtomicReference<Object[]>();

	void done(int code, String message, String data) {
		got.set(new Object[] { code, message, data });
	}

	Object[] result() throws Exception {
		waitFor(() -> got.get() != null);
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
		return new JSONObject((String) r[2]).getString("user_id");
	}

	@Test
	public void registerSendsAPasswordTheServerDecrypts() throws Exception {
		Object[] r = regist("rsa-reg", "pw-reg");
		assertEquals(0, r[0]);
		assertEquals("pw-reg", server.accounts.byName.get("rsa-reg").password);
		assertEquals(userId(r), TalsaRen.LOGIN_AUTH_USERID);
		// a plain password (as TalsaRenLemonRegist sends) is still taken as it is
		Bundle plain = new Bundle();
		plain.putString("username", "rsa-plain");
		plain.putString("password", "pw-plain");
		TalsaRenUtil.openUrl(TalsaRen.API_REGIST_URL, "POST", plain, "");
		assertEquals(0, login("rsa-plain", "pw-plain")[0]);
	}

	@Test
	public void ticketLoginChecksThePassword() throws Exception {
		String id = userId(regist("rsa-login", "pw-login"));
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
	public void autoRegisterMakesADeviceGuest() throws Exception {
		TalsaRenAutoRegistRsa.autoRegist(activity, "rsa-device-1", this::done);
		Object[] r = result();
		assertEquals(0, r[0]);
		assertEquals(1, new JSONObject((String) r[2]).getInt("need_bind"));
		assertEquals(userId(r), TalsaRen.LOGIN_AUTH_USERID);
		assertEquals("autoregist", server.accounts.lastAdsTrack);
	}

	@Test
	public void bindMakesTheGuestAnAccount() throws Exception {
		TalsaRenAutoRegistRsa.autoRegist(activity, "rsa-device-2", this::done);
		String guest = userId(result());
		TalsaRenBindAccountRsa.bind(activity, "rsa-bound", "pw-bound", "rsa-device-2", this::done);
		assertEquals(0, result()[0]);
		assertEquals(guest, userId(login("rsa-bound", "pw-bound")));
	}

	@Test
	public void changedPasswordLogsInAndTheOldNoLonger() throws Exception {
		regist("rsa-change", "pw-old");
		login("rsa-change", "pw-old");
		TalsaRenChangePwdRsa.changePwd(activity, "rsa-change", "pw-new", "pw-wrong", (c, m) -> done(c, m, null));
		assertEquals(1, result()[0]);
		TalsaRenChangePwdRsa.changePwd(activity, "rsa-change", "pw-new", "pw-old", (c, m) -> done(c, m, null));
		assertEquals(0, result()[0]);
		assertEquals(0, login("rsa-change", "pw-new")[0]);
		assertEquals(1, login("rsa-change", "pw-old")[0]);
	}
}
