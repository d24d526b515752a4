/*
 * Runs the lazy-boss picker in choose-city mode with its own title. On finish, it turns the chosen
 * "region|city" text into a JSON object and returns it as the result.
 */
package com.dalrator.sdk.ui.stage.wlsj;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The area picker: regions on the left, their cities on the right (MM_Kind.LZRegionData); a tap on
 * a city gives back {"province","city"} under city_key (a region without cities comes back with an
 * empty city).
 */
public class Wlsj_ChooseCityActivity extends LazyBossChooseKindActivity {

	public static final String city_key = "Wlsj_chooseCity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base builds the city picker.
		getIntent().putExtra(LazyBoss_choose_action, LazyBoss_action_chooseCity);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(A.Y("R.id.title_aylist"))).setText("归属区域");
	}

	@Override
	public void finish() {
		String chosen = getIntent().getStringExtra(LazyBoss_chooseCity);
		if (chosen != null) {
			// The limit of 2 keeps any further '|' inside the city: "Hubei|Wuhan" gives Hubei and
			// Wuhan, "Hubei" gives Hubei and "", and "a|b|c" gives a and "b|c".
			String[] names = chosen.split("\\|", 2);
			JSONObject area = new JSONObject();
			try {
				area.put("province", names[0]);
				area.put("city", names.length > 1 ? names[1] : "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setResult(RESULT_OK, new Intent().putExtra(city_key, area.toString()));
		}
		// Closing without a chosen city sets no result here.
		super.finish();
	}
}
