package com.dalrator.sdk.tools.merchants;

/**
 * A product's price and the maker's retail price.
 */
public class MerchantsBasePrice {

	public double price;
	public double manufacturerRetailPrice;
}
