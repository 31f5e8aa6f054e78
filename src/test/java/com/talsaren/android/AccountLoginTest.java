/*
 * Drives the quavoto login centre through the running game activity and checks what each path
 * leaves in the static fields of TalsaRen, in the local account table and in the test server's
 * account records. The helpers below find views by resource name, press buttons, fill fields and
 * block on a condition until a toast, a printed native callback or a window state appears. Most
 * tests start from the first screen or from a guest login and then follow one path. Several stop
 * the server partway through to check that the spinner closes and the form stays up.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.event.TalsaRenAddEventLog;
import com.quavoto.notice.TalsaRenLemonNotice;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.qdhssg.GameTestBase;
import org.cocos2dx.qdhssg.game;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The login centre's first screen, account login, register, bind, logout, notice, version, event log. */
public class AccountLoginTest extends GameTestBase {

	/**
	 * Both checks are needed: the static popup field must exist before its showing state can be
	 * read.
	 */
	void openFirstScreen() throws Exception {
		game.showLoginView();
		waitFor(() -> TalsaRenLemonLoginCenter.popup != null && TalsaRenLemonLoginCenter.popup.isShowing());
	}

	/**
	 * A missing id gives a null that the cast lets through, so the failure appears as an exception
	 * from performClick, not an assertion.
	 */
	void click(String id) {
		((Button) shown(id)).performClick();
	}

	void type(String id, String text) {
		((EditText) shown(id)).setText(text);
	}

	void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Creates the account directly on the test server through TalsaRenUtil.openUrl, without the
	 * UI, so a test can begin with a known password or a name that is already taken.
	 */
	static void registerOnServer(String name, String pwd) throws Exception {
		Bundle form = new Bundle();
		form.putString("username", name);
		form.putString("password", pwd);
		TalsaRenUtil.openUrl(TalsaRen.API_REGIST_URL, "POST", form, "");
	}

	/**
	 * Returns only after the native login callback has been printed, so later steps can read the
	 * new user id.
	 */
	void guestLogin() throws Exception {
		openFirstScreen();
		click("lemonfastlogin");
		waitForPrinted("nativeLoginRet");
	}

	@Test
	public void guestLoginReachesTheGameAndShowsTheNotice() throws Exception {
		guestLogin();
		assertTrue(printed(), printed().contains("nativeLoginRet uid=" + TalsaRen.LOGIN_AUTH_USERID));
		// The guest path reports the autoregist tag, and the register test below expects regist.
		assertEquals("autoregist", server.accounts.lastAdsTrack);
		waitFor(() -> !TalsaRenLemonLoginCenter.popup.isShowing());
		// The guest row holds the type guest and a name made of Guest plus the id, for example
		// Guest1001 for id 1001.
		Cursor row = TalsaRen.db.select_lemonaccountTwice();
		row.moveToFirst();
		assertEquals("guest", row.getString(0));
		assertEquals("Guest" + TalsaRen.LOGIN_AUTH_USERID, row.getString(1));
		waitFor(() -> TalsaRenLemonNotice.rootViewNotice.isAttachedToWindow());
		TextView title = shown("lemonnoticetitle");
		// The title includes the user id, which ties the panel to this login.
		assertEquals("Notice for 1001", title.getText().toString());
		// a second login while the panel is shown replaces the panel, and the new one closes
		final View first = TalsaRenLemonNotice.rootViewNotice;
		game.switchLoginView();
		waitFor(() -> shown("lemonlogin") != null);
		((View) shown("lemonlogin")).performClick();
		// Identity is compared so that a panel reused from the first login would not pass.
		waitFor(() -> TalsaRenLemonNotice.rootViewNotice != first && TalsaRenLemonNotice.rootViewNotice.isAttachedToWindow());
		assertFalse(first.isAttachedToWindow());
		click("lemonnoticeclose");
		waitFor(() -> !TalsaRenLemonNotice.rootViewNotice.isAttachedToWindow());
	}

	@Test
	public void accountLoginChecksThePassword() throws Exception {
		registerOnServer("alice", "pw1");
		openFirstScreen();
		click("lemonlogin");
		type("lemonloginaccount", "alice");
		type("lemonloginpassword", "wrong");
		click("lemonloginsubmit");
		waitForToast("Wrong account or password");
		// A refused password must add no row to the local account list.
		assertEquals(0, TalsaRen.db.select_lemonaccount().getCount());

		type("lemonloginpassword", "pw1");
		click("lemonloginsubmit");
		waitForPrinted("code=alice");
		Cursor row = TalsaRen.db.select_lemonaccount();
		row.moveToFirst();
		assertEquals("lemon", row.getString(0));
		// Column 0 holds the account type and column 3 holds the password as it was typed.
		assertEquals("pw1", row.getString(3));
	}

	@Test
	public void accountLoginWithTheServerDownEndsTheWait() throws Exception {
		openFirstScreen();
		click("lemonlogin");
		type("lemonloginaccount", "alice");
		type("lemonloginpassword", "pw1");
		// The server is stopped after the form is filled, so the submit request is the one that
		// fails.
		server.stop();
		click("lemonloginsubmit");
		waitFor(() -> !TalsaRen.mSpinner.isShowing());
		// The submit button is still visible after the failure, so the user can try again.
		assertTrue(((View) shown("lemonloginsubmit")).isShown());
		assertEquals(0, TalsaRen.db.select_lemonaccount().getCount());
		assertFalse(printed().contains("nativeLoginRet"));
	}

	@Test
	public void registerRefusesBadFormsThenRegisters() throws Exception {
		registerOnServer("taken", "pw");
		// A row written straight to the table, so the count of 2 later is this row plus the new
		// registration.
		TalsaRen.db.insert_lemonaccount_pwd("lemon", "bob", "bob", "pw", "1");
		game.showLoginView();
		waitFor(() -> shown("lemonregist") != null);
		click("lemonregist");
		// The checks come in this order: empty fields, then mismatched passwords, then a taken
		// name. Each input is corrected only after its check has fired.
		click("lemonregistsubmit");
		waitForToast("Account and password must not be empty");
		type("lemonregistaccount", "taken");
		type("lemonregistpassword", "p1");
		type("lemonregistrepassword", "p2");
		click("lemonregistsubmit");
		waitForToast("The passwords are not the same");
		type("lemonregistrepassword", "p1");
		click("lemonregistsubmit");
		waitForToast("Account taken is taken");

		type("lemonregistaccount", "carol");
		click("lemonregistsubmit");
		waitForPrinted("code=carol");
		assertEquals(2, TalsaRen.db.select_lemonaccount().getCount());
		assertEquals("regist", server.accounts.lastAdsTrack);
	}

	@Test
	public void guestBindsAnAccountWithMatchingPasswords() throws Exception {
		guestLogin();
		String guestId = TalsaRen.LOGIN_AUTH_USERID;
		game.showLoginView();
		waitFor(() -> shown("lemonregist") != null);
		// After a guest login the same button reads Bind account, so this screen binds instead of
		// registering.
		assertEquals("Bind account", ((Button) shown("lemonregist")).getText().toString());
		click("lemonregist");
		click("lemonregistsubmit");
		// The empty form is refused before any spinner appears.
		assertFalse(TalsaRen.mSpinner.isShowing());
		waitForToast("Account and password must not be empty");
		type("lemonregistaccount", "knight77");
		type("lemonregistpassword", "pw-one");
		type("lemonregistrepassword", "pw-two");
		click("lemonregistsubmit");
		waitForToast("The passwords are not the same");
		waitFor(() -> !TalsaRen.mSpinner.isShowing());
		assertFalse(server.accounts.byName.containsKey("knight77"));
		type("lemonregistpassword", "Sword#2024");
		type("lemonregistrepassword", "Sword#2024");
		click("lemonregistsubmit");
		// The bound account keeps the guest's user id and reports the new name as the code.
		waitForPrinted("nativeLoginRet uid=" + guestId + " code=knight77");
		assertEquals("Sword#2024", server.accounts.byName.get("knight77").password);
		// the account list holds the bound name in the guest's row
		Cursor row = TalsaRen.db.select_lemonaccount();
		assertEquals(1, row.getCount());
		row.moveToFirst();
		// Column 4 holds the guest's id and the count above is 1, so binding rewrote the guest's
		// row instead of adding a new one.
		assertEquals("lemon knight77 knight77 " + guestId,
				row.getString(0) + " " + row.getString(1) + " " + row.getString(2) + " " + row.getString(4));
	}

	@Test
	public void bindEndsTheWaitWhenItsFirstRequestFails() throws Exception {
		guestLogin();
		game.showLoginView();
		waitFor(() -> shown("lemonregist") != null);
		click("lemonregist");
		type("lemonregistaccount", "knight77");
		type("lemonregistpassword", "pw");
		type("lemonregistrepassword", "pw");
		TalsaRen.KEY = "not-the-game-key"; // the server refuses the sign: the reply has no user
		click("lemonregistsubmit");
		waitFor(() -> !TalsaRen.mSpinner.isShowing());
		// The second attempt fails at the network instead of at the signature check. The wait must
		// still end and the form must stay up.
		server.stop();
		click("lemonregistsubmit");
		waitFor(() -> !TalsaRen.mSpinner.isShowing());
		assertTrue(((View) shown("lemonregistsubmit")).isShown());
		assertFalse(server.accounts.byName.containsKey("knight77"));
	}

	@Test
	public void loginCentreOfALaterActivityShowsTheSpinnerOnIt() throws Exception {
		openFirstScreen();
		activity.finish();
		// A second activity is built so the test can check that the spinner is created on the
		// current activity, not on the first one.
		activity = Robolectric.buildActivity(game.class).setup().get();
		openFirstScreen();
		click("lemonfastlogin");
		// The spinner's context is a wrapper, so its base context is what gets compared.
		assertSame(activity, ((ContextWrapper) TalsaRen.mSpinner.getContext()).getBaseContext());
		waitForPrinted("nativeLoginRet");
	}

	@Test
	public void logoutAndSwitchAccount() throws Exception {
		guestLogin();
		game.gameLogout();
		assertEquals("", TalsaRen.LOGIN_AUTH_USERID);
		assertEquals("", TalsaRen.LOGIN_AUTH_TOKEN);
		// An id set by hand after logout is cleared again when the switch screen opens.
		TalsaRen.LOGIN_AUTH_USERID = "10001";
		game.switchLoginView();
		waitFor(() -> shown("lemonregist") != null);
		assertEquals("", TalsaRen.LOGIN_AUTH_USERID);
	}

	@Test
	public void newerVersionPromptsAnUpdate() throws Exception {
		// The finally block restores the server's version so no other activity shows the prompt.
		server.accounts.latestVersion = "2.0.0";
		try {
			Robolectric.buildActivity(game.class).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0.0"));
		} finally {
			server.accounts.latestVersion = null;
		}
	}

	@Test
	public void eventLogIsSentForTheUser() throws Exception {
		final List<String> results = new ArrayList<String>();
		guestLogin();
		TalsaRenAddEventLog.talsaRenAddEventLog(activity, 3, (code, msg) -> results.add(code + " " + msg));
		waitFor(() -> results.size() == 1);
		// For event 3, the callback receives code 0 and the reply text naming the event.
		assertEquals("0 event 3 logged", results.get(0));
	}

	@Test
	public void destroyAllBroadcastClosesTheLoginWindows() throws Exception {
		openFirstScreen();
		activity.sendBroadcast(new Intent(TalsaRen.LEMON_BROADCAST_DESTORYALL));
		// The broadcast sent by the activity must close the login popup.
		waitFor(() -> !TalsaRenLemonLoginCenter.popup.isShowing());
	}
}
