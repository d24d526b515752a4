/*
 * Looks up an Android resource id by reflection on the nested classes of the generated R class.
 */
package com.dalrator.sdk.engine;

/**
 * Turns a resource name such as "R.layout.main" into its id in com.dalrator.apps.main.R.
 */
public class A {

	public static int Y(String name) {
		String[] parts = name.split("\\.");
		try {
			// parts[1] picks the nested class and parts[2] the field; a name with fewer than three
			// parts, or one that is unknown, ends in IllegalArgumentException.
			return Class.forName("com.dalrator.apps.main.R$" + parts[1]).getField(parts[2]).getInt(null);
		} catch (Exception e) {
			throw new IllegalArgumentException("No resource " + name, e);
		}
	}
}
