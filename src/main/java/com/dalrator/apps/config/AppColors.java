package com.dalrator.apps.config;

/**
 * The app's colours by role.
 */
public class AppColors {

	public static int white = 0xFFFFFFFF;
	public static int red = 0xFFD83A34;
	public static int orange = 0xFFF28C28;
	public static int textColor = 0xFF333333;
	public static int buttonTextColor = 0xFFFFFFFF;
	public static int inputTextColor = 0xFF222222;
	public static int hintTextColor = 0xFF999999;
	public static int linkTextColor = 0xFF2D7DD2;
}
