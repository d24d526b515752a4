/*
 * Starts its subclasses with no rows: ListAdapter turns the null into a new empty list, so
 * getCount is 0 until setProducts is called.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

/**
 * The products of a user-asset list; subclasses make the row views.
 */
public abstract class BaseUserAssetListViewAdapter extends ListAdapter {

	public BaseUserAssetListViewAdapter() {
		super(null);
	}
}
