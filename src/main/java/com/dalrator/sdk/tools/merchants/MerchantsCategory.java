/*
 * Parses a booth's categories, each with its products from MerchantsProduct, from a JSON array or
 * from array text. Non-object elements are skipped. A null array gives an empty list, and so does
 * text that is no array.
 */
package com.dalrator.sdk.tools.merchants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A booth's product category.
 */
public class MerchantsCategory {

	private String id;
	private String name;
	private List<MerchantsProduct> allProducts;

	public static MerchantsCategory getMerchantsCategory(JSONObject o) {
		MerchantsCategory category = new MerchantsCategory();
		category.id = o.optString("id");
		category.name = o.optString("name");
		category.allProducts = MerchantsProduct.getMerchantsProducts(o.optJSONArray("allProducts"));
		return category;
	}

	static List<MerchantsCategory> getMerchantsCategories(JSONArray array) {
		List<MerchantsCategory> list = new ArrayList<MerchantsCategory>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null)
				list.add(getMerchantsCategory(array.optJSONObject(i)));
		}
		return list;
	}

	/**
	 * An empty list when the text is no JSON array.
	 */
	public static List getMerchantsCategoriesFromStr(String json) {
		return getMerchantsCategoriesFromJsonArray(json);
	}

	public static List getMerchantsCategoriesFromJsonArray(String json) {
		try {
			// Any exception here gives a new empty list, with no partial result.
			return getMerchantsCategories(new JSONArray(json));
		} catch (Exception e) {
			return new ArrayList();
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List getAllProducts() {
		return allProducts;
	}

	/**
	 * Returns the same list as getAllProducts, typed; Merchants calls this one.
	 */
	public List<MerchantsProduct> getProducts() {
		return allProducts;
	}
}
