/*
 * Opens a booth page by copying its own static merchantsId into the parent's field, then starting
 * as the parent does.
 */
package com.dalrator.sdk.ui.module.business_sales;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule;

/**
 * A booth with its products ("店内看看"): the booth whose id is set in merchantsId before it opens.
 */
public class BusinessSaleModule extends MMMerchantsDetailsModule {

	public static String merchantsId;

	public BusinessSaleModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Copied first so the value is already in place when the parent's setAndStart runs.
		MMMerchantsDetailsModule.merchantsId = merchantsId;
		super.setAndStart(transaction);
	}
}
