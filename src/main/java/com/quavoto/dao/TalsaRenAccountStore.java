package com.quavoto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The SDK's account store (TalsaRen.db). "account" is the old table (type, account, pwd);
 * "lemonaccount" lists every stored account and "lemonaccounttwice" holds the last-used one,
 * both as (type, nick, account, pwd, user_id).
 */
public class TalsaRenAccountStore extends SQLiteOpenHelper {
	/**
	 * Neither table has a key or a unique column. Callers check with the isHave... methods before
	 * inserting so that no duplicates are added.
	 */
	static final String LIST = "lemonaccount";
	static final String LAST = "lemonaccounttwice";

	public TalsaRenAccountStore(Context context) {
		// Version 1. onCreate runs only when the database file does not exist yet.
		super(context, "talsaren.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE account (type TEXT, account TEXT, pwd TEXT)");
		db.execSQL("CREATE TABLE " + LIST + " (type TEXT, nick TEXT, account TEXT, pwd TEXT, user_id TEXT)");
		db.execSQL("CREATE TABLE " + LAST + " (type TEXT, nick TEXT, account TEXT, pwd TEXT, user_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static ContentValues row(String type, String nick, String account, String pwd, String userId) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("nick", nick);
		values.put("account", account);
		values.put("pwd", pwd);
		values.put("user_id", userId);
		return values;
	}

	/**
	 * True when no list row has this value in that column. The cursor is closed even if counting
	 * throws.
	 */
	private boolean none(String column, String value) {
		Cursor c = getReadableDatabase().query(LIST, null, column + "=?", new String[] { value }, null, null, null);
		try {
			return c.getCount() == 0;
		} finally {
			c.close();
		}
	}

	// the old table
	public Cursor select_account_Cursor() {
		return getReadableDatabase().query("account", null, null, null, null, null, null);
	}

	public void insert_account_pwd(String type, String account, String pwd) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("account", account);
		values.put("pwd", pwd);
		getWritableDatabase().insert("account", null, values);
	}

	// the account list
	public Cursor select_lemonaccount() {
		return getReadableDatabase().query(LIST, null, null, null, null, null, null);
	}

	/**
	 * Same as select_lemonaccount; the caller must close the returned cursor.
	 */
	public Cursor select_lemonaccount_Cursor() {
		return select_lemonaccount();
	}

	public void insert_lemonaccount_pwd(String type, String nick, String account, String pwd, String userId) {
		getWritableDatabase().insert(LIST, null, row(type, nick, account, pwd, userId));
	}

	/** Updates the row of that user id; with none, the row of that account name (an old row without its user id). */
	public void updateLemonData(String type, String nick, String account, String pwd, String userId) {
		SQLiteDatabase db = getWritableDatabase();
		if (db.update(LIST, row(type, nick, account, pwd, userId), "user_id=?", new String[] { userId }) == 0)
			db.update(LIST, row(type, nick, account, pwd, userId), "account=?", new String[] { account });
	}

	/** Updates the guest row. */
	public void updateLemonDataGuest(String type, String nick, String account, String pwd, String userId) {
		// Every guest row is rewritten, not just one.
		getWritableDatabase().update(LIST, row(type, nick, account, pwd, userId), "type=?", new String[] { "guest" });
	}

	/** True when no stored account has this user id. */
	public boolean isHaveLemonColumn(String userId) {
		return none("user_id", userId);
	}

	/** True when no stored account has this name. */
	public boolean isHaveLemonColumnName(String account) {
		return none("account", account);
	}

	/** True when no stored account is of this type. */
	public boolean isHaveLemonColumnTypeGuest(String type) {
		return none("type", type);
	}

	public void delete_lemonaccount(String userId) {
		// Removes every list row with this user id.
		getWritableDatabase().delete(LIST, "user_id=?", new String[] { userId });
	}

	// the last-used account
	public Cursor select_lemonaccountTwice() {
		// The caller must close the returned cursor.
		return getReadableDatabase().query(LAST, null, null, null, null, null, null);
	}

	public Cursor select_lemonaccountTwice_Cursor() {
		return select_lemonaccountTwice();
	}

	public void insert_lemonaccount_pwdTwice(String type, String nick, String account, String pwd, String userId) {
		getWritableDatabase().insert(LAST, null, row(type, nick, account, pwd, userId));
	}

	/** Replaces the one last-used row. */
	public void updateLemonDataTwice(String type, String nick, String account, String pwd, String userId) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting all rows first leaves exactly one row, even if the table held several before.
		db.delete(LAST, null, null);
		db.insert(LAST, null, row(type, nick, account, pwd, userId));
	}

	/** The last-used account as type, nick, name and pwd; empty when there is none. */
	public HashMap<String, String> select_lemonaccountTwiceNick() {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = select_lemonaccountTwice();
		try {
			// Only the first row is read. The "name" key holds the account column.
			if (c.moveToFirst()) {
				map.put("type", c.getString(c.getColumnIndex("type")));
				map.put("nick", c.getString(c.getColumnIndex("nick")));
				map.put("name", c.getString(c.getColumnIndex("account")));
				map.put("pwd", c.getString(c.getColumnIndex("pwd")));
			}
		} finally {
			c.close();
		}
		return map;
	}

	public void delete_lemonaccountTwice(String userId) {
		getWritableDatabase().delete(LAST, "user_id=?", new String[] { userId });
	}
}
