package com.dalrator.apps.config;

import com.dalrator.apps.main.a;

/**
 * The app's colours by role, the same palette as a.
 */
public class AppColors {

	public static int textColor = a.I;
	public static int priceColor = a.v;
	public static int white = 0xFFFFFFFF;
	public static int red = 0xFFD83A34;
	public static int orange = 0xFFF28C28;
	public static int buttonTextColor = 0xFFFFFFFF;
	public static int inputTextColor = 0xFF222222;
	public static int hintTextColor = 0xFF999999;
	public static int linkTextColor = 0xFF2D7DD2;
	public static int backgroundColor = a.x;
}
