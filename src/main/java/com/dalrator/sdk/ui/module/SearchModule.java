/*
 * A bare screen with no views of its own. Its static selectItem lets any code read the chosen
 * item.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class SearchModule extends SpotliveModule {

	/**
	 * The item last picked from the search results.
	 */
	public static Item selectItem;

	public SearchModule(Context context) {
		super(context);
	}
}
