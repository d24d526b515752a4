// Stand-in for the map point picker: a map can't be drawn here, so the point is shown and edited
// as latitude and longitude, starting from the form's point (fromBeforeUi) or else the device's
// position; "确定" gives back {"lat","lon"} as the map picker gave its chosen point.
package com.dalrator.sdk.ui.stage.miaomu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MMChooseLocationActivity extends DalratorActivity {

	/**
	 * The point the form had, or null.
	 */
	public static LatLng fromBeforeUi;

	/**
	 * The extra of the result that holds the chosen point.
	 */
	public static final String location_key = "MM_chooseLocation";

	EditText latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setPadding(24, 24, 24, 24);
		latitude = PoiSearchActivity.field(main, "纬度", PoiSearchActivity.COORDINATE);
		longitude = PoiSearchActivity.field(main, "经度", PoiSearchActivity.COORDINATE);
		main.addView(CropImageActivity.confirmButton(this, new Runnable() {
			@Override
			public void run() {
				choose();
			}
		}));
		setContentView(main);
		if (fromBeforeUi != null) {
			show(fromBeforeUi.latitude, fromBeforeUi.longitude);
		} else {
			new MapLocationManager(this).startAndRunOneTime(new MapLocationManager.PositioningListener() {
				@Override
				public void onPositionSuccess(AMapLocation amapLocation) {
					show(amapLocation.getLatitude(), amapLocation.getLongitude());
				}

				@Override
				public void onPositionFailed() {
				}
			});
		}
	}

	final void show(double lat, double lon) {
		latitude.setText(String.valueOf(lat));
		longitude.setText(String.valueOf(lon));
	}

	final void choose() {
		JSONObject point = new JSONObject();
		try {
			point.put("lat", Double.parseDouble(latitude.getText().toString().trim()));
			point.put("lon", Double.parseDouble(longitude.getText().toString().trim()));
		} catch (NumberFormatException | JSONException e) {
			Toast.makeText(this, "请输入经纬度", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(location_key, point.toString()));
		finish();
	}
}
