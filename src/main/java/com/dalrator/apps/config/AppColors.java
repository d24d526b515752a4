package com.dalrator.apps.config;

import com.dalrator.apps.main.a;

/**
 * The app's colours by role, the same palette as a.
 */
public class AppColors {

	public static int textColor = a.I;
	public static int priceColor = a.v;
	public static int white = a.x;
	public static int red = a.v;
	public static int orange = 0xFFF28C28;
	public static int buttonTextColor = a.x;
	public static int inputTextColor = a.I;
	public static int hintTextColor = a.z;
	public static int linkTextColor = 0xFF2D7DD2;
	public static int backgroundColor = a.x;
	public static int pressedColor = a.I;
}
