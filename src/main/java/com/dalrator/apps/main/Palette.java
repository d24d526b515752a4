/*
 * Central colour table for the app, with plain static fields for fixed colours and methods for
 * colours that depend on configuration or state. The theme methods read
 * DalratorConfSetting.app_title_layout_color on every call, so they follow any change to that
 * setting. The fields are not final, so code elsewhere can reassign them while the app runs, and
 * every reader then sees the new value.
 */
package com.dalrator.apps.main;

import com.dalrator.sdk.settings.DalratorConfSetting;

/**
 * The app's colours: white (cards, text on buttons), mainText, secondText, price, pageBackground,
 * chosenRowFill (the pale fill of chosen rows), buttonFill, memberNote, headerFill, sum (sums and
 * the check-out button), editRow (a row in edit mode), link (call, navigate, and the sheets'
 * buttons), offerTitle (the membership offer's title and its line), boothMark (a booth's marks,
 * open state, pay and buy buttons), bid (a bid's price, the labels to see or choose bids and the
 * join form's welcome and submit button), note (notes under a title, the fill of a picker field and
 * of the map's paging buttons), rating (a rating's value and the driver audit's welcome) and
 * boothName (a booth's name on its page); phoneRowBackground() the background of a booth's phone
 * row; themeColor() and tabUnderlineColor() the theme colour of the title bar,
 * tabTitleColor(selected) a tab's title, tabUnderlineHeight() the height of a tab's underline.
 */
public class Palette {

	public static int white = 0xFFFFFFFF;
	public static int mainText = 0xFF333333;
	public static int secondText = 0xFF888888;
	public static int price = 0xFFE8412C;
	public static int pageBackground = 0xFFF2F2F2;
	public static int chosenRowFill = 0xFFEEEEEE;
	public static int note = 0xFF999999;
	public static int rating = 0xFFFF9900;
	public static int buttonFill = 0xFFD8584A;
	public static int memberNote = 0xFF8A6D3B;
	public static int headerFill = 0xFFD9667F;
	public static int sum = 0xFFFF6A00;
	public static int editRow = 0xFF1E88E5;
	public static int link = 0xFF1565C0;
	public static int offerTitle = 0xFFA0522D;
	public static int boothMark = 0xFFFF6633;
	public static int bid = 0xFFF57C00;
	public static int boothName = 0xFF0D47A1;

	public static int phoneRowBackground() {
		// Returned by a method rather than held in a field, so unlike the fields it cannot be
		// reassigned at run time.
		return 0xFF43A047;
	}

	public static int themeColor() {
		// Read fresh on each call, so the title bar and tabs pick up a newly loaded configuration
		// without caching.
		return DalratorConfSetting.app_title_layout_color;
	}

	public static int tabUnderlineColor() {
		// The underline always matches the title bar's theme colour.
		return themeColor();
	}

	public static int tabTitleColor(boolean selected) {
		// For example, the selected tab gets the theme colour and every other tab gets mainText.
		return selected ? themeColor() : mainText;
	}

	// a tab strip's title
	public static int tabStripTitleColor() {
		// Unlike tabTitleColor, this ignores selection and always returns mainText.
		return mainText;
	}

	public static int tabUnderlineHeight() {
		return 4;
	}
}
