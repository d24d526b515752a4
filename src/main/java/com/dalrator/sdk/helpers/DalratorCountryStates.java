/*
 * Pairs a display name with an app key. Both are fixed at construction.
 */
package com.dalrator.sdk.helpers;

/**
 * One row of the country list: its name and the key of the app that serves it.
 */
public class DalratorCountryStates {

	private final String name;
	private final String appKey;

	public DalratorCountryStates(String name, String appKey) {
		this.name = name;
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	@Override
	public String toString() {
		// Returns only the name, so a list that displays items through toString() shows the name
		// and never the key.
		return name;
	}
}
