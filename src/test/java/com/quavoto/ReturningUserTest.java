/*
 * Robolectric tests of the returning-user screen (TalsaRenLemonLoginCenterTwice). Each test seeds
 * the account store, opens the screen through game.showLoginView, and drives its drop-down list,
 * delete confirmations and login button. Helpers register real accounts with the server, write
 * store rows, and read back the shown nick, colours, icon and button text. The screen class's
 * static fields (dialog, lemontextView, btnUserRegister, selectPopupWindow) are read directly, so
 * every check needs the screen to have been shown first. Logins are confirmed by the printed
 * nativeLoginRet line and by the stored user_id.
 */
package com.quavoto;

import static com.quavoto.TalsaRenLemonLoginCenterTwice.btnUserRegister;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.dialog;
import static com.quavoto.TalsaRenLemonLoginCenterTwice.lemontextView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Session;
import com.quavoto.notice.TalsaRenLemonNotice;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

import org.cocos2dx.qdhssg.GameTestBase;
import org.cocos2dx.qdhssg.game;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReturningUserTest extends GameTestBase {
	/**
	 * Drawable names of the icon the screen puts beside the nick for each account type;
	 * assertShown turns them into resource ids to compare with the icon's background.
	 */
	static final String LEMON = "com_talsaren_lemon_foreign_icon", FACEBOOK = "com_talsaren_facebook_icon",
			GOOGLE = "com_talsaren_google_icon", TWITTER = "com_talsaren_twitter_icon";

	/**
	 * Marks the drop-down as closed before each test because the flag is static, so a value left
	 * by an earlier test could otherwise remain.
	 */
	@Before
	public void closedList() {
		TalsaRenLemonLoginCenterTwice.popupShowing = false;
	}

	/** Registers a new name at the server stand-in; returns {name, user id}. */
	static String[] regist(String pwd) throws Exception {
		Bundle p = new Bundle();
		// nanoTime keeps each registered name distinct across tests that share the same server.
		p.putString("username", "u" + System.nanoTime());
		p.putString("password", pwd);
		// The reply text is parsed as JSON, and the new user id is read from its data object.
		JSONObject data = new JSONObject(TalsaRenUtil.openUrl(TalsaRen.API_REGIST_URL, "POST", p, "")).getJSONObject("data");
		return new String[] { p.getString("username"), data.getString("user_id") };
	}

	/**
	 * Adds a row to the account list. When last is set, it also writes the row as the last-used
	 * account, which decides what the screen shows first.
	 */
	static void store(boolean last, String type, String nick, String name, String pwd, String id) {
		TalsaRen.db.insert_lemonaccount_pwd(type, nick, name, pwd, id);
		if (last) TalsaRen.db.updateLemonDataTwice(type, nick, name, pwd, id);
	}

	/**
	 * The screen appears asynchronously, so the wait holds until the static dialog exists and is
	 * showing.
	 */
	void show() throws Exception {
		game.showLoginView();
		waitFor(() -> dialog != null && dialog.isShowing());
	}

	void click(String id) {
		dialog.findViewById(TalsaRenRhelper.getIdResIDByName(activity, id)).performClick();
	}

	/**
	 * The list rows are the stored accounts followed by an Other account row, so two stored
	 * accounts give three rows.
	 */
	ListView pull() throws Exception {
		click("lemonbtnpull");
		waitFor(() -> TalsaRenLemonLoginCenterTwice.selectPopupWindow.isShowing());
		return (ListView) TalsaRenLemonLoginCenterTwice.selectPopupWindow.getContentView();
	}

	TextView rowText(ListView list, int row) {
		return (TextView) list.getChildAt(row).findViewById(TalsaRenRhelper.getIdResIDByName(activity, "item_text"));
	}

	/** Taps the delete icon of the row and confirms. */
	void delete(int row) throws Exception {
		pull().getChildAt(row).findViewById(TalsaRenRhelper.getIdResIDByName(activity, "delImage")).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** The shown account: nick, text colour, icon colour, button text and colour. */
	static void assertShown(String nick, int color, String icon, String button) {
		assertEquals(nick, lemontextView.getText().toString());
		assertEquals(color, lemontextView.getCurrentTextColor());
		assertEquals(TalsaRenRhelper.getDrawableResIDByName(RuntimeEnvironment.getApplication(), icon),
				shadowOf(TalsaRenLemonLoginCenterTwice.EditTextImage.getBackground()).getCreatedFromResId());
		assertEquals(button, btnUserRegister.getText().toString());
		// The button is red exactly when it reads Bind account, which is the guest case. For every
		// other type it must not be red.
		assertEquals(button.equals("Bind account"), btnUserRegister.getCurrentTextColor() == Color.RED);
	}

	/** Row count and the column of the first row, of the account list or of the last-used table. */
	static String column(String column) {
		return column(TalsaRen.db.select_lemonaccount(), column);
	}

	static String column(Cursor c, String column) {
		c.moveToFirst();
		// Gives count and value joined by a colon; for example, one row with user id 42 gives
		// "1:42". The cursor is closed here, so callers need not close it.
		String value = c.getCount() + ":" + c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	/**
	 * With no last-used row, the first stored account is shown as a white lemon with Register.
	 * Each loop pass then sets a last-used row of one type, and the screen shows it with that
	 * type's icon. The guest case uses the lemon icon but red text and Bind account.
	 */
	@Test
	public void showsTheLastUsedElseTheFirstAccountByType() throws Exception {
		store(false, "lemon", "ann", "ann", "pw", "1");
		store(false, "facebook", "Bob", "fb-bob", "tok", "2");
		show();
		assertShown("ann", Color.WHITE, LEMON, "Register");
		Object[][] types = { { "guest", LEMON }, { "facebook", FACEBOOK }, { "googleplus", GOOGLE }, { "twitter", TWITTER } };
		for (Object[] t : types) {
			// Only the last-used table changes here; the account list keeps its two rows.
			TalsaRen.db.updateLemonDataTwice((String) t[0], "n-" + t[0], "x", "p", "3");
			show();
			boolean guest = t[0].equals("guest");
			assertShown("n-" + t[0], guest ? Color.RED : Color.WHITE, (String) t[1], guest ? "Bind account" : "Register");
		}
	}

	/**
	 * Two stored accounts give three list rows, the last being Other account. Picking row 1 shows
	 * the guest. Deleting it brings the first account back. Picking Other account then closes the
	 * screen and opens the account login popup.
	 */
	@Test
	public void selectShowsTheAccountAndOtherOpensTheAccountLogin() throws Exception {
		store(true, "lemon", "ann", "ann", "pw", "1");
		store(false, "guest", "Guest2", "guest", "tok", "2");
		show();
		ListView list = pull();
		assertEquals(3, list.getChildCount());
		assertEquals("Other account", rowText(list, 2).getText().toString());
		rowText(list, 1).performClick();
		waitFor(() -> !TalsaRenLemonLoginCenterTwice.selectPopupWindow.isShowing());
		assertShown("Guest2", Color.RED, LEMON, "Bind account");
		delete(1); // the selected account: the first one is shown in its place
		assertShown("ann", Color.WHITE, LEMON, "Register");
		rowText(pull(), 1).performClick();
		waitFor(() -> !dialog.isShowing());
		// popup_login is private and static in TalsaRenLemonLogin, so reflection reads it to see
		// that the login popup is up.
		java.lang.reflect.Field login = com.quavoto.authorization.TalsaRenLemonLogin.class.getDeclaredField("popup_login");
		login.setAccessible(true);
		assertTrue(((PopupWindow) login.get(null)).isShowing());
	}

	/**
	 * Deletes the top row three times. The last-used guest gives way to the next account, then
	 * that one to the next. After the last delete both tables are empty and the first screen
	 * (TalsaRenLemonLoginCenter) opens.
	 */
	@Test
	public void deleteShowsTheNextAccountDownToTheFirstScreen() throws Exception {
		store(true, "guest", "Guest1", "guest", "tok", "1");
		store(false, "lemon", "ann", "ann", "pw", "2");
		store(false, "facebook", "Bob", "fb-bob", "tok", "3");
		show();
		delete(0);
		assertShown("ann", Color.WHITE, LEMON, "Register");
		assertEquals(Color.BLACK, rowText(pull(), 0).getCurrentTextColor());
		// pull leaves the drop-down open, so it is closed before the next delete opens it again.
		TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
		delete(0);
		assertShown("Bob", Color.WHITE, FACEBOOK, "Register");
		// The last-used table is already empty even though an account is still shown; the screen
		// falls back to the first row of the account list.
		assertEquals(0, TalsaRen.db.select_lemonaccountTwice().getCount());
		delete(0);
		assertFalse(dialog.isShowing());
		assertTrue(TalsaRenLemonLoginCenter.popup.isShowing());
		assertEquals(0, TalsaRen.db.select_lemonaccount().getCount());
	}

	/**
	 * A registered user's stored password logs in. The game receives the user id, the token
	 * matches the one the server issued for that account, the notice view appears, and the store
	 * keeps one row with that id.
	 */
	@Test
	public void lemonLoginReachesTheGame() throws Exception {
		String[] ann = regist("pw");
		store(true, "lemon", ann[0], ann[0], "pw", ann[1]);
		show();
		// Cleared so that the later wait sees a notice view created by this login, not one left
		// from before.
		TalsaRenLemonNotice.rootViewNotice = null;
		click("lemonlogin");
		waitForPrinted("nativeLoginRet uid=" + ann[1]);
		waitFor(() -> TalsaRenLemonNotice.rootViewNotice != null && TalsaRenLemonNotice.rootViewNotice.isAttachedToWindow());
		assertEquals(ann[1], TalsaRen.LOGIN_AUTH_USERID);
		assertEquals(server.accounts.token(server.accounts.byId.get(ann[1])), TalsaRen.LOGIN_AUTH_TOKEN);
		waitFor(() -> !dialog.isShowing());
		assertEquals("1:" + ann[1], column("user_id"));
	}

	/**
	 * A guest stored with the placeholder id 0 gets the id handed out at login, and its token is
	 * written into pwd.
	 */
	@Test
	public void guestLoginGivesTheStoredGuestItsUserId() throws Exception {
		store(true, "guest", "Guest0", "guest", "old", "0");
		show();
		click("lemonlogin");
		// The id is not known in advance, so the wait only matches the prefix; the printed line is
		// then checked against the id the SDK set.
		waitForPrinted("nativeLoginRet uid=");
		assertTrue(printed().contains("nativeLoginRet uid=" + TalsaRen.LOGIN_AUTH_USERID));
		assertEquals("1:" + TalsaRen.LOGIN_AUTH_USERID, column("user_id"));
		assertEquals("1:" + TalsaRen.LOGIN_AUTH_TOKEN, column("pwd"));
		waitFor(() -> !dialog.isShowing());
	}

	/**
	 * A stored twitter row logs in by registering its provider id. The test waits for the printed
	 * timestamp=twitter line, then checks that the last-used row holds the new user id.
	 */
	@Test
	public void socialLoginFastRegistersTheStoredProviderId() throws Exception {
		// A fresh provider id on each run, so the server sees a user it has not met.
		store(true, "twitter", "Tw", "tw" + System.nanoTime(), "tok", "0");
		show();
		click("lemonlogin");
		waitForPrinted("timestamp=twitter");
		assertTrue(printed().contains("nativeLoginRet uid=" + TalsaRen.LOGIN_AUTH_USERID));
		assertEquals("1:" + TalsaRen.LOGIN_AUTH_USERID, column(TalsaRen.db.select_lemonaccountTwice(), "user_id"));
		waitFor(() -> !dialog.isShowing());
	}

	/**
	 * The row found by the new user id must carry the stored token unchanged as pwd, giving
	 * "1:qq-token".
	 */
	@Test
	public void qqLoginStoresTheStoredTokenForItsNewUserId() throws Exception {
		store(true, "qqweibo", "Qq", "qq" + System.nanoTime(), "qq-token", "0");
		show();
		click("lemonlogin");
		waitForPrinted("timestamp=qqweibo");
		assertEquals("1:qq-token", column(TalsaRen.db.getReadableDatabase().query("lemonaccount", null, "user_id=?",
				new String[] { TalsaRen.LOGIN_AUTH_USERID }, null, null, null), "pwd"));
		waitFor(() -> !dialog.isShowing());
	}

	/**
	 * After the first activity finishes, showing the login again must build the dialog on the new
	 * activity, seen through the dialog context's base context, with the same account shown.
	 */
	@Test
	public void aNewGameActivityGetsItsOwnDialog() throws Exception {
		store(true, "lemon", "ann", "ann", "pw", "1");
		show();
		activity.finish();
		game second = Robolectric.buildActivity(game.class).setup().get();
		game.showLoginView();
		waitFor(() -> ((ContextWrapper) dialog.getContext()).getBaseContext() == second && dialog.isShowing());
		assertShown("ann", Color.WHITE, LEMON, "Register");
	}

	/**
	 * A wrong stored password keeps the screen up, toasts the server's message, and sends no login
	 * to the game.
	 */
	@Test
	public void wrongStoredPasswordShowsTheServerMessage() throws Exception {
		String[] ann = regist("right");
		store(true, "lemon", ann[0], ann[0], "wrong", ann[1]);
		show();
		click("lemonlogin");
		waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertFalse(printed().contains("nativeLoginRet"));
	}

	/**
	 * A guest row in the old table (insert_account_pwd) is registered again when the screen shows.
	 * The screen then shows Guest plus the new id in red with Bind account, and the list holds one
	 * row with that id.
	 */
	@Test
	public void oldGuestRowIsRegisteredAgainAndShown() throws Exception {
		TalsaRen.db.insert_account_pwd("guest", "guest", "guest");
		show();
		String id = TalsaRen.LOGIN_AUTH_USERID;
		assertShown("Guest" + id, Color.RED, LEMON, "Bind account");
		assertEquals("1:" + id, column("user_id"));
	}

	/**
	 * The same old guest row with the server stopped cannot be registered, so the first screen
	 * opens and no account is copied.
	 */
	@Test
	public void oldGuestRowWithTheServerDownOpensTheFirstScreen() throws Exception {
		TalsaRen.db.insert_account_pwd("guest", "guest", "guest");
		server.stop();
		game.showLoginView();
		waitFor(() -> TalsaRenLemonLoginCenter.popup.isShowing());
		assertEquals(0, TalsaRen.db.select_lemonaccount().getCount());
	}

	/**
	 * An old login row is copied into the account list with a blank user id, "1: ". The login
	 * later fills in the real id.
	 */
	@Test
	public void oldLoginRowIsCopiedAndGetsItsUserIdAtLogin() throws Exception {
		String[] ann = regist("pw");
		TalsaRen.db.insert_account_pwd("login", ann[0], "pw");
		show();
		assertShown(ann[0], Color.WHITE, LEMON, "Register");
		assertEquals("1: ", column("user_id"));
		click("lemonlogin");
		waitForPrinted("nativeLoginRet uid=" + ann[1]);
		assertEquals("1:" + ann[1], column("user_id"));
	}

	/**
	 * An old Facebook row raises a reconnect alert, and its negative button opens the first
	 * screen. Showing the login again raises a new alert; with a signed-in session, its positive
	 * button logs in through Facebook.
	 */
	@Test
	public void oldFacebookRowAsksToReconnect() throws Exception {
		TalsaRen.db.insert_account_pwd("facebook", "fb-id", "tok");
		game.showLoginView();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please reconnect your Facebook account", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> TalsaRenLemonLoginCenter.popup.isShowing());
		assertFalse(alert.isShowing());
		game.showLoginView();
		// Waits for a different alert object, because the dismissed one stays the latest until a
		// new alert is built.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
		Session.setUser("fb-id", "Fb", "tok");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForPrinted("timestamp=facebook");
	}
}
