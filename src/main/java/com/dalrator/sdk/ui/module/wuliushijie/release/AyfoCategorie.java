/*
 * One category parsed from JSON, with a missing id read as 0 and a missing name read as "".
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import org.json.JSONObject;

/**
 * A category of the tenant's app settings, which a released product goes in when the user has
 * none of their own.
 */
public class AyfoCategorie {

	public long id;
	public String name;

	static AyfoCategorie getAyfoCategorie(JSONObject o) {
		AyfoCategorie categorie = new AyfoCategorie();
		categorie.id = o.optLong("id");
		categorie.name = o.optString("name");
		return categorie;
	}
}
