/*
 * Names colours by the role they play in the UI, mostly reusing Palette values; red reuses the
 * price colour and pressedColor reuses the main text colour.
 */
package com.dalrator.apps.config;

import com.dalrator.apps.main.Palette;

/**
 * The app's colours by role, the same colours as Palette.
 */
public class AppColors {

	/**
	 * Each field copies its Palette value once, when this class loads, so a later change to that
	 * Palette field does not reach this one.
	 */
	public static int textColor = Palette.mainText;
	public static int priceColor = Palette.price;
	public static int white = Palette.white;
	public static int red = Palette.price;
	public static int orange = 0xFFF28C28;
	public static int buttonTextColor = Palette.white;
	public static int inputTextColor = Palette.mainText;
	public static int hintTextColor = Palette.secondText;
	public static int linkTextColor = 0xFF2D7DD2;
	public static int backgroundColor = Palette.white;
	public static int pressedColor = Palette.mainText;
}
