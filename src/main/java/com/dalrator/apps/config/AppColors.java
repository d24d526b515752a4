package com.dalrator.apps.config;

import com.dalrator.apps.main.a;

/**
 * The app's colours by role, the same palette as a.
 */
public class AppColors {

	public static int textColor = a.I;
	public static int priceColor = a.v;
}
