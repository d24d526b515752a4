/*
 * Holds one map marker's data: the product it stands for and the showDetails string for its info
 * window, as plain fields with no checks, so either may be null.
 */
package com.dalrator.sdk.ui.module.map.classes;

import com.dalrator.sdk.tools.merchants.MerchantsProduct;

/**
 * One marker of a map: the product it stands for and how its info window shows it.
 */
public class AyMapPoint {

	private String showDetails;
	private MerchantsProduct product;

	public String getShowDetails() {
		return showDetails;
	}

	public void setShowDetails(String showDetails) {
		this.showDetails = showDetails;
	}

	public MerchantsProduct getProduct() {
		return product;
	}

	public void setProduct(MerchantsProduct product) {
		this.product = product;
	}
}
