/*
 * Serves a list of items to a BaseAdapter view, and subclasses build rows with the stored context.
 * items starts empty, so getCount is 0 before setItems, which swaps the reference without
 * refreshing the view.
 */
package com.dalrator.sdk.ui.module.base.syncitem;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The level items of a BaseSyncItemListModule; subclasses make the row views.
 */
public abstract class BaseSyncItemAdapter extends BaseAdapter {

	protected Context context;
	private List items = new ArrayList();

	public BaseSyncItemAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
