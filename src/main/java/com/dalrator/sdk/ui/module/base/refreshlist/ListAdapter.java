/*
 * Serves a list of row objects to BaseAdapter's count, item and id calls. Subclasses supply
 * getView and read data and imgWidth.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a ListViewModule or GridViewModule; subclasses make the row views.
 */
public abstract class ListAdapter extends BaseAdapter {

	protected List data;
	protected int imgWidth;

	public ListAdapter(List data) {
		// Null becomes an empty list, so a new adapter reports 0 rows instead of failing.
		this.data = data == null ? new ArrayList() : data;
	}

	/**
	 * Swaps the reference without notifyDataSetChanged; the caller refreshes, as
	 * FastOrderMenuAdapter does.
	 */
	public void setProducts(List data) {
		this.data = data;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	/**
	 * Called after the rows change; subclasses that show parts by the first row override it.
	 */
	public void setShow() {
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the row's place and not its item.
		return position;
	}
}
