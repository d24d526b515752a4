/*
 * Parses the tenant's app settings text into attribute sets, service classes and categories, in
 * that order. Each list starts empty and stays empty when its key holds no array.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tenant's product attribute sets, which the release forms fill in, and its categories; taken
 * from the app settings' "attributeSet" and "categories" lists, none when they hold no list.
 */
public class AyfoCloud {

	public List<AyfoAttribute> attributeSet = new ArrayList<AyfoAttribute>();
	/** The service classes a SAPE booth releases from ("serviceClasses"), each "name-id" of its template product. */
	public List<String> serviceClasses = new ArrayList<String>();
	public List<AyfoCategorie> categories = new ArrayList<AyfoCategorie>();

	/**
	 * Text that is not a JSON object throws a JSONException, which is caught, and the method
	 * returns an empty cloud.
	 */
	public static AyfoCloud getAyfoCloud(String appSettings) {
		AyfoCloud cloud = new AyfoCloud();
		try {
			JSONObject settings = new JSONObject(appSettings);
			JSONArray sets = settings.optJSONArray("attributeSet");
			for (int i = 0; sets != null && i < sets.length(); i++)
				if (sets.optJSONObject(i) != null)
					cloud.attributeSet.add(AyfoAttribute.getAyfoAttribute(sets.optJSONObject(i)));
			JSONArray classes = settings.optJSONArray("serviceClasses");
			// Each entry must be an object with a name and an id; {"name":"A","id":7} becomes
			// "A-7". An entry without these throws, which stops the parse here, so the attribute
			// sets parsed above are kept but the categories are never read.
			for (int i = 0; classes != null && i < classes.length(); i++)
				cloud.serviceClasses.add(classes.getJSONObject(i).getString("name") + "-" + classes.getJSONObject(i).get("id"));
			JSONArray categories = settings.optJSONArray("categories");
			for (int i = 0; categories != null && i < categories.length(); i++)
				if (categories.optJSONObject(i) != null)
					cloud.categories.add(AyfoCategorie.getAyfoCategorie(categories.optJSONObject(i)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cloud;
	}
}
