package com.dalrator.apps.main;

/**
 * The app's colours.
 */
public class a {

	public static int x = 0xFFE8412C;
}
