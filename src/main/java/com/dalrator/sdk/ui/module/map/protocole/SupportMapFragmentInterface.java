/*
 * Lets a screen reach its map's MapFunctionsInterface through getAyMap.
 */
package com.dalrator.sdk.ui.module.map.protocole;

/**
 * A map view placed in a screen; it hands out the map it holds.
 */
public interface SupportMapFragmentInterface {

	public MapFunctionsInterface getAyMap();
}
