/*
 * Holds the intent extra key for the picture viewer and sends requests for product details on to
 * MerchantsProduct.showProductDetails.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;

import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

/**
 * The Miaomu screens' hand-offs: the booth extra of the picture viewer and the product page.
 */
public class MMtools {

	/**
	 * Key under which a Merchants object goes into the intent that MMShowImageFragmentActivity
	 * reads with getSerializableExtra.
	 */
	public static final String ifMerchants = "ifMerchants";

	public static void displayMMProductDetails(Context context, Merchants merchants, MerchantsProduct product) {
		displayMMProductDetails(context, product);
	}

	public static void displayMMProductDetails(Context context, MerchantsProduct product) {
		MerchantsProduct.showProductDetails(context, product);
	}
}
