/*
 * Stores level items in SQLite as their full JSON text. itemId, parentId and priority are copied
 * into columns so rows can be looked up and ordered. Each read parses the json column back into an
 * Item, so the stored JSON is the source of truth.
 */
package com.dalrator.sdk.ormdb.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The items table: each level item kept whole as JSON under its id and its parent's id.
 */
public class ItemDao {

	private final SQLiteDatabase db;

	public ItemDao(SQLiteDatabase db) {
		this.db = db;
		db.execSQL("CREATE TABLE IF NOT EXISTS items (itemId INTEGER PRIMARY KEY, parentId INTEGER, priority INTEGER, json TEXT)");
	}

	public void update(Item item) {
		ContentValues values = new ContentValues();
		values.put("itemId", item.getItemId());
		values.put("parentId", item.getParentId());
		values.put("priority", item.getPriority());
		values.put("json", item.toJson());
		// Replaces any row with the same itemId, so calling update again overwrites the item.
		db.insertWithOnConflict("items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Item load(Long itemId) {
		List<Item> items = query("itemId = ?", itemId);
		// Returns null when no row has this id.
		return items.isEmpty() ? null : items.get(0);
	}

	public List<Item> children(Long parentId) {
		return query("parentId = ?", parentId);
	}

	public void deleteChildren(Long parentId) {
		db.delete("items", "parentId = ?", new String[] { String.valueOf(parentId) });
	}

	public void deleteAll() {
		db.delete("items", null, null);
	}

	private List<Item> query(String where, Long id) {
		List<Item> items = new ArrayList<Item>();
		Cursor c = db.query("items", new String[] { "json" }, where, new String[] { String.valueOf(id) }, null, null,
				"priority DESC, itemId");
		try {
			// When a row's JSON fails to parse, the loop stops there and the items read so far are
			// returned.
			while (c.moveToNext())
				items.add(new Item(new JSONObject(c.getString(0))));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed whether the loop finishes or throws.
			c.close();
		}
		return items;
	}
}
