/*
 * Builds OrderSubmitItem objects from cart goods: getOrderSubmitItem wraps the goods and sets the
 * addresses when they are given, and getSapeOrderSubmitItem builds on it and adds the options.
 */
package com.dalrator.sdk.ui.module.subsidy;

import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;

import org.json.JSONObject;

import java.util.List;

/**
 * Makes the order to send from cart goods.
 */
public class MakeProductOrderTask {

	/**
	 * The goods' order; the addresses are set when given.
	 */
	public static OrderSubmitItem getOrderSubmitItem(List goods, List addresses) {
		OrderSubmitItem item = new OrderSubmitItem(goods);
		// A null list leaves the addresses as the constructor set them.
		if (addresses != null)
			item.setAddresses(addresses);
		return item;
	}

	/**
	 * The SAPE order of the goods, with its options when given.
	 */
	public static OrderSubmitItem getSapeOrderSubmitItem(List goods, List addresses, JSONObject options) {
		OrderSubmitItem item = getOrderSubmitItem(goods, addresses);
		// A null options object leaves the item's options as they were.
		if (options != null)
			item.setOptions(options);
		return item;
	}
}
