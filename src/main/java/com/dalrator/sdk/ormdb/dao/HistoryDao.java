/*
 * Keeps one history row per app key in an SQLite table that the constructor creates if it is
 * missing. writeHistory inserts a row, or replaces the row that has the same key.
 */
package com.dalrator.sdk.ormdb.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * The apps this device has switched to, newest last.
 */
public class HistoryDao {

	private final SQLiteDatabase db;

	public HistoryDao(SQLiteDatabase db) {
		this.db = db;
		// Because secretKey is the primary key, the same key can never have two rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS history (url TEXT, name TEXT, secretKey TEXT PRIMARY KEY, appId TEXT, modifyTime TEXT)");
	}

	public void writeHistory(String url, String name, String secretKey, String appId, String modifyTime) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("name", name);
		values.put("secretKey", secretKey);
		values.put("appId", appId);
		values.put("modifyTime", modifyTime);
		// CONFLICT_REPLACE drops the earlier row with this secretKey and inserts the new values,
		// so writing again with the same key overwrites url, name, appId and modifyTime.
		db.insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
