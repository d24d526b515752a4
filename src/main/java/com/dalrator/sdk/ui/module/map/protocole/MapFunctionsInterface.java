/*
 * Declares the calls a screen makes on its map: set it up, wire the info-window adapter and click
 * listener, pass on its own pause and resume, and clear or add product markers.
 */
package com.dalrator.sdk.ui.module.map.protocole;

import java.util.List;

/**
 * What a screen does with its map: set it up, follow the screen's pause and resume, and show
 * markers (AyMapPoint) with their info windows.
 */
public interface MapFunctionsInterface {

	public void initAyMap();

	public void setAyInfoWindowAdapter();

	public void setOnAyInfoWindowClickListener();

	public void onPause();

	public void onResume();

	public void clearMarkers();

	public void addProductMarker(List ayMapPointList);
}
