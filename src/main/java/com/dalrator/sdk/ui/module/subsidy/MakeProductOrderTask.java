package com.dalrator.sdk.ui.module.subsidy;

import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;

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
		if (addresses != null)
			item.setAddresses(addresses);
		return item;
	}
}
