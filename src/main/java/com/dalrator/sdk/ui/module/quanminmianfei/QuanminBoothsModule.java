/*
 * Shows a booth list through an MMMerchantAdapter with labels hidden, sized from the screen width,
 * and loads the booths as soon as the module starts.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothSearchListViewModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class QuanminBoothsModule extends BaseBoothSearchListViewModule {

	int iconWidth;

	int layoutPad;

	MMMerchantAdapter mmMerchantAdapter;

	public QuanminBoothsModule(Context context) {
		super(context);
		// Both values use integer division, so a 1080-px-wide screen gives a 270 px icon and 13 px
		// padding.
		iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		mmMerchantAdapter = new MMMerchantAdapter(context, iconWidth, layoutPad);
		mmMerchantAdapter.hideLable(true);
		setListAdapter(mmMerchantAdapter);
		setListViewDividerHeight(1);
		getBooths(false, null);
	}

}
