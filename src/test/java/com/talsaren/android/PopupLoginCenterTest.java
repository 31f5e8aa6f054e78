/*
 * Tests the popup login centre. open shows the centre with a listener that records type, code and
 * data, and returns the latest popup window. result waits until exactly n results have arrived and
 * the spinner has closed, then returns result n; oldRow reads the last row of the account table.
 * The single test covers guest login, then registration from the login sub-popup, then reopening
 * with a stored account, which logs in again without showing a screen.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talsaren.android.utils.TalsaRenRhelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.qdhssg.GameTestBase;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The older popup login centre: guest, account register, and logging in again by the stored type. */
public class PopupLoginCenterTest extends GameTestBase {
	final List<String> results = new ArrayList<String>();

	PopupWindow open() {
		TalsaRenPopupwindowLoginCenter.popupLoginCenter(activity, (type, code, message, data) -> {
			// Locked because the listener can add while result reads the list.
			synchronized (results) {
				results.add(type + " " + code + " " + data);
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	void click(PopupWindow popup, String id) {
		popup.getContentView().findViewById(TalsaRenRhelper.getIdResIDByName(activity, id)).performClick();
	}

	String result(int n) throws Exception {
		waitFor(() -> results.size() == n && !TalsaRen.mSpinner.isShowing());
		return results.get(n - 1);
	}

	String oldRow() {
		Cursor c = TalsaRen.db.select_account_Cursor();
		c.moveToLast();
		String row = c.getString(0) + " " + c.getString(1) + " " + c.getString(2);
		c.close();
		return row;
	}

	@Test
	public void guestAndAccountPathsAndLoginAgain() throws Exception {
		PopupWindow root = open();
		click(root, "lemonfastlogin");
		// The data is the JSON reply, so it starts with a brace.
		assertTrue(result(1), result(1).startsWith("guest 0 {"));
		assertEquals("guest guest guest", oldRow());
		waitFor(() -> !root.isShowing());

		// The table is emptied so the next open shows the screen instead of logging in again with
		// the stored guest.
		TalsaRen.db.getWritableDatabase().delete("account", null, null);
		PopupWindow root2 = open();
		click(root2, "lemonlogin");
		PopupWindow login = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(login.isShowing());
		((EditText) login.getContentView().findViewById(TalsaRenRhelper.getIdResIDByName(activity, "lemonloginaccount"))).setText("olduser");
		((EditText) login.getContentView().findViewById(TalsaRenRhelper.getIdResIDByName(activity, "lemonloginpassword"))).setText("pw1");
		// The register button inside the login popup registers the name and password that were
		// typed.
		click(login, "lemonregister");
		// The user id is kept so it can be compared with the automatic login below.
		String userId = TalsaRenUtil.parseJson(result(2).substring("regist 0 ".length())).getString("user_id");
		assertEquals("regist olduser pw1", oldRow());
		waitFor(() -> !login.isShowing() && !root2.isShowing());

		// with an account stored, the centre logs in again by its type, with no screen
		TalsaRen.LOGIN_AUTH_USERID = "";
		open();
		assertTrue(result(3), result(3).startsWith("login 0 {"));
		assertEquals(userId, TalsaRen.LOGIN_AUTH_USERID);
		// The automatic login shows no screen, so the old login popup stays closed.
		assertFalse(login.isShowing());
	}
}
