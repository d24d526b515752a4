/*
 * Lists orders for a buyer using a LazyBossOrderAdapter.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewModule;

public class LazyBossBuyersOrderListModule extends BaseFetchOrderListViewModule {

	public LazyBossBuyersOrderListModule(Context context) {
		super(context);
	}

	public void setAndStart(AyTransaction at) {
		// The order owner must be set before the base setup runs; it is true only in the
		// Lanzhuanggui app.
		setOrderIsWho(CurrentApp.currentAppIsLanzhuanggui());
		super.setAndStart(at);
		setFetchOrderListAdapter(new LazyBossOrderAdapter(context));
	}
}
