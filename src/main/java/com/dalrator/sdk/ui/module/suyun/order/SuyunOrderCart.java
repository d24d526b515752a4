/*
 * Computes an order's goods price and its total with postage from ShoppingPeople once, in the
 * constructor. It serialises the goods, coupons and both sums for submission. Later changes to the
 * goods list leave subTotal and total as they were, and coupons added by callers only change the
 * JSON.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of an order with the sums the app shows: goods price (subTotal) and goods price with
 * postage (total); a chosen coupon is taken off both by the order screen.
 */
public class SuyunOrderCart {

	public double subTotal;
	public double total;
	public List coupons = new ArrayList();
	private final List goodsList;

	SuyunOrderCart(List goodsList) {
		// A null list becomes empty, so the sums and toJson can always loop over it.
		this.goodsList = goodsList == null ? new ArrayList() : goodsList;
		subTotal = ShoppingPeople.shoppingPeople.getPriceForShops(this.goodsList);
		// Goods at 30 with postage of 8 give a total of 38.
		total = DoubleOperationUtil.add(subTotal, ShoppingPeople.shoppingPeople.getTotalMoneyForPostage(this.goodsList));
	}

	JSONObject toJson() throws JSONException {
		JSONArray products = new JSONArray();
		for (Object o : goodsList) {
			Goods g = (Goods) o;
			// The price is read from each Goods when toJson runs and sent with the product id,
			// variant id and quantity.
			JSONObject line = new JSONObject().put("pid", g.getPid()).put("valueSetId", g.getValueSetId())
					.put("quantity", g.getGoodsNum()).put("price", g.getGoodsPrice());
			if (g.getSapeCustomProduct() != null)
				line.put("sapeCustomProduct", g.getSapeCustomProduct().toJson());
			products.put(line);
		}
		JSONArray couponArray = new JSONArray();
		// Each coupon is sent by its id and value.
		for (Object o : coupons)
			couponArray.put(new JSONObject().put("id", ((CouponItem) o).id).put("value", ((CouponItem) o).value));
		return new JSONObject().put("subTotal", subTotal).put("total", total).put("coupons", couponArray).put("products", products);
	}
}
