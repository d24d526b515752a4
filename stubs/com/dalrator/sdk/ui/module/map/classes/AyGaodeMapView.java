// Stand-in for the AMap map view: AMap's 3dmap draws and keeps its markers in a native library that
// does not load under Robolectric, so this map draws nothing. It shows each marker as a plain row
// in the screen's map container; a tap on a row shows the marker's info (the
// product's name and price) as the info window would.
package com.dalrator.sdk.ui.module.map.classes;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

public class AyGaodeMapView implements SupportMapFragmentInterface, MapFunctionsInterface {

	private final int containerId;
	private final FragmentActivity activity;
	private final View owner;
	private LinearLayout markerLayout;
	private boolean showInfoWindow;

	public AyGaodeMapView(int containerId, FragmentActivity activity, View owner) {
		this.containerId = containerId;
		this.activity = activity;
		this.owner = owner;
	}

	@Override
	public MapFunctionsInterface getAyMap() {
		return this;
	}

	@Override
	public void initAyMap() {
		ViewGroup container = (ViewGroup) owner.findViewById(containerId);
		ScrollView scroll = new ScrollView(activity);
		markerLayout = new LinearLayout(activity);
		markerLayout.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(markerLayout);
		container.addView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setAyInfoWindowAdapter() {
		showInfoWindow = true;
	}

	@Override
	public void setOnAyInfoWindowClickListener() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void clearMarkers() {
		markerLayout.removeAllViews();
	}

	@Override
	public void addProductMarker(List ayMapPointList) {
		for (Object o : ayMapPointList) {
			final AyMapPoint point = (AyMapPoint) o;
			TextView marker = new TextView(activity);
			marker.setPadding(24, 16, 24, 16);
			marker.setText(point.getProduct().getName());
			marker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (showInfoWindow) {
						MerchantsProduct p = point.getProduct();
						AyDialog.showSimpleMsgOnlyOk(activity, p.getName() + "\n" + ShoppingPeople.RMB + p.getSellPrice());
					}
				}
			});
			markerLayout.addView(marker);
		}
	}
}
