package com.dalrator.sdk.ui.module.base.merchants;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of a user-asset list; subclasses make the row views.
 */
public abstract class BaseUserAssetListViewAdapter extends BaseAdapter {

	protected List products = new ArrayList();

	public void setProducts(List products) {
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
