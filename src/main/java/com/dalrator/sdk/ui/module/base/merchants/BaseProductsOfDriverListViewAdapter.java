/*
 * Base for a driver's goods rows. setGoods only forwards to setProducts, so it swaps the list
 * without refreshing the view.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import com.dalrator.sdk.settings.DalratorConfSetting;

import java.util.List;

/**
 * The goods of a driver's bid list (WuliushijieSijiGoods); subclasses make the row views.
 */
public abstract class BaseProductsOfDriverListViewAdapter extends BaseUserAssetListViewAdapter {

	protected int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;

	public void setGoods(List goods) {
		setProducts(goods);
	}
}
