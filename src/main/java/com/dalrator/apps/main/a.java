package com.dalrator.apps.main;

import com.dalrator.sdk.settings.DalratorConfSetting;

/**
 * The app's colours: x white (cards, text on buttons), I main text, z second text, v prices,
 * s page background, y pale fill of chosen rows, i button fill, o member notes, L header fill, w sums
 * and the check-out button, t a row in edit mode, C links (call, navigate) and the sheets' buttons,
 * D the membership offer's title and its line, B a booth's marks, open state and pay button, m the
 * join form's welcome and submit button, a bid's price and the labels to see or choose bids, l a
 * booth's name on its page; d() the background of a booth's phone row;
 * e() and c() the theme colour of the title bar, a(selected) a tab's title, f() the height of a
 * tab's underline.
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
	public static int w = 0xFFFF6A00;
	public static int t = 0xFF1E88E5;
	public static int C = 0xFF1565C0;
	public static int D = 0xFFA0522D;
	public static int l = 0xFF0D47A1;

	public static int d() {
		return 0xFF43A047;
	}
	// A notes under a title, n a rating's value, B the fill of a buy button
	public static int A = 0xFF666666;
	public static int n = 0xFFFF9900;
	public static int B = 0xFFFF6633;
	public static int m = 0xFF3A7BD5;

	public static int e() {
		return DalratorConfSetting.app_title_layout_color;
	}

	public static int c() {
		return e();
	}

	public static int a(boolean selected) {
		return selected ? e() : I;
	}

	// a tab strip's title
	public static int b() {
		return I;
	}

	public static int f() {
		return 4;
	}
}
