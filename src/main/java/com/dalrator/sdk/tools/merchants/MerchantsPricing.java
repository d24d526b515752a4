package com.dalrator.sdk.tools.merchants;

import org.json.JSONObject;

/**
 * A product's pricing; its default price is null when the product has none.
 */
public class MerchantsPricing {

	private MerchantsBasePrice defaultPrice;

	static MerchantsPricing getMerchantsPricing(JSONObject o) {
		MerchantsPricing pricing = new MerchantsPricing();
		JSONObject price = o == null ? null : o.optJSONObject("defaultPrice");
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
