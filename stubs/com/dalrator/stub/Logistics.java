// Stand-in for the app's server: the logistics apps' goods and bids. A user's released goods are
// the catalog products the user posted ("poster"); drivers bid on them, the poster sees the bids
// and accepts one, which takes the goods and makes the order (the poster buys, the bidder carries).
package com.dalrator.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

final class Logistics {
	static final int PAGE_SIZE = 10;

	private final Function<String, Tenant> tenants;
	private final Accounts accounts;
	private final Orders orders;
	// app key -> bids {pid, seller (phone), price, hasDeal, time}
	private final Map<String, List<JSONObject>> bids = new ConcurrentHashMap<>();

	Logistics(Function<String, Tenant> tenants, Accounts accounts, Orders orders) {
		this.tenants = tenants;
		this.accounts = accounts;
		this.orders = orders;
	}

	static boolean handles(String route) {
		return route.startsWith("/zapp/bid/") || route.equals("/zapp/products/released") || route.equals("/zapp/users/nearby");
	}

	// the users (but the asking one) whose position is within the radius, nearest first, paged
	private void nearby(HttpExchange ex, String appKey, JSONObject asking, JSONObject req) throws IOException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject u : accounts.users(appKey))
			if (u.getJSONArray("addresses") != null && u != asking)
				found.add(u);
		JSONArray out = new JSONArray();
		for (JSONObject u : Catalog.page(Catalog.within(found, req), req, PAGE_SIZE)) {
			JSONObject place = u.getJSONArray("addresses").getJSONObject(0);
			JSONObject o = Accounts.err("user", Accounts.view(u, false));
			o.put("lat", place.get("latitude"));
			o.put("lon", place.get("longitude"));
			out.add(o);
		}
		Accounts.reply(ex, 200, out);
	}

	/** The bids a tenant's seed holds. */
	synchronized void seed(String appKey, JSONArray seeded) {
		List<JSONObject> list = bids.computeIfAbsent(appKey, k -> new ArrayList<>());
		for (int i = 0; seeded != null && i < seeded.size(); i++)
			list.add(JSON.parseObject(seeded.getJSONObject(i).toJSONString()));
	}

	/** A tenant's bids themselves, for the other bid calls (used under this object's lock). */
	synchronized List<JSONObject> live(String appKey) {
		return bids.computeIfAbsent(appKey, k -> new ArrayList<>());
	}

	/** The tenant's bids are those of the other tenant. */
	synchronized void share(String key, String of) {
		bids.put(key, bids.computeIfAbsent(of, k -> new ArrayList<>()));
	}

	/** A tenant's bids, for tests. */
	synchronized List<JSONObject> bids(String appKey) {
		return new ArrayList<>(bids.getOrDefault(appKey, List.of()));
	}

	synchronized void handle(HttpExchange ex, String route, String appKey, Map<String, String> query, String body) throws IOException {
		Tenant t = tenants.apply(appKey);
		JSONObject user = accounts.sessionUser(ex, appKey);
		if (t != null && route.equals("/zapp/users/nearby")) {
			nearby(ex, appKey, user, Accounts.body(body));
			return;
		}
		if (t == null || user == null) {
			Accounts.reply(ex, 401, Accounts.err("errcode", "1"));
			return;
		}
		String phone = user.getString("phone");
		List<JSONObject> all = bids.computeIfAbsent(appKey, k -> new ArrayList<>());
		JSONObject paging = Accounts.err("page", query.get("page"));
		long pid = Tenant.toLong(query.get("pid"), -1);
		switch (route) {
		case "/zapp/products/released": {
			// the user's goods still open for bids
			Accounts.reply(ex, 200, posted(t, phone, p -> dealOn(all, p.getLongValue("id")) == null, paging));
			break;
		}
		case "/zapp/bid/products": {
			// the goods the user bid on, with the user's bid
			JSONArray out = new JSONArray();
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject b : all)
				if (phone.equals(b.getString("seller")))
					mine.add(0, b);
			for (JSONObject b : Catalog.page(mine, paging, PAGE_SIZE)) {
				JSONObject entry = new JSONObject();
				entry.put("productInfo", Orders.product(t, b.getLongValue("pid")));
				entry.put("goodsBid", bidView(appKey, b));
				out.add(entry);
			}
			Accounts.reply(ex, 200, out);
			break;
		}
		case "/zapp/bid/list": {
			JSONObject goods = Orders.product(t, pid);
			if (goods == null || !phone.equals(goods.getString("poster"))) {
				Accounts.reply(ex, 403, Accounts.failure("不是您发布的货物"));
				break;
			}
			JSONArray out = new JSONArray();
			for (JSONObject b : all)
				if (b.getLongValue("pid") == pid)
					out.add(bidView(appKey, b));
			Accounts.reply(ex, 200, out);
			break;
		}
		case "/zapp/bid/confirm":
			confirm(ex, appKey, t, phone, all, pid, query.get("sid"));
			break;
		default:
			Accounts.reply(ex, 404, Accounts.err("err", 404));
		}
	}

	// the poster accepts the bid of the driver whose imageId is sid: the bid is dealt and the order made
	private void confirm(HttpExchange ex, String appKey, Tenant t, String phone, List<JSONObject> all, long pid, String sid)
			throws IOException {
		JSONObject goods = Orders.product(t, pid);
		JSONObject bid = bidOf(appKey, all, pid, sid);
		String refused = goods == null || !phone.equals(goods.getString("poster")) ? "不是您发布的货物"
				: bid == null ? "没有该车主的报价" : dealOn(all, pid) != null ? "该货物已有中标车主" : null;
		if (refused != null) {
			JSONObject o = Accounts.err("isSuccess", false);
			o.put("responseMsg", refused);
			Accounts.reply(ex, 400, o);
			return;
		}
		bid.put("hasDeal", true);
		JSONArray route = goods.getJSONArray("addresses");
		JSONObject order = orders.deal(appKey, phone, bid.getString("seller"), goods, new BigDecimal(bid.getString("price")),
				route == null ? new JSONArray() : route);
		JSONObject o = Accounts.err("isSuccess", true);
		o.put("responseMsg", "已选择该车主");
		o.put("orderNumber", order.getString("orderSerialNumber"));
		Accounts.reply(ex, 200, o);
	}

	/** The products the user posted that pass the test, newest first, the page asked for. */
	static JSONArray posted(Tenant t, String phone, Predicate<JSONObject> test, JSONObject paging) {
		List<JSONObject> found = t.catalog.products(p -> phone.equals(p.getString("poster")) && test.test(p));
		found.sort(Comparator.comparingLong((JSONObject p) -> -Tenant.toLong(p.get("newFrom"), 0)));
		return new JSONArray(new ArrayList<Object>(Catalog.page(found, paging, PAGE_SIZE)));
	}

	/** The bid on the goods pid of the bidder whose imageId is sid, or null. */
	JSONObject bidOf(String appKey, List<JSONObject> all, long pid, String sid) {
		JSONObject bid = null;
		for (JSONObject b : all) {
			JSONObject seller = accounts.user(appKey, b.getString("seller"));
			if (b.getLongValue("pid") == pid && seller != null && sid != null && sid.equals(seller.getString("imageId")))
				bid = b;
		}
		return bid;
	}

	/** The dealt bid on the goods pid, or null. */
	static JSONObject dealOn(List<JSONObject> all, long pid) {
		for (JSONObject b : all)
			if (b.getLongValue("pid") == pid && b.getBooleanValue("hasDeal"))
				return b;
		return null;
	}

	private JSONObject bidView(String appKey, JSONObject b) {
		JSONObject o = new JSONObject();
		JSONObject seller = accounts.user(appKey, b.getString("seller"));
		o.put("seller", seller == null ? new JSONObject() : Accounts.view(seller, false));
		o.put("price", b.get("price"));
		o.put("hasDeal", b.getBooleanValue("hasDeal"));
		return o;
	}
}
