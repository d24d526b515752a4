/*
 * Collects the parts of an order and writes them as one JSON object for SuyunSubmitTask. The
 * constructor builds a SuyunOrderCart from the goods list, which fixes the cart's sums at that
 * moment. The setters fill in the rest, and toJsonString reads whatever they hold when it is
 * called.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The order the app sends: its cart, pay mode, receiving addresses, comment and form fields; a
 * changed order also names the order it replaces (oldOrder).
 */
public class OrderSubmitItem {

	public String oldOrder;
	private final SuyunOrderCart cart;
	/**
	 * -1 is sent when no pay mode was set.
	 */
	private int paymentMode = -1;
	private List addresses;
	private String comment = "";
	private JSONObject options;
	private JSONArray downPayments;

	public OrderSubmitItem(List goodsList) {
		cart = new SuyunOrderCart(goodsList);
	}

	public SuyunOrderCart getCart() {
		return cart;
	}

	public void setPaymentMode(int paymentMode) {
		this.paymentMode = paymentMode;
	}

	public void setAddresses(List addresses) {
		this.addresses = addresses;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setOptions(JSONObject options) {
		this.options = options;
	}

	/**
	 * The instalments a custom order is paid in.
	 */
	public void setDownPayments(JSONArray downPayments) {
		this.downPayments = downPayments;
	}

	public JSONArray getDownPayments() {
		return downPayments;
	}

	public String toJsonString() {
		try {
			JSONArray addressArray = new JSONArray();
			if (addresses != null)
				for (Object o : addresses)
					addressArray.put(((SuyunSingleAddressInfo) o).toJson());
			JSONObject o = new JSONObject().put("cart", cart.toJson()).put("paymentMode", paymentMode)
					.put("addresses", addressArray).put("comment", comment)
					.put("options", options == null ? new JSONObject() : options);
			if (downPayments != null)
				o.put("downPayments", downPayments);
			if (oldOrder != null)
				o.put("oldOrder", oldOrder);
			return o.toString();
		} catch (JSONException e) {
			// Any JSON error yields "{}", so nothing partial is sent.
			return "{}";
		}
	}
}
