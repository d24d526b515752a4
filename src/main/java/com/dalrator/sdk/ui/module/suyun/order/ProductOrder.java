/*
 * Builds a ProductOrder from a JSON object string by copying each known key into a public field.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrder {
	public double price;
	public String type;
	public int valueSetId;
	public int groupPricingId;
	public int quantity;
	public double shippingFee;
	public double subTotal;
	public int pid;
	/**
	 * A key that is absent leaves its field at the Java default: 0 for numbers and null for type.
	 * If parsing throws, the object is still returned, with only the fields read before the error
	 * filled in. For example, {"price":"abc","pid":5} throws at price, so pid stays 0, while
	 * invalid JSON leaves every field at its default.
	 */
	public static ProductOrder getProductOrder(String jsonString) {
		ProductOrder productOrder = new ProductOrder();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("price")) {
				productOrder.price = jsonObject.getDouble("price");
			}
			if (jsonObject.has("type")) {
				productOrder.type = jsonObject.getString("type");
			}
			if (jsonObject.has("valueSetId")) {
				productOrder.valueSetId = jsonObject.getInt("valueSetId");
			}
			if (jsonObject.has("groupPricingId")) {
				productOrder.groupPricingId = jsonObject.getInt("groupPricingId");
			}
			if (jsonObject.has("quantity")) {
				productOrder.quantity = jsonObject.getInt("quantity");
			}
			if (jsonObject.has("shippingFee")) {
				productOrder.shippingFee = jsonObject.getDouble("shippingFee");
			}
			if (jsonObject.has("subTotal")) {
				productOrder.subTotal = jsonObject.getDouble("subTotal");
			}
			if (jsonObject.has("pid")) {
				productOrder.pid = jsonObject.getInt("pid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return productOrder;
	}
}
