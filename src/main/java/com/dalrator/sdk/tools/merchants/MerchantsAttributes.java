package com.dalrator.sdk.tools.merchants;

import org.json.JSONObject;

import java.util.List;

/**
 * A product variant (value set): its id and its attributes.
 */
public class MerchantsAttributes {

	private int valueSetId = -1;
	private List<MerchantsAttribute> attributeList;

	static MerchantsAttributes getMerchantsAttributes(JSONObject o) {
		if (o == null)
			return null;
		MerchantsAttributes attributes = new MerchantsAttributes();
		attributes.valueSetId = o.optInt("valueSetId", -1);
		attributes.attributeList = MerchantsAttribute.getMerchantsAttributeList(o.optJSONArray("attributeList"));
		return attributes;
	}

	public int getValueSetId() {
		return valueSetId;
	}

	public List getAttributeList() {
		return attributeList;
	}
}
