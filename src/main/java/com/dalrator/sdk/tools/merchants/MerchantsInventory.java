/*
 * Parses a product's "inventory" JSON object into a total quantity, a default stock with its unit,
 * and the variants read by MerchantsAttributes. Every field holds a value after parsing: a null
 * object yields a zero quantity, an empty default and an empty list, so callers need no null
 * checks.
 */
package com.dalrator.sdk.tools.merchants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product's stock: how many can be bought and its variants.
 */
public class MerchantsInventory implements Serializable {

	private int quantity;
	/**
	 * Created at construction, so getDefaultInventory never returns null, even when the JSON has
	 * no defaultInventory.
	 */
	private DefaultInventory defaultInventory = new DefaultInventory();
	private List<MerchantsAttributes> attributesList = new ArrayList<MerchantsAttributes>();

	static MerchantsInventory getMerchantsInventory(JSONObject o) {
		MerchantsInventory inventory = new MerchantsInventory();
		if (o == null)
			return inventory;
		inventory.quantity = o.optInt("quantity");
		JSONObject defaultInventory = o.optJSONObject("defaultInventory");
		if (defaultInventory != null) {
			inventory.defaultInventory.quantity = defaultInventory.optInt("quantity");
			inventory.defaultInventory.quantityUnit = defaultInventory.optString("quantityUnit");
		}
		JSONArray array = o.optJSONArray("attributesList");
		for (int i = 0; array != null && i < array.length(); i++) {
			// A null result from the attributes parser is skipped, so the list never holds nulls.
			MerchantsAttributes attributes = MerchantsAttributes.getMerchantsAttributes(array.optJSONObject(i));
			if (attributes != null)
				inventory.attributesList.add(attributes);
		}
		return inventory;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Raw List type; its elements are MerchantsAttributes.
	 */
	public List getAttributesList() {
		return attributesList;
	}

	public DefaultInventory getDefaultInventory() {
		return defaultInventory;
	}

	/**
	 * The stock of the product without a variant, and its unit.
	 */
	public static class DefaultInventory implements Serializable {
		public int quantity;
		public String quantityUnit = "";
	}
}
