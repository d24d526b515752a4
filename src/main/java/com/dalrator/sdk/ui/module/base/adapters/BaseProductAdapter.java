/*
 * Gives every booth product adapter one base: rows live in ListAdapter's list, and the row-mode
 * and cart hooks are empty here, so any of them may be called on a subclass that does not override
 * it.
 */
package com.dalrator.sdk.ui.module.base.adapters;

import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

/**
 * The product rows of a booth's page; subclasses make the row views. ProductListViewModule hands
 * one to setListAdapter, so it is a ListAdapter.
 */
public abstract class BaseProductAdapter extends ListAdapter {

	/**
	 * Text size for the rows, three below the configured window title size, read once when the
	 * adapter is made.
	 */
	protected int txtSize = DalratorConfSetting.window_title_txtsize - 3;

	public BaseProductAdapter(List data) {
		super(data);
	}

	/**
	 * The row modes and the cart listener of the rows that have them; the others show plain rows.
	 */
	public void showProductDetailsAndHideEditNum() {
	}

	public void showProductDetailsAndShowEditNum() {
	}

	public void canEditProductDetails() {
	}

	public void notifyDatas() {
	}

	public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener listener) {
	}
}
