/*
 * Subclass of BoothItemAdapter that passes the icon width and padding up to it and offers setItems
 * as another name for setProducts.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;

import com.dalrator.sdk.ui.module.base.refreshlist.BoothItemAdapter;

import java.util.List;

/**
 * Booth rows with a picture of the given width, padded by the given space.
 */
public class MMMerchantAdapter extends BoothItemAdapter {

	public MMMerchantAdapter(Context context, int iconWidth, int pad) {
		super(null, iconWidth, pad);
	}

	public void setItems(List items) {
		setProducts(items);
	}
}
