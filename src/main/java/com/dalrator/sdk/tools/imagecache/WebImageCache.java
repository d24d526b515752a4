/*
 * Decodes a stored picture file. A null path skips decodeFile, which itself returns null for files
 * it cannot decode.
 */
package com.dalrator.sdk.tools.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Pictures kept on the device.
 */
public class WebImageCache {

	/**
	 * The picture of a file; null when there is none.
	 */
	public static Bitmap readBitMap(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}
}
