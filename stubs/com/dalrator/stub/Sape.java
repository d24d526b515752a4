// Stand-in for the app's server: the SAPE tailoring orders (custom clothes sent with their
// measurements and style pictures, paid in instalments with numbers of their own, and bookings of a
// measuring visit, finished once paid).
package com.dalrator.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;

final class Sape {

	private static int serial;

	/**
	 * The order body of a post: a multipart order's requestData, with each custom line's pictures
	 * kept and named by their ids (customImgs); any other body as it is.
	 */
	static String orderBody(HttpExchange ex, String appKey, byte[] raw, String body, Forum forum) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/"))
			return body;
		Map<String, Object> parts = Multipart.parse(type, raw);
		JSONObject req = Accounts.body((String) parts.getOrDefault("requestData", ""));
		JSONArray files = (JSONArray) parts.get("files");
		List<String> ids = files.isEmpty() ? List.of() : forum.keep(appKey, files);
		JSONArray lines = req.getJSONObject("cart") == null ? null : req.getJSONObject("cart").getJSONArray("products");
		for (int i = 0; lines != null && i < lines.size(); i++) {
			JSONObject custom = lines.getJSONObject(i).getJSONObject("sapeCustomProduct");
			JSONArray names = custom == null ? null : custom.getJSONArray("imageList");
			JSONArray images = new JSONArray();
			for (int f = 0; names != null && f < files.size(); f++)
				if (names.contains(files.getJSONObject(f).getString("filename")))
					images.add(ids.get(f));
			if (custom != null)
				lines.getJSONObject(i).put("customImgs", images);
		}
		return req.toJSONString();
	}

	/** A custom line keeps its measurements and pictures. */
	static void customLine(JSONObject line, JSONObject entry) {
		if (line.containsKey("sapeCustomProduct")) {
			entry.put("sapeCustomProduct", line.getJSONObject("sapeCustomProduct"));
			entry.put("customImgs", line.getJSONArray("customImgs") == null ? new JSONArray() : line.getJSONArray("customImgs"));
		}
	}

	/**
	 * The instalments an order is posted with, which must add up to its total; null for none.
	 */
	static JSONArray instalments(JSONObject req, java.math.BigDecimal total) throws Orders.Refused {
		JSONArray amounts = req.getJSONArray("downPayments");
		if (amounts == null)
			return null;
		JSONArray instalments = new JSONArray();
		java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
		for (int i = 0; i < amounts.size(); i++) {
			JSONObject d = new JSONObject();
			d.put("amount", amounts.getBigDecimal(i));
			d.put("paid", false);
			sum = sum.add(amounts.getBigDecimal(i));
			instalments.add(d);
		}
		if (instalments.isEmpty() || sum.compareTo(total) != 0)
			throw new Orders.Refused(400, 4012, "预付款与订单金额不符");
		return instalments;
	}

	/** The number of the order's next unpaid instalment, given one when it has none. */
	static JSONObject downPayment(JSONObject order) {
		JSONObject out = new JSONObject();
		String number = number(order);
		if (number == null) {
			out.put("err", 4013);
			out.put("msg", "没有待付的预付款");
		} else {
			out.put("err", 0);
			out.put("downPaymentNumber", number);
		}
		return out;
	}

	static String number(JSONObject order) {
		JSONArray instalments = order.getJSONArray("downPayments");
		for (int i = 0; instalments != null && i < instalments.size(); i++) {
			JSONObject d = instalments.getJSONObject(i);
			if (!d.getBooleanValue("paid")) {
				if (d.getString("number") == null)
					d.put("number", "D" + order.getString("orderSerialNumber") + "-" + (i + 1) + "-" + ++serial);
				return d.getString("number");
			}
		}
		return null;
	}

	/**
	 * Records an instalment paid by its number (Alipay's notice, which no stand-in sends: tests
	 * call it); the last one pays the order.
	 */
	static boolean paid(JSONObject order, String number) {
		JSONArray instalments = order.getJSONArray("downPayments");
		boolean found = false, all = true;
		for (int i = 0; instalments != null && i < instalments.size(); i++) {
			JSONObject d = instalments.getJSONObject(i);
			if (number.equals(d.getString("number"))) {
				d.put("paid", true);
				found = true;
			}
			all &= d.getBooleanValue("paid");
		}
		if (found && all)
			order.put("paymentStatus", 220);
		return found;
	}

	/** A paid booking of a measuring visit (spotLayout 74) is finished without being shipped. */
	static boolean paidBooking(JSONObject order) {
		if (order.getIntValue("paymentStatus") != 220)
			return false;
		for (Object line : order.getJSONArray("products"))
			if (((JSONObject) line).getJSONObject("product").getIntValue("spotLayout") == 74)
				return true;
		return false;
	}
}
