/*
 * Parses the goods a driver has bid on, pairing each product with his bid.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods a driver has bid on, as CR_bid_products lists them.
 */
public class WuliushijieSijiGoods {

	public MerchantsProduct productInfo;
	/**
	 * The driver's own bid on the goods.
	 */
	public WuliushijieGoodsBid goodsBid;

	/**
	 * The entries of the reply's array that hold a product; an empty list when the reply is no
	 * array.
	 */
	public static List getWuliushijieSijiGoodsList(String json) {
		List list = new ArrayList();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				// Entries that are not objects pass null to getMerchantsProduct. Any entry for
				// which it returns null is left out.
				MerchantsProduct product = MerchantsProduct.getMerchantsProduct(o == null ? null : o.optJSONObject("productInfo"));
				if (product != null) {
					WuliushijieSijiGoods goods = new WuliushijieSijiGoods();
					goods.productInfo = product;
					JSONObject bid = o.optJSONObject("goodsBid");
					// A missing goodsBid is parsed from an empty object, so goodsBid is never
					// null: its price is "", hasDeal is false, and its seller comes from "{}".
					goods.goodsBid = WuliushijieGoodsBid.getWuliushijieGoodsBid(bid == null ? new JSONObject() : bid);
					list.add(goods);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}
}
