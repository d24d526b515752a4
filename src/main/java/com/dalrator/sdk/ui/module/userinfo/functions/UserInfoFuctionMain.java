/*
 * Holds what the page needs to draw an entry (name, icon, value) and leaves the action to
 * subclasses through displayNextUi. That method is reached either from onClick, which has a
 * double-tap guard, or from fuctionAction, which has none.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;

/**
 * One entry of the user page's grid or the wallet's list: a name, an icon, an optional value and
 * the screen it opens.
 */
public class UserInfoFuctionMain {

	public Context context;
	public String fuctionName;
	public Drawable fuctionDrawable;
	public AyTransaction transaction;
	protected String value;
	/**
	 * Read by UserInfoFuctionContactService when it builds its dialog.
	 */
	protected String[] phoneNumbers;

	public UserInfoFuctionMain(Context context) {
		this.context = context;
	}

	public void initFunctionDrawable(Context context, int drawable) {
		// Loads the icon through the given context's resources, so the id must exist there.
		fuctionDrawable = context.getResources().getDrawable(drawable);
	}

	public void setAyTransaction(AyTransaction transaction) {
		this.transaction = transaction;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setPhoneNumbers(String[] phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	/**
	 * A tap on the entry; a second tap within half a second is dropped.
	 */
	public void onClick() {
		if (AvoidDoubleClick.clickAble())
			displayNextUi();
	}

	/**
	 * Runs the action directly, without the AvoidDoubleClick check that onClick makes.
	 */
	public void fuctionAction() {
		displayNextUi();
	}

	/**
	 * Opens the entry's screen; each entry says which.
	 */
	public void displayNextUi() {
	}
}
