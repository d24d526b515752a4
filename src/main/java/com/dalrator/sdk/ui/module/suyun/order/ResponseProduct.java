package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import org.json.JSONObject;

/**
 * One line of an order: the product and what was ordered of it.
 */
public class ResponseProduct {

	public MerchantsProduct product;
	public ProductOrder productOrder;

	static ResponseProduct getResponseProduct(JSONObject o) {
		ResponseProduct rp = new ResponseProduct();
		rp.product = MerchantsProduct.getMerchantsProduct(o.optJSONObject("product"));
		JSONObject productOrder = o.optJSONObject("productOrder");
		if (productOrder != null)
			rp.productOrder = ProductOrder.getProductOrder(productOrder.toString());
		return rp;
	}
}
