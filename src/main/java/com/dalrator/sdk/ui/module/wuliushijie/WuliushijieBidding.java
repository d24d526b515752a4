/*
 * Reuses the buyer-bids layout to show a driver one of the goods he bid on. Instead of the list of
 * bids, the nobidding label shows his own price and whether the owner accepted it.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;

/**
 * A driver's view of goods he bid on: the goods as their owner sees them, and in place of the
 * other bids his own quote and whether the owner chose it. The goods are the inherited
 * currentProduct.
 */
public class WuliushijieBidding extends WuliushijieBuyerBids {

	/**
	 * This must be set before the module starts, because setAndStart reads it with no null check.
	 */
	public static WuliushijieGoodsBid currentGoodsBid;

	public WuliushijieBidding(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transition) {
		setTitle("查看报价");
		initAddressInfos();
		initMainlayout();
		nobidding.setVisibility(View.VISIBLE);
		nobidding.setText("我的报价: ¥" + currentGoodsBid.price + (currentGoodsBid.hasDeal() ? " (已中标)" : " (竞价中)"));
	}
}
