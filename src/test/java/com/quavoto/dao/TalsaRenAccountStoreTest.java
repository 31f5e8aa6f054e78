/*
 * Works on TalsaRen.db directly. It checks that the isHave queries answer true only while no
 * matching row exists, which row of the account list each update rewrites, and deletes by user id.
 * It also covers the last-used table, which ends up with a single row.
 */
package com.quavoto.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.talsaren.android.TalsaRen;

import java.util.HashMap;

import org.cocos2dx.qdhssg.GameTestBase;
import org.junit.Test;

/** The store's rules that every login path relies on (TalsaRen.init opens it). */
public class TalsaRenAccountStoreTest extends GameTestBase {

	static String column(Cursor c, String name) {
		return c.getString(c.getColumnIndex(name));
	}

	@Test
	public void isHaveColumnsAreTrueWhenNoSuchRowExists() {
		TalsaRenAccountStore db = TalsaRen.db;
		assertTrue(db.isHaveLemonColumn("7"));
		assertTrue(db.isHaveLemonColumnName("eve"));
		assertTrue(db.isHaveLemonColumnTypeGuest("guest"));
		db.insert_lemonaccount_pwd("guest", "Guest7", "guest", "t", "7");
		// A single space as user id, as for a copied account that has no id yet; the name check
		// still finds the row.
		db.insert_lemonaccount_pwd("lemon", "eve", "eve", "p", " ");
		assertFalse(db.isHaveLemonColumn("7"));
		assertFalse(db.isHaveLemonColumnName("eve"));
		assertFalse(db.isHaveLemonColumnTypeGuest("guest"));
	}

	@Test
	public void updatesReplaceTheRightRows() {
		TalsaRenAccountStore db = TalsaRen.db;
		db.insert_lemonaccount_pwd("lemon", "eve", "eve", "p", " ");
		db.insert_lemonaccount_pwd("guest", "Guest7", "guest", "t", "7");
		// no row of user 8: the old row of that name gets it
		db.updateLemonData("lemon", "eve", "eve", "p2", "8");
		// Rewrites the guest row: its type and nick change while its account stays guest.
		db.updateLemonDataGuest("lemon", "frank", "guest", "t2", "7");
		Cursor c = db.select_lemonaccount();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("8", column(c, "user_id"));
		assertEquals("p2", column(c, "pwd"));
		c.moveToNext();
		assertEquals("lemon frank guest", column(c, "type") + " " + column(c, "nick") + " " + column(c, "account"));
		// the row of user 7 takes the new name (a bound guest)
		db.updateLemonData("lemon", "knight77", "knight77", "t3", "7");
		c = db.select_lemonaccount();
		// The rewritten row is still last and the count is still 2, so updates change rows in
		// place instead of adding new ones.
		c.moveToLast();
		assertEquals("knight77 7", column(c, "account") + " " + column(c, "user_id"));
		assertEquals(2, c.getCount());
		db.delete_lemonaccount("8");
		assertEquals(1, db.select_lemonaccount().getCount());

		db.insert_lemonaccount_pwdTwice("lemon", "eve", "eve", "p", "8");
		// Writing a last-used row replaces the earlier one, leaving one row in the table.
		db.updateLemonDataTwice("guest", "Guest7", "guest", "t", "7");
		assertEquals(1, db.select_lemonaccountTwice().getCount());
		HashMap<String, String> last = db.select_lemonaccountTwiceNick();
		assertEquals("guest Guest7 guest t", last.get("type") + " " + last.get("nick") + " " + last.get("name") + " " + last.get("pwd"));
		db.delete_lemonaccountTwice("7");
		// Deleting the last-used row by user id leaves select_lemonaccountTwiceNick with an empty
		// map.
		assertTrue(db.select_lemonaccountTwiceNick().isEmpty());
	}
}
