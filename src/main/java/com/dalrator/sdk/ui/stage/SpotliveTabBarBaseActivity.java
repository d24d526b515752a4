/*
 * Gives other code a static way to reach the main activity: onCreate stores the newest instance
 * before the base class builds the screen, and getMainApp() returns it.
 */
package com.dalrator.sdk.ui.stage;

import android.os.Bundle;

import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

/**
 * The base of the tab bar activity: the one main activity of the app.
 */
public class SpotliveTabBarBaseActivity extends UIViewAcitivity {

	private static SpotliveTabBarBaseActivity mainApp;

	public static SpotliveTabBarBaseActivity getMainApp() {
		return mainApp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because the base onCreate runs showRoot, so code reached from
		// showRoot already gets this activity from getMainApp().
		mainApp = this;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stops the audio stream that plays in the app; no screen of this build starts one.
	 */
	public void stopAudioStream() {
	}
}
