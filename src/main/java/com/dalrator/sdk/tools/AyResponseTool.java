/*
 * Lets callers check a server reply string for an error code without parsing it themselves.
 */
package com.dalrator.sdk.tools;

import org.json.JSONObject;

/**
 * Reads the error a server reply carries in "err" (0 or none: no error).
 */
public class AyResponseTool {

	public static boolean hasError(String json) {
		return getErrorCode(json) != 0;
	}

	/**
	 * The reply's error code; -1 when the reply is no JSON object.
	 */
	public static int getErrorCode(String json) {
		try {
			return new JSONObject(json).optInt("err", 0);
		} catch (Exception e) {
			// Any parse failure gives -1, which hasError reports as an error.
			return -1;
		}
	}
}
