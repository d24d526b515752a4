/*
 * Builds one order line from the server's JSON, handing the product, the order details and any
 * custom pictures to their own parsers.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line of an order: the product and what was ordered of it.
 */
public class ResponseProduct {

	public MerchantsProduct product;
	public ProductOrder productOrder;
	/** The pictures sent with a custom line (MerchantsImage). */
	public List customImgs = new ArrayList();

	static ResponseProduct getResponseProduct(JSONObject o) {
		ResponseProduct rp = new ResponseProduct();
		rp.product = MerchantsProduct.getMerchantsProduct(o.optJSONObject("product"));
		JSONObject productOrder = o.optJSONObject("productOrder");
		// productOrder stays null when the line has none.
		if (productOrder != null)
			rp.productOrder = ProductOrder.getProductOrder(productOrder.toString());
		JSONArray customImgs = o.optJSONArray("customImgs");
		// customImgs stays an empty list when absent, so callers can loop over it without a null
		// check.
		if (customImgs != null)
			rp.customImgs = MerchantsImage.getMerchantsImages(customImgs.toString());
		return rp;
	}
}
