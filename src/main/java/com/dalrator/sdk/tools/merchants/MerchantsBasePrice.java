/*
 * Holds a product's two prices as doubles, both 0.0 until assigned.
 */
package com.dalrator.sdk.tools.merchants;

import java.io.Serializable;

/**
 * A product's price and the maker's retail price.
 */
public class MerchantsBasePrice implements Serializable {

	public double price;
	public double manufacturerRetailPrice;
}
