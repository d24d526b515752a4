/*
 * Four names for the same lookup: each passes the resource name straight to A.Y and returns its
 * id.
 */
package com.dalrator.sdk.engine;

public class ResourceLookup {

	public static int getResId(String name) {
		return A.Y(name);
	}

	public static int getResourceId(String name) {
		return A.Y(name);
	}

	public static int getId(String name) {
		return A.Y(name);
	}

	public static int resolve(String name) {
		return A.Y(name);
	}
}
