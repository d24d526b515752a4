package com.dalrator.sdk.pay;

/**
 * Whether a row of a list is ticked.
 */
public class CheckBoxMessage {

	/**
	 * Starts false until a caller sets it.
	 */
	public boolean isCheck;
}
