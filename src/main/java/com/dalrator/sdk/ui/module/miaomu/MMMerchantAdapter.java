package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.ui.module.base.merchants.BaseBoothListViewAdapter;
import com.dalrator.sdk.ui.module.base.refreshlist.BoothItemAdapter;

import java.util.List;

/**
 * Booth rows with a picture of the given width, padded by the given space: the rows of
 * BoothItemAdapter in a booth list's adapter.
 */
public class MMMerchantAdapter extends BaseBoothListViewAdapter {

	private final BoothItemAdapter rows;

	public MMMerchantAdapter(Context context, int iconWidth, int pad) {
		super(context);
		rows = new BoothItemAdapter(null, iconWidth, pad);
	}

	@Override
	public void setItems(List items) {
		super.setItems(items);
		rows.setProducts(items);
	}

	public void hideAddress(boolean b) {
		rows.hideAddress(b);
	}

	public void hideLable(boolean b) {
		rows.hideLable(b);
	}

	public void hideRightIcon(boolean b) {
		rows.hideRightIcon(b);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return rows.getView(position, convertView, parent);
	}
}
