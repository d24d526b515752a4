/*
 * Base for search result rows. It keeps the context that subclasses inflate rows with and a text
 * size three below the window title size. It starts with an empty list, through
 * BaseUserAssetListViewAdapter.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.settings.DalratorConfSetting;

/**
 * The products of a product search list; subclasses make the row views.
 */
public abstract class BaseProductSearchListViewAdapter extends BaseUserAssetListViewAdapter {

	protected Context context;
	protected int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;

	public BaseProductSearchListViewAdapter(Context context) {
		this.context = context;
	}
}
