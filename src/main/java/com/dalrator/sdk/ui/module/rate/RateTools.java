package com.dalrator.sdk.ui.module.rate;

import android.content.Context;

import com.dalrator.sdk.tools.merchants.Merchants;

/**
 * Ratings: opens the rating screen of what is rated.
 */
public class RateTools {

	/**
	 * Rates a booth; the listener is told once the rating was sent.
	 */
	public static void evaluation(Context context, Merchants booth, boolean withImage,
			RateWithImageModule.AfterRateListener listener) {
		RateWithImageModule.open(context, "booth", booth.getId(), booth.getName(), withImage, listener);
	}
}
