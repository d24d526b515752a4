/*
 * Models one key-value entry of the user's server-side collections and converts lists of entries
 * to and from JSON. Factory methods fix the key for each kind (booth favourites, car plate, car
 * type, SAPE attributes), and the is... methods test it. getEntity builds the write body with key,
 * value and operation. getShunfengcheCollections reads key and value only, so parsed entries have
 * a null operation.
 */
package com.dalrator.sdk.tools.collection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the user's collections on the server: a key, its value and what to do with it.
 */
public class ShunfengcheCollection {

	/**
	 * The is... checks compare keys with equals, so renaming a constant means entries already
	 * stored under the old key are no longer recognised.
	 */
	private static final String key_booth_favorite = "LazyBossBoothFavorite";
	private static final String key_product_favorite = "LazyBossProductFavorite";
	private static final String key_sape_attrs = "SAPEAttrs";

	private String key;
	private String value;
	private String operation;

	/**
	 * The booth favourites: the favourite booths' ids joined by commas.
	 */
	public static ShunfengcheCollection getLazyBossBoothFavoriteCollection(String boothIds, String operation) {
		ShunfengcheCollection collection = new ShunfengcheCollection();
		collection.key = key_booth_favorite;
		collection.value = boothIds;
		collection.operation = operation;
		return collection;
	}

	/**
	 * A driver's car plate (as UserInfo.exChange2 gives it).
	 */
	public static ShunfengcheCollection getDriverCarNumberCollection(String unique, String operation) {
		return collection("DriverCarNumber", unique, operation);
	}

	/**
	 * A driver's car type.
	 */
	public static ShunfengcheCollection getDriverCarTypeCollection(String carType, String operation) {
		return collection("DriverCarType", carType, operation);
	}

	/**
	 * Shared by the car and SAPE factories; the booth factory builds its entry the same way
	 * inline.
	 */
	private static ShunfengcheCollection collection(String key, String value, String operation) {
		ShunfengcheCollection collection = new ShunfengcheCollection();
		collection.key = key;
		collection.value = value;
		collection.operation = operation;
		return collection;
	}

	public boolean isLazyBossBoothFavoriteCollection() {
		return key_booth_favorite.equals(key);
	}

	/**
	 * The product favourites: the favourite products' ids joined by commas.
	 */
	public boolean isLazyBossProductFavoriteCollection() {
		return key_product_favorite.equals(key);
	}

	/**
	 * The SAPE measurements last given, a JSON object of name and value.
	 */
	public static ShunfengcheCollection getSAPECollection(String attrs, String operation) {
		return collection(key_sape_attrs, attrs, operation);
	}

	public boolean isSAPEAttrsCollection() {
		return key_sape_attrs.equals(key);
	}

	public String getValue() {
		return value;
	}

	/**
	 * The entries of the server's reply, an empty list when it is no JSON array.
	 */
	public static List getShunfengcheCollections(String json) {
		List list = new ArrayList();
		try {
			JSONArray array = new JSONArray(json);
			// A parse error ends the loop but keeps the entries read so far; e.g. a non-object
			// third element leaves two.
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ShunfengcheCollection collection = new ShunfengcheCollection();
				// optString gives "" for a missing key or value, never null.
				collection.key = o.optString("key");
				collection.value = o.optString("value");
				list.add(collection);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * The request body that writes the entries.
	 */
	public static String getEntity(List collections) {
		JSONArray array = new JSONArray();
		for (Object o : collections) {
			// Every element must be a ShunfengcheCollection; anything else throws
			// ClassCastException.
			ShunfengcheCollection collection = (ShunfengcheCollection) o;
			JSONObject entry = new JSONObject();
			try {
				// put with a null value removes the name, so a null field is left out of the entry
				// rather than sent as JSON null.
				entry.put("key", collection.key);
				entry.put("value", collection.value);
				entry.put("operation", collection.operation);
			} catch (Exception e) {
			}
			array.put(entry);
		}
		return array.toString();
	}
}
