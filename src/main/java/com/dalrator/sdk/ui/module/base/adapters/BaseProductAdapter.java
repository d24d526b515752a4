package com.dalrator.sdk.ui.module.base.adapters;

import android.widget.BaseAdapter;

import com.dalrator.sdk.settings.DalratorConfSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The product rows of a booth's page; subclasses make the row views.
 */
public abstract class BaseProductAdapter extends BaseAdapter {

	protected List data;
	protected int txtSize = DalratorConfSetting.window_title_txtsize - 3;

	public BaseProductAdapter(List data) {
		this.data = data == null ? new ArrayList() : data;
	}

	public void setProducts(List data) {
		this.data = data;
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
		return position;
	}
}
