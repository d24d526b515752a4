package com.dalrator.sdk.pay;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopper's cart.
 */
public class ShoppingPeople {

	public static final String RMB = "¥";

	public static ShoppingPeople shoppingPeople = new ShoppingPeople();

	private final List shops = new ArrayList();

	/**
	 * The goods in the cart.
	 */
	public List getShops() {
		return shops;
	}
}
