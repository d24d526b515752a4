/*
 * Callback a quantity stepper fires so its screen can recompute its prices.
 */
package com.dalrator.sdk.pay;

/**
 * Told when a quantity stepper changed its number: the line's price, then the total.
 */
public interface ShopNumPriceInterface {

	void setItemTotalPrice();

	void setAllTotalPrice();
}
