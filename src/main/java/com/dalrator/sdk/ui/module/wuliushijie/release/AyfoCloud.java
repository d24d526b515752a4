package com.dalrator.sdk.ui.module.wuliushijie.release;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tenant's product attribute sets, which the release forms fill in; taken from the app
 * settings' "attributeSet" list, none when they hold no list.
 */
public class AyfoCloud {

	public List<AyfoAttribute> attributeSet = new ArrayList<AyfoAttribute>();
	/** The service classes a SAPE booth releases from ("serviceClasses"), each "name-id" of its template product. */
	public List<String> serviceClasses = new ArrayList<String>();

	public static AyfoCloud getAyfoCloud(String appSettings) {
		AyfoCloud cloud = new AyfoCloud();
		try {
			JSONArray sets = new JSONObject(appSettings).optJSONArray("attributeSet");
			for (int i = 0; sets != null && i < sets.length(); i++)
				if (sets.optJSONObject(i) != null)
					cloud.attributeSet.add(AyfoAttribute.getAyfoAttribute(sets.optJSONObject(i)));
			JSONArray classes = new JSONObject(appSettings).optJSONArray("serviceClasses");
			for (int i = 0; classes != null && i < classes.length(); i++)
				cloud.serviceClasses.add(classes.getJSONObject(i).getString("name") + "-" + classes.getJSONObject(i).get("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cloud;
	}
}
