/*
 * Displays the static scannedUrl as text on its own screen, turning any web address in it into a
 * tappable link. The value is read only in setAndStart, so it must be set before the screen
 * starts.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

/**
 * Shows a scanned text or link that names no app this server knows.
 */
public class ScannedCodeModule extends SpotliveModule {

	public static String scannedUrl;

	public ScannedCodeModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		super.setAndStart(trans);
		setTitle(A.Y("R.string.scanned_code"));
		TextView text = new TextView(context);
		text.setText(scannedUrl);
		// Only web addresses become links; any other scanned text stays plain.
		text.setAutoLinkMask(android.text.util.Linkify.WEB_URLS);
		currentLayout.addView(text);
	}
}
