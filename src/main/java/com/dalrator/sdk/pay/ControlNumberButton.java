/*
 * Builds a "-" button, a number and a "+" button in code. Each button calls change with count
 * minus or plus one. change rejects a value outside the limits or equal to the current count. For
 * an accepted value it sets the number and then tells the listener to refresh the item total first
 * and the overall total second.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quantity stepper: "-", the number and "+"; the number stays between the limit and the
 * maximum (no maximum while it is 0 or less).
 */
public class ControlNumberButton extends LinearLayout {

	private final TextView number;
	/**
	 * Starts at 1, which is also the default lower limit.
	 */
	private int count = 1;
	private int limitNumber = 1;
	private int maxNumber = 0;
	private ShopNumPriceInterface priceListener;

	public ControlNumberButton(Context context) {
		this(context, null);
	}

	public ControlNumberButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		Button minus = new Button(context);
		minus.setText("-");
		number = new TextView(context);
		number.setGravity(Gravity.CENTER);
		number.setMinEms(2);
		Button plus = new Button(context);
		plus.setText("+");
		// 40 dp converted to pixels, so a density of 2 gives 80-pixel square buttons.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		// Removes the Button minimum width so each button keeps the square size set by its layout
		// params.
		minus.setMinWidth(0);
		plus.setMinWidth(0);
		addView(minus, new LayoutParams(size, size));
		addView(number, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(plus, new LayoutParams(size, size));
		minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				change(count - 1);
			}
		});
		plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				change(count + 1);
			}
		});
		number.setText(String.valueOf(count));
	}

	private void change(int newCount) {
		// For example, with limit 1, max 5 and count 5, a tap on "+" asks for 6, which is above 5
		// and ignored. With max 0 there is no upper bound. A request equal to count changes
		// nothing and fires no callback.
		if (newCount < limitNumber || (maxNumber > 0 && newCount > maxNumber) || newCount == count)
			return;
		setCount(newCount);
		if (priceListener != null) {
			priceListener.setItemTotalPrice();
			priceListener.setAllTotalPrice();
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		// Checks no limits and calls no listener. Callers pass a count they have already
		// validated.
		this.count = count;
		number.setText(String.valueOf(count));
	}

	public void setLimitNumber(int limitNumber) {
		// Leaves the current count unchanged even if it is now below the limit.
		this.limitNumber = limitNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	public void setPriceListener(ShopNumPriceInterface priceListener) {
		this.priceListener = priceListener;
	}
}
