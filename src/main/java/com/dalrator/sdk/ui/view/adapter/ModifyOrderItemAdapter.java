/*
 * Shows each product line as a row with an editable price and a quantity stepper that write
 * straight into the shared ResponseProduct objects and tell the listener. setProducts snapshots
 * each line's price and quantity into originals by index, and getTotal, resetOrder and
 * getModifyNote compare against that snapshot, so the product list must keep its order and length
 * afterwards. Rows are inflated fresh every time, so each row's watchers hold only their own line.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.stage.ModifyOrderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of an order with their price and quantity open to change; the first values are kept
 * so the order can be put back and the change described.
 */
public class ModifyOrderItemAdapter extends BaseAdapter {

	/**
	 * Held as given: edits in the rows change the caller's objects.
	 */
	private List<ResponseProduct> products = new ArrayList<ResponseProduct>();
	/**
	 * originals.get(i) is {price, quantity} of products.get(i) as they stood when setProducts ran.
	 */
	private final List<double[]> originals = new ArrayList<double[]>();
	private ModifyOrderItemListener listener;

	public void setProducts(List<ResponseProduct> products) {
		this.products = products;
		originals.clear();
		for (ResponseProduct rp : products)
			originals.add(new double[] { rp.productOrder.price, rp.productOrder.quantity });
		notifyDataSetChanged();
	}

	public List<ResponseProduct> getProducts() {
		return products;
	}

	public void setModifyOrderItemListener(ModifyOrderItemListener listener) {
		this.listener = listener;
	}

	/**
	 * The sum of the lines as they were first (original) or as they are now.
	 */
	public double getTotal(boolean original) {
		double total = 0;
		for (int i = 0; i < products.size(); i++) {
			double price = original ? originals.get(i)[0] : products.get(i).productOrder.price;
			double quantity = original ? originals.get(i)[1] : products.get(i).productOrder.quantity;
			// E.g. lines of 2.5 x 2 and 1.2 x 3 add up to 5 + 3.6 = 8.6.
			total = DoubleOperationUtil.add(total, DoubleOperationUtil.mul(price, quantity));
		}
		return total;
	}

	/**
	 * Puts every line back to its first price and quantity.
	 */
	public void resetOrder() {
		for (int i = 0; i < products.size(); i++) {
			products.get(i).productOrder.price = originals.get(i)[0];
			// Quantity sits in the double array, so it is cast back to int.
			products.get(i).productOrder.quantity = (int) originals.get(i)[1];
		}
		notifyDataSetChanged();
	}

	/**
	 * What changed, one line per changed product; the same-as-before note when nothing did.
	 */
	public String getModifyNote() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < products.size(); i++) {
			ResponseProduct rp = products.get(i);
			double[] first = originals.get(i);
			// A line counts as changed when either value differs; price 10 to 9 with quantity 2
			// kept gives one line of the name, old price x 2, an arrow, and new price x 2.
			if (rp.productOrder.price != first[0] || rp.productOrder.quantity != first[1])
				sb.append(rp.product.getName()).append(": ").append(MousekeTools.getShowDouble(first[0])).append(" x ")
						.append((int) first[1]).append(" -> ").append(MousekeTools.getShowDouble(rp.productOrder.price))
						.append(" x ").append(rp.productOrder.quantity).append("\n");
		}
		// trim drops the last newline.
		return sb.length() == 0 ? ModifyOrderActivity.sameNote : sb.toString().trim();
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No convertView reuse: a recycled row would still carry its old TextWatcher and write
		// into another line.
		View row = View.inflate(parent.getContext(), A.Y("R.layout.modify_order_item"), null);
		final ResponseProduct rp = products.get(position);
		((TextView) row.findViewById(A.Y("R.id.modify_order_item_name"))).setText(rp.product.getName());
		EditText price = (EditText) row.findViewById(A.Y("R.id.modify_order_item_price"));
		price.setText(MousekeTools.getShowDouble(rp.productOrder.price));
		// The watcher is added after setText, so filling the field doesn't count as an edit.
		price.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each keystroke stores the parsed field into the line at once and tells the
				// listener.
				rp.productOrder.price = MousekeTools.atod(s.toString());
				changed();
			}
		});
		final ControlNumberButton quantity = (ControlNumberButton) row.findViewById(A.Y("R.id.modify_order_item_quantity"));
		quantity.setLimitNumber(1);
		quantity.setCount(rp.productOrder.quantity);
		quantity.setPriceListener(new ShopNumPriceInterface() {
			@Override
			public void setItemTotalPrice() {
				// The quantity is written here; the listener hears of it only through
				// setAllTotalPrice.
				rp.productOrder.quantity = quantity.getCount();
			}

			@Override
			public void setAllTotalPrice() {
				changed();
			}
		});
		return row;
	}

	/**
	 * The listener is optional; without one, edits still change the lines.
	 */
	private void changed() {
		if (listener != null)
			listener.onItemChange();
	}
}
