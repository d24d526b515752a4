/*
 * Builds one product variant from its JSON object, with its attributes parsed by
 * MerchantsAttribute. A null object gives null, and a missing quantity gives 0.
 */
package com.dalrator.sdk.tools.merchants;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A product variant (value set): its id and its attributes.
 */
public class MerchantsAttributes implements Serializable {

	/**
	 * -1 stands for no id, both on a new object and when valueSetId is missing or not a number.
	 */
	private int valueSetId = -1;
	private String attrSetId;
	private int quantity;
	private List<MerchantsAttribute> attributeList;

	static MerchantsAttributes getMerchantsAttributes(JSONObject o) {
		if (o == null)
			return null;
		MerchantsAttributes attributes = new MerchantsAttributes();
		attributes.valueSetId = o.optInt("valueSetId", -1);
		attributes.attrSetId = o.optString("attrSetId");
		attributes.quantity = o.optInt("quantity");
		attributes.attributeList = MerchantsAttribute.getMerchantsAttributeList(o.optJSONArray("attributeList"));
		return attributes;
	}

	public int getValueSetId() {
		return valueSetId;
	}

	public List getAttributeList() {
		return attributeList;
	}

	public String getAttrSetId() {
		return attrSetId;
	}

	public int getQuantity() {
		return quantity;
	}
}
