/*
 * Parses a JSON array of attribute objects, as used by product variants and by Merchants'
 * properties. Non-object elements are skipped, and a null array gives an empty list.
 * getSAPEAttrChooseArray splits a type "1050" value into its choices.
 */
package com.dalrator.sdk.tools.merchants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One attribute of a product variant; type "60" holds the variant's price in value.
 */
public class MerchantsAttribute implements Serializable {

	public String name;
	public String value;
	public String type;
	/**
	 * What the value is, e.g. "PRICE" or "SALESTYPE".
	 */
	public String valueName;
	public String attrCode;
	public String attrId;
	public String label;
	/** The unit the value is given in. */
	public String description;

	public static List<MerchantsAttribute> getMerchantsAttributeList(JSONArray array) {
		List<MerchantsAttribute> list = new ArrayList<MerchantsAttribute>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null)
				continue;
			MerchantsAttribute attribute = new MerchantsAttribute();
			attribute.name = o.optString("name");
			attribute.value = o.optString("value");
			attribute.type = o.optString("type");
			attribute.valueName = o.optString("valueName");
			attribute.attrCode = o.optString("attrCode");
			attribute.attrId = o.optString("attrId");
			// label falls back to name when missing; the other fields default to "".
			attribute.label = o.optString("label", attribute.name);
			attribute.description = o.optString("description");
			list.add(attribute);
		}
		return list;
	}

	/**
	 * The values to choose from of a type "1050" attribute: its value, split at ";".
	 */
	public String[] getSAPEAttrChooseArray() {
		// null for any other type or an empty value. E.g. "S;M;L" gives {"S", "M", "L"}, and
		// because split drops trailing empty strings, "S;M;" gives two.
		return "1050".equals(type) && value != null && !value.isEmpty() ? value.split(";") : null;
	}
}
