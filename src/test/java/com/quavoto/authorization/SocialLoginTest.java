/*
 * Drives the social buttons of the first screen. Provider sign-in is staged by setting a user on
 * Session or WeiboAuth, by adding an account to the shadow AccountManager, or by posting a form to
 * the page a web view loaded and feeding the returned callback address to its WebViewClient. Each
 * success goes through assertLoggedIn, which reads the last-used row. Each failure is checked by a
 * toast, an empty last-used table and the first screen staying open. Some tests replace server
 * routes to force error replies.
 */
package com.quavoto.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.Session;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.qdhssg.GameTestBase;
import org.cocos2dx.qdhssg.game;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** Each social button of the login centre's first screen, from an empty store to the game. */
public class SocialLoginTest extends GameTestBase {

	/**
	 * TalsaRen.LANG is set before the screen is built; the Chinese providers' tests pass zh-cn.
	 */
	void click(String lang, String id) throws Exception {
		TalsaRen.LANG = lang;
		game.showLoginView();
		waitFor(() -> TalsaRenLemonLoginCenter.popup != null && TalsaRenLemonLoginCenter.popup.isShowing());
		TalsaRenLemonLoginCenter.rootView.findViewById(TalsaRenRhelper.getIdResIDByName(activity, id)).performClick();
	}

	/** Waits for the game's login; checks the stored row and gives its pwd (checked unless null). */
	String assertLoggedIn(String type, String nick, String account, String pwd) throws Exception {
		waitForPrinted("nativeLoginRet");
		// The trailing space makes the id match whole, so id 12 cannot pass on a line that reads
		// uid=123.
		assertTrue(printed(), printed().contains("nativeLoginRet uid=" + TalsaRen.LOGIN_AUTH_USERID + " "));
		HashMap<String, String> last = TalsaRen.db.select_lemonaccountTwiceNick();
		assertEquals(type + " " + nick + " " + account, last.get("type") + " " + last.get("nick") + " " + last.get("name"));
		if (pwd != null) assertEquals(pwd, last.get("pwd"));
		// isHaveLemonColumn is true when no row has the id, so false here means the account list
		// holds a row for the logged-in user.
		assertFalse(TalsaRen.db.isHaveLemonColumn(TalsaRen.LOGIN_AUTH_USERID));
		waitFor(() -> !TalsaRenLemonLoginCenter.popup.isShowing() && !TalsaRen.mSpinner.isShowing());
		return last.get("pwd");
	}

	/** The web view of the provider's page, waited for in the newest dialog. */
	static WebView page() throws Exception {
		WebView[] found = new WebView[1];
		// The condition stores the view it finds in the one-element array, because the lambda
		// cannot assign a local variable.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& (found[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView())) != null);
		return found[0];
	}

	static WebView find(View v) {
		if (v instanceof WebView) return (WebView) v;
		// A depth-first walk through view groups that returns the first web view found, or null if
		// there is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	/** The user signs in on the page (its form); gives the address the page then moves to. */
	static String signIn(WebView page, String... fields) throws Exception {
		Bundle form = new Bundle();
		for (int i = 0; i < fields.length; i += 2) form.putString(fields[i], fields[i + 1]);
		// Posts the form to the address the web view last loaded, as submitting the sign-in page
		// would.
		String reply = TalsaRenUtil.openUrl(shadowOf(page).getLastLoadedUrl(), "POST", form, "");
		// Takes the address after url= up to the next double quote; the assertion fails with the
		// whole reply when none is found.
		Matcher m = Pattern.compile("url=([^\"]+)").matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	/**
	 * Signs a user into the active session before the tap, so the stored row must carry that
	 * user's id as account and token as pwd.
	 */
	@Test
	public void facebook() throws Exception {
		Session.setActiveSession(new Session(activity));
		Session.setUser("fb-1001", "Fiona", "fb-token-1");
		click("en", "lemonfacebooklogin");
		assertLoggedIn("facebook", "Fiona", "fb-1001", "fb-token-1");
	}

	@Test
	public void googlePlus() throws Exception {
		Account account = new Account("gina@example.com", "com.google");
		shadowOf(AccountManager.get(activity)).addAccount(account);
		// The token is stored under the button's SCOPE so that the login's token request finds it.
		AccountManager.get(activity).setAuthToken(account, TalsaRenLemonBtn.TalsaRenLemonBtnGooglePlus.SCOPE, "g-token");
		click("en", "lemongooglelogin");
		assertLoggedIn("googleplus", "gina@example.com", "gina@example.com", "g-token");
	}

	@Test
	public void twitter() throws Exception {
		click("en", "lemontwitterlogin");
		WebView page = page();
		String callback = signIn(page, "user_id", "tw-31", "screen_name", "Tess");
		// The client must claim the callback address by returning true. The stored pwd is then
		// checked only by its prefix, because the rest is not fixed by this test.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		assertTrue(assertLoggedIn("twitter", "Tess", "tw-31", null).startsWith("tw-31-"));
	}

	@Test
	public void twitterRefusesABadSignature() throws Exception {
		// A wrong key makes the request signature invalid. The server's Invalid signature message
		// must appear as a toast, and nothing is stored.
		TalsaRen.KEY = "not-the-consumer-secret";
		click("en", "lemontwitterlogin");
		waitFor(() -> "Invalid signature".equals(ShadowToast.getTextOfLatestToast()) && !TalsaRen.mSpinner.isShowing());
		assertTrue(TalsaRen.db.select_lemonaccountTwiceNick().isEmpty());
		assertTrue(TalsaRenLemonLoginCenter.popup.isShowing());
	}

	@Test
	public void facebookWithNoUserSignedIn() throws Exception {
		Session.setActiveSession(new Session(activity));
		// A null user means no one is signed in; the login must end with the aborted toast, the
		// spinner off, and nothing stored.
		Session.setUser(null, null, null);
		click("en", "lemonfacebooklogin");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Log in attempt aborted")
				&& !TalsaRen.mSpinner.isShowing());
		assertTrue(TalsaRen.db.select_lemonaccountTwiceNick().isEmpty());
		assertTrue(TalsaRenLemonLoginCenter.popup.isShowing());
	}

	@Test
	public void qqWeibo() throws Exception {
		click("zh-cn", "lemonqqweibologin");
		WebView page = page();
		String callback = signIn(page, "user", "424242");
		// QQ's callback is picked up when the page starts loading, not through
		// shouldOverrideUrlLoading as with Twitter.
		shadowOf(page).getWebViewClient().onPageStarted(page, callback, null);
		assertLoggedIn("qqweibo", "424242", "424242", "424242");
	}

	/** QQ's sign-in on the page up to the callback; waits until the login centre shows the failure. */
	static String qqFails(WebView page, String callback, String shown) throws Exception {
		shadowOf(page).getWebViewClient().onPageStarted(page, callback, null);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(shown) && !TalsaRen.mSpinner.isShowing());
		return callback;
	}

	/**
	 * Three failures in turn: the user-info address answers 404, a second callback reuses a code
	 * already spent, and a reply carries an error code. Each must end with its toast and nothing
	 * stored.
	 */
	@Test
	public void qqWeiboFailuresReachTheLoginCentre() throws Exception {
		server.route("/qq/oauth2.0/me", r -> {
			throw new SdkServer.Status(404, "gone");
		});
		click("zh-cn", "lemonqqweibologin");
		WebView page = page();
		String callback = qqFails(page, signIn(page, "user", "424242"), "/qq/oauth2.0/me");
		// Shows the spinner again so that the next wait can see it close after the second failure.
		TalsaRen.mSpinner.show();
		// the code was used: the token address answers its error
		qqFails(page, callback, "code to access token error");
		// The same address now answers with an error body instead of a status.
		server.route("/qq/oauth2.0/me", r -> "{\"error\":100016}");
		// Tapped directly because the first screen is still open after the earlier failures.
		TalsaRenLemonLoginCenter.rootView.findViewById(TalsaRenRhelper.getIdResIDByName(activity, "lemonqqweibologin")).performClick();
		page = page();
		qqFails(page, signIn(page, "user", "424242"), "{\"error\":100016}");
		assertTrue(TalsaRen.db.select_lemonaccountTwiceNick().isEmpty());
		assertTrue(TalsaRenLemonLoginCenter.popup.isShowing());
	}

	@Test
	public void sinaWeibo() throws Exception {
		WeiboAuth.setUser("5551234");
		click("zh-cn", "lemonsinaweibologin");
		// the user's name comes from Sina's fixed address, not reachable here: none is stored
		assertEquals(32, assertLoggedIn("sinaweibo", "null", "5551234", null).length());
	}

	/**
	 * An error reply to the token request must still close the spinner and leave the first screen
	 * open with nothing stored.
	 */
	@Test
	public void sinaWeiboWithoutATokenEndsTheWait() throws Exception {
		WeiboAuth.setUser("5551234");
		server.route("/sina/oauth2/access_token", r -> "{\"error\":\"expired_token\",\"error_code\":21327}");
		click("zh-cn", "lemonsinaweibologin");
		waitFor(() -> !TalsaRen.mSpinner.isShowing());
		assertTrue(TalsaRenLemonLoginCenter.popup.isShowing());
		assertTrue(TalsaRen.db.select_lemonaccountTwiceNick().isEmpty());
	}
}
