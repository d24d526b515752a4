/*
 * A module with no behaviour of its own beyond its base. It carries the static flag that other
 * screens set to ask for the order lists to load again.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class SuyunOrderListModule extends SpotliveModule {

	/**
	 * Set when the order lists must load again (an order was submitted, or the user changed).
	 */
	public static boolean Just_submit_an_order = false;

	public SuyunOrderListModule(Context context) {
		super(context);
	}
}
