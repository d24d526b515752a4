/*
 * Uses the choose-city picker twice, first for the start city and then for the end city. The first
 * pick is stored in start, and finish returns early to keep the screen open for the second pick.
 * After both picks, the route is returned as a JSON object.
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
 * The route picker: the area picker taken twice, first the start city, then the end city; gives
 * back {"start","end"} under route_key (a region without cities stands for itself).
 */
public class Wlsj_EnterCityActivity extends LazyBossChooseKindActivity {

	public static final String route_key = "Wlsj_enterCity";

	/**
	 * Null until the first city is picked; its being null is what tells finish which of the two
	 * picks it is handling.
	 */
	private String start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(LazyBoss_choose_action, LazyBoss_action_chooseCity);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(A.Y("R.id.title_aylist"))).setText("出发城市");
	}

	@Override
	public void finish() {
		String chosen = getIntent().getStringExtra(LazyBoss_chooseCity);
		if (chosen != null) {
			String[] names = chosen.split("\\|", 2);
			// The city if there is one, otherwise the region: "Hubei|Wuhan" gives Wuhan, while
			// "Beijing" and "Beijing|" both give Beijing.
			String city = names.length > 1 && names[1].length() > 0 ? names[1] : names[0];
			// Removed so the second finish reads a new pick, not the first one again.
			getIntent().removeExtra(LazyBoss_chooseCity);
			if (start == null) {
				start = city;
				((TextView) findViewById(A.Y("R.id.title_aylist"))).setText("到达城市");
				// Returning without super.finish keeps the screen open for the end city.
				return;
			}
			JSONObject route = new JSONObject();
			try {
				route.put("start", start);
				route.put("end", city);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// For example, {"start":"Wuhan","end":"Beijing"}. A finish with no new pick, such as
			// the back button, closes the screen without a result.
			setResult(RESULT_OK, new Intent().putExtra(route_key, route.toString()));
		}
		super.finish();
	}
}
