/*
 * An attribute set parsed from JSON. A missing pool leaves the list empty, and pool entries that
 * are not objects are skipped.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product attribute set of the tenant (e.g. 49 loose, 50 wholesale) with its attributes.
 */
public class AyfoAttribute {

	public long setid;
	public String name;
	/**
	 * Keeps the order of the JSON pool array.
	 */
	public List<AyfoAttr> pool = new ArrayList<AyfoAttr>();

	static AyfoAttribute getAyfoAttribute(JSONObject o) {
		AyfoAttribute set = new AyfoAttribute();
		set.setid = o.optLong("setid");
		set.name = o.optString("name");
		JSONArray pool = o.optJSONArray("pool");
		for (int i = 0; pool != null && i < pool.length(); i++)
			if (pool.optJSONObject(i) != null)
				set.pool.add(AyfoAttr.getAyfoAttr(pool.optJSONObject(i)));
		return set;
	}
}
