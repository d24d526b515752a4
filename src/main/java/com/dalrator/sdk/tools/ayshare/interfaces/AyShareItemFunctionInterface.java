/*
 * The contract each share target fulfils, as AyEmail and AySMS do: an icon, a title, and a call
 * that starts sending an item by its id.
 */
package com.dalrator.sdk.tools.ayshare.interfaces;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * A target of the share sheet: its icon and title, and the screen that sends the shared item.
 */
public interface AyShareItemFunctionInterface {

	Bitmap getBitmap();

	String getAyTitle();

	void showSendUi(Activity activity, long itemId, long parentId);
}
