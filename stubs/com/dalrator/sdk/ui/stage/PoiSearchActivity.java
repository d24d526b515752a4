// Stand-in for the place search (AMap's POI search, which is not served): no places are looked up.
// The place is typed with its province, city and district, and its point is edited as latitude
// and longitude, starting from the device's position; "确定" gives back the place as the search
// gave its chosen place: {addressKey, cityAddressKey, lonKey, latKey, provinceKey, cityKey,
// districtKey}.
package com.dalrator.sdk.ui.stage;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchActivity extends DalratorActivity {

	/**
	 * The extra of the result that holds the chosen place.
	 */
	public static final String poi_key = "poi_search_result";

	EditText place, province, city, district, latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setPadding(24, 24, 24, 24);
		place = field(main, "地点", InputType.TYPE_CLASS_TEXT);
		province = field(main, "省", InputType.TYPE_CLASS_TEXT);
		city = field(main, "市", InputType.TYPE_CLASS_TEXT);
		district = field(main, "区", InputType.TYPE_CLASS_TEXT);
		latitude = field(main, "纬度", COORDINATE);
		longitude = field(main, "经度", COORDINATE);
		main.addView(CropImageActivity.confirmButton(this, new Runnable() {
			@Override
			public void run() {
				choose();
			}
		}));
		setContentView(main);
		new MapLocationManager(this).startAndRunOneTime(new MapLocationManager.PositioningListener() {
			@Override
			public void onPositionSuccess(AMapLocation amapLocation) {
				latitude.setText(String.valueOf(amapLocation.getLatitude()));
				longitude.setText(String.valueOf(amapLocation.getLongitude()));
			}

			@Override
			public void onPositionFailed() {
			}
		});
	}

	/** The input type of a latitude or longitude field. */
	public static final int COORDINATE = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;

	/** Adds a field of the hint and input type to the layout. */
	public static EditText field(LinearLayout main, String hint, int inputType) {
		EditText edit = new EditText(main.getContext());
		edit.setHint(hint);
		edit.setInputType(inputType);
		main.addView(edit);
		return edit;
	}

	final void choose() {
		String name = place.getText().toString().trim();
		JSONObject poi = new JSONObject();
		try {
			if (name.length() == 0)
				throw new JSONException("no place");
			poi.put("latKey", Double.parseDouble(latitude.getText().toString().trim()));
			poi.put("lonKey", Double.parseDouble(longitude.getText().toString().trim()));
			poi.put("addressKey", name);
			poi.put("provinceKey", province.getText().toString().trim());
			poi.put("cityKey", city.getText().toString().trim());
			poi.put("districtKey", district.getText().toString().trim());
			poi.put("cityAddressKey", poi.getString("provinceKey") + poi.getString("cityKey") + poi.getString("districtKey") + name);
		} catch (NumberFormatException | JSONException e) {
			Toast.makeText(this, "请输入地点和经纬度", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(poi_key, poi.toString()));
		finish();
	}
}
