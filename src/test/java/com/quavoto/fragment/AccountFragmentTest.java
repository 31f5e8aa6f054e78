/*
 * Tests the register / bind form reached from the returning-user screen. openFormOfFirstAccount
 * selects the first stored account and taps the register button, submit fills the three fields and
 * sends the form, and then the server's accounts and the store are checked. With a lemon account
 * the form registers a new name and logs it in. With a guest it binds the guest's user id to the
 * new name and password.
 */
package com.quavoto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.quavotoRsa.TalsaRenAutoRegistRsa;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.qdhssg.GameTestBase;
import org.cocos2dx.qdhssg.game;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountFragmentTest extends GameTestBase {

	View find(View root, String id) {
		return root.findViewById(TalsaRenRhelper.getIdResIDByName(activity, id));
	}

	/** Opens the returning-user screen, selects the first account in its drop-down and taps register / bind. */
	Dialog openFormOfFirstAccount() throws Exception {
		game.showLoginView();
		waitFor(() -> TalsaRenLemonLoginCenterTwice.dialog != null && TalsaRenLemonLoginCenterTwice.dialog.isShowing());
		View screen = TalsaRenLemonLoginCenterTwice.dialog.getWindow().getDecorView();
		find(screen, "lemonbtnpull").performClick();
		waitFor(() -> TalsaRenLemonLoginCenterTwice.selectPopupWindow.isShowing());
		ListView list = (ListView) find(TalsaRenLemonLoginCenterTwice.selectPopupWindow.getContentView(), "list");
		// Builds row 0 through the adapter and taps its text. This has an effect only because the
		// adapter sets the click handler in getView.
		find(list.getAdapter().getView(0, null, list), "item_text").performClick();
		waitFor(() -> !TalsaRenLemonLoginCenterTwice.selectPopupWindow.isShowing());
		find(screen, "lemonregist").performClick();
		// The form opens as a new dialog, caught by waiting until the latest dialog is no longer
		// the screen's.
		waitFor(() -> ShadowDialog.getLatestDialog() != TalsaRenLemonLoginCenterTwice.dialog);
		return ShadowDialog.getLatestDialog();
	}

	void submit(Dialog form, String name, String pwd, String repwd) {
		View root = form.getWindow().getDecorView();
		((EditText) find(root, "lemonregistaccount")).setText(name);
		((EditText) find(root, "lemonregistpassword")).setText(pwd);
		((EditText) find(root, "lemonregistrepassword")).setText(repwd);
		find(root, "lemonregistsubmit").performClick();
	}

	/**
	 * The account list must hold exactly one row whose columns 0, 2 and 4 are type, account and
	 * user id, for example "lemon|name|42". The last-used row must carry the same name.
	 */
	void assertStoredAsLemon(String name, String userId) {
		Cursor c = TalsaRen.db.select_lemonaccount();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("lemon|" + name + "|" + userId, c.getString(0) + "|" + c.getString(2) + "|" + c.getString(4));
		assertEquals(name, TalsaRen.db.select_lemonaccountTwiceNick().get("name"));
	}

	@Test
	public void registerFormFromTheDropDownRegistersAndLogsIn() throws Exception {
		// The same lemon account goes into both tables, so the screen opens with it as last used.
		TalsaRen.db.insert_lemonaccount_pwd("lemon", "rsa-known", "rsa-known", "pw", "1");
		TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", "rsa-known", "rsa-known", "pw", "1");
		final Dialog form = openFormOfFirstAccount();
		// An empty password first gives the account-is-null message, then mismatched passwords
		// give the not-same message; the same form is reused for each submit.
		submit(form, "rsa-frag", "", "");
		waitFor(() -> TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(activity)
				.equals(ShadowToast.getTextOfLatestToast()));
		submit(form, "rsa-frag", "pw-1", "pw-2");
		waitFor(() -> TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(activity)
				.equals(ShadowToast.getTextOfLatestToast()));
		submit(form, "rsa-frag", "pw-1", "pw-1");
		waitForPrinted("nativeLoginRet uid=");
		// The new user id is read from the server's accounts so that it can be compared with the
		// printed login line.
		String id = server.accounts.byName.get("rsa-frag").userId;
		assertEquals("pw-1", server.accounts.byName.get("rsa-frag").password);
		waitFor(() -> !form.isShowing() && !TalsaRenLemonLoginCenterTwice.dialog.isShowing());
		assertTrue(printed(), printed().contains("nativeLoginRet uid=" + id));
		// Registration adds a second row to the account list and makes the new name the last used.
		assertEquals(2, TalsaRen.db.select_lemonaccount().getCount());
		assertEquals("rsa-frag", TalsaRen.db.select_lemonaccountTwiceNick().get("name"));
	}

	@Test
	public void bindFormFromTheDropDownBindsTheGuest() throws Exception {
		final AtomicReference<String> data = new AtomicReference<String>();
		// Gets a guest id and sign from the server through automatic registration; the callback's
		// data string is kept for parsing.
		TalsaRenAutoRegistRsa.autoRegist(activity, "rsa-frag-device", (c, m, d) -> data.set(d));
		waitFor(() -> data.get() != null);
		String guest = new JSONObject(data.get()).getString("user_id");
		String token = new JSONObject(data.get()).getString("sign");
		TalsaRen.db.insert_lemonaccount_pwd("guest", "Guest" + guest, "guest", token, guest);
		TalsaRen.db.insert_lemonaccount_pwdTwice("guest", "Guest" + guest, "guest", token, guest);
		TalsaRen.LOGIN_AUTH_TOKEN = "";
		final Dialog form = openFormOfFirstAccount();
		submit(form, "rsa-frag-bound", "pw-b", "pw-b");
		waitForPrinted("nativeLoginRet uid=" + guest);
		assertEquals("pw-b", server.accounts.byName.get("rsa-frag-bound").password);
		waitFor(() -> !form.isShowing() && !TalsaRenLemonLoginCenterTwice.dialog.isShowing());
		// The bound account keeps the guest's user id, and the single row is now a lemon account
		// with the new name.
		assertStoredAsLemon("rsa-frag-bound", guest);
	}
}
