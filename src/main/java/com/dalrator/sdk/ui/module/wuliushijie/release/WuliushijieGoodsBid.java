/*
 * A bid parsed from JSON: the seller, the price and the deal flag. The list form skips array
 * entries that are not objects.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.helpers.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A driver's bid on goods, as CR_buyer_bids_product lists them: the driver (seller), the price,
 * and whether the goods' owner has accepted it.
 */
public class WuliushijieGoodsBid {

	public UserInfo seller;
	public String price;
	private boolean hasDeal;

	public static WuliushijieGoodsBid getWuliushijieGoodsBid(JSONObject o) {
		WuliushijieGoodsBid bid = new WuliushijieGoodsBid();
		JSONObject seller = o.optJSONObject("seller");
		// A missing seller is parsed from "{}", so what seller holds then depends on how
		// UserInfo.getUserInfo treats an empty object.
		bid.seller = UserInfo.getUserInfo(seller == null ? "{}" : seller.toString());
		bid.price = o.optString("price");
		// A missing price becomes "" and a missing hasDeal becomes false.
		bid.hasDeal = o.optBoolean("hasDeal");
		return bid;
	}

	/**
	 * The bids of a JSON array text; an empty list when the text is no array.
	 */
	public static List getWuliushijieGoodsBids(String json) {
		List list = new ArrayList();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++)
				if (array.optJSONObject(i) != null)
					list.add(getWuliushijieGoodsBid(array.optJSONObject(i)));
		} catch (Exception e) {
		}
		return list;
	}

	public boolean hasDeal() {
		return hasDeal;
	}

	/**
	 * Changes only this object; nothing here sends the change anywhere.
	 */
	public void setHasDeal(boolean hasDeal) {
		this.hasDeal = hasDeal;
	}
}
