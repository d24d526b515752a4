package com.dalrator.apps.main;

import com.dalrator.sdk.settings.DalratorConfSetting;

/**
 * The app's colours: x white (cards, text on buttons), I main text, z second text, v prices,
 * s page background, C names and sheet buttons, y pale fill of chosen rows, i button fill, o member notes, L header fill; e() the
 * theme colour of the title bar.
 */
public class a {

	public static int x = 0xFFFFFFFF;
	public static int I = 0xFF333333;
	public static int z = 0xFF888888;
	public static int v = 0xFFE8412C;
	public static int s = 0xFFF2F2F2;
	public static int y = 0xFFEEEEEE;
	public static int i = 0xFFD8584A;
	public static int o = 0xFF8A6D3B;
	public static int L = 0xFFD9667F;
	public static int C = 0xFF222222;

	public static int e() {
		return DalratorConfSetting.app_title_layout_color;
	}
}
