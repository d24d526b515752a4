/*
 * A FrameLayout cart button: the icon fills the frame and a small red count badge sits in its top
 * right corner. The count is read from the shared cart only when updateShoppingCatNum runs, so
 * callers must call it again after they change the cart, because the button does not watch the
 * cart.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The cart button: its icon with the number of goods in the cart.
 */
public class ShoppingCatButton extends FrameLayout {

	private final ImageView icon;
	private final TextView num;

	public ShoppingCatButton(Context context) {
		this(context, null);
	}

	public ShoppingCatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		icon = new ImageView(context);
		addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		num = new TextView(context);
		num.setTextColor(0xFFFFFFFF);
		num.setBackgroundColor(0xFFE8412C);
		num.setTextSize(10);
		num.setGravity(Gravity.CENTER);
		addView(num, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// Called here so the badge is right from the start; it also loads the cart from
		// preferences through getShops.
		updateShoppingCatNum();
	}

	public void setShoppingCatImage(int resId) {
		icon.setImageResource(resId);
	}

	public void updateShoppingCatNum() {
		int count = ShoppingPeople.shoppingPeople.getShops().size();
		num.setText(String.valueOf(count));
		// The count is of cart rows, not quantities: two rows of 5 each show "2", and an empty
		// cart hides the badge.
		num.setVisibility(count > 0 ? VISIBLE : GONE);
	}
}
