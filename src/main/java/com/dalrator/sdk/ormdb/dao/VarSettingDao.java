/*
 * Stores settings in SQLite as values keyed by the pair (name, domain). The constructor creates
 * the table if it is missing. Writes replace by that pair, reads return a VarSetting or null, and
 * deletes take the same pair.
 */
package com.dalrator.sdk.ormdb.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;

/**
 * The app's settings table, read and written through MousekeTools.getAppSettingHandler().
 */
public class VarSettingDao {

	private final SQLiteDatabase db;

	public VarSettingDao(SQLiteDatabase db) {
		this.db = db;
		// The composite key keeps the same name in different domains as separate rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS var_setting (name TEXT, domain TEXT, value TEXT, PRIMARY KEY (name, domain))");
	}

	public void writeSetting(String key, String value, String domain) {
		ContentValues values = new ContentValues();
		values.put("name", key);
		values.put("domain", domain);
		values.put("value", value);
		// Replaces any row with the same name and domain, so the latest write wins.
		db.insertWithOnConflict("var_setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public VarSetting readSingleSettingWithKey(String key, String domain) {
		Cursor c = db.query("var_setting", new String[] { "value" }, "name = ? AND domain = ?", new String[] { key, domain },
				null, null, null);
		try {
			// Returns null when the pair has no row. The cursor is closed in the finally block in
			// either case.
			return c.moveToFirst() ? new VarSetting(key, domain, c.getString(0)) : null;
		} finally {
			c.close();
		}
	}

	public void deleteSingleSetting(String key, String domain) {
		db.delete("var_setting", "name = ? AND domain = ?", new String[] { key, domain });
	}

	public void delete(VarSetting setting) {
		// Deletes by the setting's public key and domain. The value it holds is not checked.
		deleteSingleSetting(setting.key, setting.domain);
	}
}
