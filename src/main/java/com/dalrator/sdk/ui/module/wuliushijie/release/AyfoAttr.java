/*
 * One attribute parsed from JSON, with a missing id read as 0 and a missing code read as "".
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import org.json.JSONObject;

/**
 * One attribute of a product attribute set: its id, under which a released product's value of it
 * is sent, and its code ("PRICE", "SALESTYPE").
 */
public class AyfoAttr {

	public long id;
	public String code;

	static AyfoAttr getAyfoAttr(JSONObject o) {
		AyfoAttr attr = new AyfoAttr();
		attr.id = o.optLong("id");
		attr.code = o.optString("code");
		return attr;
	}
}
