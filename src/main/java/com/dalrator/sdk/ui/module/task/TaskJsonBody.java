/*
 * Builds the JSON request bodies for booth, product, order, shipping, price-change and referral
 * calls as static factories. Each builder fills a fresh JSONObject, often with a numeric or named
 * operation code and a modifdatetime stamp in whole seconds. Each builder returns the object even
 * when a put fails partway. Filters bound for booth and product queries pass through resetIds
 * first, which sorts the ids in their first id list ascending so equal sets of ids give the same
 * filter string. The constants fix the page sizes and the page value that means no page key.
 */
package com.dalrator.sdk.ui.module.task;

import android.text.TextUtils;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.handler.GpsLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskJsonBody {

	public static final int withProduct = 1;

	public static final int withNoProduct = 0;

	/**
	 * Sentinel page value: both order builders leave the page key out entirely when handed -1.
	 */
	public static final int defaultPage = -1;

	/**
	 * Fixed pageSize sent with both order searches.
	 */
	public static final int getOrderCount = 10;

	/**
	 * Page size for product lists, sent only when the normalized filter names no productIds list.
	 */
	public static final int productCount = 25;

	public static JSONObject json_GetCateNamesWithBoothIdAndCateId(String filter, int page) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("operation", 5);
			jsonObject.put("filter", filter);
			// Current time in whole seconds since the epoch, e.g. 12345 ms becomes 12; the other
			// builders stamp modifdatetime the same way.
			jsonObject.put("modifdatetime", System.currentTimeMillis() / 1000);
			jsonObject.put("page", page);
		} catch (JSONException e) {
			// A failing put is only logged; the object is returned with whatever keys were set
			// before it, as in every builder here.
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject json_GetBoothDetailsById(String boothId, String trim) {
		JSONObject jsonObject = new JSONObject();
		try {
			// trim is optional; a null trim adds no key.
			if (trim != null)
				jsonObject.put("trim", trim);
			jsonObject.put("modifdatetime", System.currentTimeMillis() / 1000);
			jsonObject.put("operation", 4);
			jsonObject.put("parentId", boothId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject json_GetBoothWithAddress(String filter, String sortWith, String trim, int page, long boothId) {
		JSONObject jsonObject = new JSONObject();
		try {
			// filter must be non-null, because resetIds hands it straight to Pattern.matcher.
			String filterStr = resetIds(filter);
			if (!TextUtils.isEmpty(sortWith))
				jsonObject.put("sortWith", sortWith);
			jsonObject.put("trim", trim);
			jsonObject.put("operation", 4);
			jsonObject.put("parentId", boothId);
			jsonObject.put("filter", filterStr);
			jsonObject.put("modifdatetime", System.currentTimeMillis() / 1000);
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject json_GetBoothByDisAndKeywords(String radius, String keywords, int page) {
		JSONObject jsonObject = new JSONObject();
		try {
			// With no last known location stored, the position is left out.
			GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
			String latitude = location == null ? null : location.getLatitude();
			String longitude = location == null ? null : location.getLongitude();
			jsonObject.put("radius", radius);
			jsonObject.put("longitude", longitude);
			jsonObject.put("assetKind", "booth");
			jsonObject.put("keywords", keywords);
			jsonObject.put("latitude", latitude);
			jsonObject.put("type", "location");
			jsonObject.put("page", page);
			jsonObject.put("maxPriority", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject json_getShippingBind(String order, String hiddenShippingFee, String notice, int shipmentStatus) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("operation", "shippingBind");
			jsonObject.put("order", order);
			jsonObject.put("hiddenShippingFee", hiddenShippingFee);
			jsonObject.put("notice", notice);
			jsonObject.put("shipmentStatus", shipmentStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 获取我的订单
	 *
	 * @param bookType
	 * @param page
	 * @return
	 */
	public static JSONObject makeLazyBossOrderJson(boolean background, int page, int bookType) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Only foreground requests carry bindBooth=1; with background true the body matches
			// json_GetLazyBossBindOrders.
			if (!background)// 前端
				jsonObject.put("bindBooth", 1);
			jsonObject.put("operation", "aysearch");
			// A page equal to defaultPage (-1) omits the key, so the request carries no page at
			// all.
			if (page != defaultPage)
				jsonObject.put("page", page);
			jsonObject.put("pageSize", getOrderCount);
			// bookType is nested as filters.withProducts, e.g. bookType 1 gives
			// "filters":{"withProducts":1}.
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("withProducts", bookType);
			jsonObject.put("filters", jsonObject1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject json_GetLazyBossBindOrders(int page, int bookType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("operation", "aysearch");
			if (page != defaultPage)
				jsonObject.put("page", page);
			jsonObject.put("pageSize", getOrderCount);
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("withProducts", bookType);
			jsonObject.put("filters", jsonObject1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject json_modifyOrder(String orderNumber, double newPrice, String tuningComment) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderNumber", orderNumber);
			// put(String, double) throws JSONException for a NaN or infinite price; the catch then
			// returns a body holding only orderNumber.
			jsonObject.put("newPrice", newPrice);
			jsonObject.put("tuningComment", tuningComment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject json_GetProductsNearBy(String filter, int page, String latitude, String longitude) {
		JSONObject jsonObject = new JSONObject();
		try {
			String filterStr = resetIds(filter);
			jsonObject.put("filter", filterStr);
			jsonObject.put("radius", page);
			jsonObject.put("latitude", latitude);
			jsonObject.put("longitude", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject json_GetProductDetailsById(String id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("modifdatetime", System.currentTimeMillis() / 1000);
			jsonObject.put("operation", 7);
			jsonObject.put("parentId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject json_GetProductsByFilter(String filter, String sortWith, int pageIndex) {
		JSONObject jsonObject = new JSONObject();
		try {
			String filterStr = resetIds(filter);
			jsonObject.put("filter", filterStr);
			if (!TextUtils.isEmpty(sortWith))
				jsonObject.put("sortWith", sortWith);
			jsonObject.put("page", pageIndex);
			// pageSize is sent only when the normalized filter has no productIds list, so a filter
			// naming exact product ids goes out without a page size.
			if (!filterStr.contains("productIds="))
				jsonObject.put("pageSize", productCount);
			jsonObject.put("operation", 7);
			jsonObject.put("modifdatetime", System.currentTimeMillis() / 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 微分销推荐
	 *
	 * @param refereeCode
	 * @return
	 */
	public static JSONObject makeYuemeiRecommend(String refereeCode) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", refereeCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 微分销获取下线
	 *
	 * @param page
	 * @param subUser
	 * @return
	 */
	public static JSONObject makeYuemeiGetMyClients(int page, String subUser) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", page);
			// subUser is optional; null leaves the key out.
			if (subUser != null)
				jsonObject.put("subUser", subUser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 微分销获取提成描述
	 *
	 * @param orderNumbers
	 * @return
	 */
	public static JSONObject makeSapeDownPaymentJson(String orderNumbers) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderNumber", orderNumbers);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject json_GetProductWithCategoryIds(String filter, String sortWith, int page) {
		JSONObject jsonObject = new JSONObject();
		try {
			String filterStr = resetIds(filter);
			jsonObject.put("operation", 7);
			if (!TextUtils.isEmpty(sortWith))
				jsonObject.put("sortWith", sortWith);
			// Same page-size rule as json_GetProductsByFilter.
			if (!filterStr.contains("productIds="))
				jsonObject.put("pageSize", productCount);
			jsonObject.put("filter", filterStr);
			jsonObject.put("modifdatetime", System.currentTimeMillis() / 1000);
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}


	/**
	 * Finds the first lowercase-prefixed "Ids=[...]" list holding only digits and commas, sorts
	 * its ids ascending and writes it back, leaving the rest of the filter untouched; e.g.
	 * "a&productIds=[3,1,2]" becomes "a&productIds=[1,2,3]". A filter with no such list, such as
	 * one whose list contains spaces, is returned unchanged.
	 */
	public static String resetIds(String filter) {
		Pattern pattern = Pattern.compile("(?:[a-z]*Ids=\\[)([0-9\\,]*)(?:\\])");
		Matcher matcher = pattern.matcher(filter);
		if (matcher.find()) {
			String filterItem = matcher.group();
			// The matched text holds exactly one '=', so splitting gives the key (e.g. productIds)
			// and the bracketed list, which parses directly as a JSON array.
			String[] strs = filterItem.split("=");
			if (strs.length == 2) {
				List<Integer> ids = new ArrayList<Integer>();
				String oldIdsStr = strs[1];
				try {
					JSONArray array = new JSONArray(oldIdsStr);
					int length = array.length();
					for (int i = 0; i < length; i++) {
						int id = array.getInt(i);
						ids.add(id);
					}
					sortIntegerList(ids, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The list is rebuilt without spaces, e.g. ids 1, 2, 3 give "[1,2,3]"; an empty
				// "[]" stays "[]".
				int length = ids.size();
				StringBuilder idsBuilder = new StringBuilder();
				idsBuilder.append("[");
				for (int i = 0; i < length; i++) {
					if (i == 0)
						idsBuilder.append(ids.get(i));
					else
						idsBuilder.append(",").append(ids.get(i));
				}
				idsBuilder.append("]");
				String newIdsStr = idsBuilder.toString();
				// replaceFirst rewrites only the first match of the pattern with its key and
				// sorted ids; any other "...Ids=[...]" list in the same filter is kept as is.
				filter = filter.replaceFirst("(?:[a-z]*Ids=\\[)([0-9\\,]*)(?:\\])", strs[0] + "=" + newIdsStr);
			}
		}
		return filter;
	}


	/**
	 * In-place insertion sort: each element is swapped leftward while out of order, ascending when
	 * isIncrease is true and descending otherwise; e.g. [3,1,2] becomes [1,3,2] and then [1,2,3].
	 * The same list object is returned.
	 */
	private static List sortIntegerList(List<Integer> list, boolean isIncrease) {
		int count = list.size();
		for (int i = 1; i < count; ++i) {
			for (int j = i; j > 0 && ((isIncrease && list.get(j) < list.get(j - 1)) || (!isIncrease && list.get(j) > list.get(j - 1))); --j) {
				int temp = list.get(j);
				list.set(j, list.get(j - 1));
				list.set(j - 1, temp);
			}
		}
		return list;
	}
}
