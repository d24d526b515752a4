/*
 * Reads a product's "pricing" JSON object into minimum and maximum prices and an optional default
 * price with its retail price. Missing numbers become 0. A null object gives zero bounds and no
 * default price.
 */
package com.dalrator.sdk.tools.merchants;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A product's pricing; its default price is null when the product has none.
 */
public class MerchantsPricing implements Serializable {

	private MerchantsBasePrice defaultPrice;
	public double minimumPrice;
	public double maximumPrice;

	static MerchantsPricing getMerchantsPricing(JSONObject o) {
		MerchantsPricing pricing = new MerchantsPricing();
		JSONObject price = o == null ? null : o.optJSONObject("defaultPrice");
		if (o != null) {
			// optDouble with default 0 also turns a value that is not a number into 0.
			pricing.minimumPrice = o.optDouble("minimumPrice", 0);
			pricing.maximumPrice = o.optDouble("maximumPrice", 0);
		}
		if (price != null) {
			pricing.defaultPrice = new MerchantsBasePrice();
			pricing.defaultPrice.price = price.optDouble("price", 0);
			pricing.defaultPrice.manufacturerRetailPrice = price.optDouble("manufacturerRetailPrice", 0);
		}
		return pricing;
	}

	public MerchantsBasePrice getDefaultPrice() {
		return defaultPrice;
	}
}
