/*
 * Parses the coupons array of a reply into public fields. Whether a coupon is usable depends on
 * its state alone; endTime is kept as text and never compared to the clock.
 */
package com.dalrator.sdk.ui.module.userinfo.coupon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A coupon of the user: what it takes off an order (value) and whether it can still be used.
 */
public class CouponItem {

	public String id;
	public String title;
	public double value;
	public String endTime;
	public String state;

	/**
	 * The coupons of a coupon list reply; none when the text is no such list.
	 */
	public static List<CouponItem> getCouponItems(String json) {
		List<CouponItem> items = new ArrayList<CouponItem>();
		try {
			// A missing coupons key or bad JSON jumps to the catch. Coupons parsed before the
			// error are kept and the rest are dropped.
			JSONArray array = new JSONObject(json).getJSONArray("coupons");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				CouponItem item = new CouponItem();
				item.id = o.optString("id");
				item.title = o.optString("title");
				item.value = o.optDouble("value", 0);
				item.endTime = o.optString("endTime");
				item.state = o.optString("state");
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Only the exact state "unused" counts; null or any other text does not.
	 */
	public boolean canUse() {
		return "unused".equals(state);
	}
}
