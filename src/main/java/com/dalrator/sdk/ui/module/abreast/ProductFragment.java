/*
 * Base fragment that holds a shopping-cart button reference set by its host; getShoppingCat
 * returns null until setShoppingCatView.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.support.v4.app.Fragment;

import com.dalrator.sdk.pay.ShoppingCatButton;

public class ProductFragment extends Fragment {
	private ShoppingCatButton shoppingCatButton;

	public ShoppingCatButton getShoppingCat() {
		return shoppingCatButton;
	}

	public void setShoppingCatView(ShoppingCatButton scp) {
		this.shoppingCatButton = scp;
	}

}
