// Stand-in for the app's server: the carpool apps' calls. The passengers' and the drivers' apps share
// one tenant's data (the drivers' tenant names it as "dataOf"; keys here are the calling app's). A driver (a user of the group 车主,
// whose car type the audit gave) releases trips with seats and a price in his booth; a passenger
// releases ride requests (riders, no price) in the tenant's shared booth; drivers bid on requests;
// the passenger takes a bid, which prices the request and binds the driver; booking takes seats.
package com.dalrator.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

final class Sanjinxing {
	static final String DRIVER_GROUP = "车主";

	private final Function<String, Tenant> tenants;
	private final Accounts accounts;
	private final Forum forum;
	private final Logistics logistics;
	// the data keys of carpool tenants, and the keys of the drivers' apps
	private final Set<String> carpools = ConcurrentHashMap.newKeySet();
	private final Set<String> driverApps = ConcurrentHashMap.newKeySet();

	Sanjinxing(Function<String, Tenant> tenants, Accounts accounts, Forum forum, Logistics logistics) {
		this.tenants = tenants;
		this.accounts = accounts;
		this.forum = forum;
		this.logistics = logistics;
	}

	/** A carpool tenant of the seed: its seeded trips and requests get their authors. */
	void seed(String key, JSONObject seed) {
		if (!seed.getBooleanValue("carpool"))
			return;
		carpools.add(key);
		if (seed.getString("dataOf") != null) {
			driverApps.add(key);
			return;
		}
		JSONArray products = seed.getJSONArray("products");
		for (int i = 0; products != null && i < products.size(); i++) {
			JSONObject p = tenants.apply(key).catalog.stored(products.getJSONObject(i).getLongValue("id"));
			p.put("cloudAuthor", author(key, p.getString("poster")));
			p.put("seats", true);
		}
	}

	boolean handles(String route, String appKey) {
		return carpools.contains(appKey) && (route.equals("/zapp/products/release") || route.equals("/zapp/products/all") || route.equals("/zapp/categories/release")
				|| route.equals("/zapp/bid/add") || route.equals("/zapp/bid/confirm") || route.equals("/zapp/products/nearby"));
	}

	synchronized void handle(HttpExchange ex, String route, String dataKey, byte[] raw, Map<String, String> query)
			throws IOException {
		Tenant t = tenants.apply(dataKey);
		if (route.equals("/zapp/products/nearby")) {
			nearby(ex, t, Accounts.body(new String(raw, StandardCharsets.UTF_8)));
			return;
		}
		JSONObject user = accounts.sessionUser(ex, dataKey);
		if (user == null) {
			Accounts.reply(ex, 401, Accounts.err("errcode", "1"));
			return;
		}
		List<String> mine = Owners.booths(user);
		Map<String, Object> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), raw);
		JSONObject req = Accounts.body((String) parts.getOrDefault("requestData", ""));
		try {
			switch (route) {
			case "/zapp/products/release":
				release(ex, dataKey, driverApps.contains(dataKey), t, user, mine, req, (JSONArray) parts.get("files"));
				break;
			case "/zapp/products/all":
				// all the user's trips and requests
				Accounts.reply(ex, 200, Logistics.posted(t, user.getString("phone"), p -> true, Accounts.err("page", query.get("page"))));
				break;
			case "/zapp/categories/release": {
				String booth = String.valueOf(req.get("booth"));
				if (!mine.contains(booth))
					throw new Orders.Refused(403, 4009, "不是您的商家");
				if (req.getString("name") == null || req.getString("name").isBlank())
					throw new Orders.Refused(400, 4001, "请输入分类名称");
				JSONObject o = Accounts.err("err", 0);
				o.put("id", String.valueOf(t.catalog.addCategory(booth, req.getString("name").trim())));
				Accounts.reply(ex, 200, o);
				break;
			}
			case "/zapp/bid/add":
				bid(ex, dataKey, t, user, Accounts.body(new String(raw, StandardCharsets.UTF_8)));
				break;
			default:
				confirm(ex, dataKey, t, user, Tenant.toLong(query.get("pid"), -1), query.get("sid"));
			}
		} catch (IllegalArgumentException e) {
			Accounts.reply(ex, 400, new Orders.Refused(400, 4001, e.getMessage()).reply);
		} catch (Orders.Refused r) {
			Accounts.reply(ex, r.status, r.reply);
		}
	}

	// a driver's trip in his booth (the category he names), a passenger's request in the shared
	// booth; or the deletion of one's own (delete true)
	private void release(HttpExchange ex, String dataKey, boolean driver, Tenant t, JSONObject user, List<String> mine,
			JSONObject req, JSONArray files) throws IOException, Orders.Refused {
		String phone = user.getString("phone");
		if (req.getBooleanValue("delete")) {
			JSONObject p = t.catalog.stored(Tenant.toLong(req.get("pid"), -1));
			if (p == null)
				throw new Orders.Refused(404, 4002, "行程不存在");
			if (!phone.equals(p.getString("poster")))
				throw new Orders.Refused(403, 4009, "不是您发布的行程");
			t.catalog.removeProduct(p.getLongValue("id"));
			Accounts.reply(ex, 200, Accounts.err("err", 0));
			return;
		}
		if (driver && !isDriver(user))
			throw new Orders.Refused(403, 4009, "请先申请成为司机");
		String booth = t.catalog.boothOfCategory(String.valueOf(req.get("categoryId")));
		JSONObject b = booth == null ? null : t.catalog.booth(booth);
		if (b == null)
			throw new Orders.Refused(400, 4001, "请选择商品归类");
		if (driver ? !mine.contains(booth) : !b.getBooleanValue("shared"))
			throw new Orders.Refused(403, 4009, "不是您的商家");
		if (!driver)
			req.put("price", 0);
		JSONObject saved = t.catalog.saveProduct(booth, null, req, () -> forum.keep(dataKey, files),
				t.appInfo().getJSONArray("attributeSet"));
		JSONObject p = t.catalog.stored(saved.getLongValue("id"));
		p.put("poster", phone);
		p.put("newFrom", String.valueOf(System.currentTimeMillis() / 1000));
		p.put("cloudAuthor", author(dataKey, phone));
		p.put("seats", true);
		if (driver)
			p.put("courier", phone);
		JSONObject o = Accounts.err("err", 0);
		o.put("id", p.get("id"));
		Accounts.reply(ex, 200, o);
	}

	// a driver's price for a passenger's open request; a second bid of his replaces the first
	private void bid(HttpExchange ex, String dataKey, Tenant t, JSONObject user, JSONObject req)
			throws IOException, Orders.Refused {
		if (!isDriver(user))
			throw new Orders.Refused(403, 4009, "请先申请车主");
		JSONObject p = t.catalog.stored(Tenant.toLong(req.get("pid"), -1));
		JSONObject b = p == null ? null : t.catalog.booth(p.getString("boothId"));
		if (b == null || !b.getBooleanValue("shared"))
			throw new Orders.Refused(404, 4002, "行程不存在");
		BigDecimal price;
		try {
			price = new BigDecimal(String.valueOf(req.get("price")));
		} catch (NumberFormatException e) {
			price = BigDecimal.ZERO;
		}
		if (price.signum() <= 0)
			throw new Orders.Refused(400, 4001, "请填写正确的竞标价格");
		synchronized (logistics) {
			List<JSONObject> all = logistics.live(dataKey);
			if (Logistics.dealOn(all, p.getLongValue("id")) != null)
				throw new Orders.Refused(400, 4012, "该行程已选定司机");
			all.removeIf(other -> other.getLongValue("pid") == p.getLongValue("id") && user.getString("phone").equals(other.getString("seller")));
			JSONObject bid = new JSONObject();
			bid.put("pid", p.getLongValue("id"));
			bid.put("seller", user.getString("phone"));
			bid.put("price", price.toPlainString());
			bid.put("hasDeal", false);
			bid.put("time", String.valueOf(System.currentTimeMillis() / 1000));
			all.add(bid);
		}
		Accounts.reply(ex, 200, Accounts.err("err", 0));
	}

	// the passenger takes the bid of the driver whose picture id is sid: the request takes the
	// bid's price and the driver carries it (the order is placed on the pay screen)
	private void confirm(HttpExchange ex, String dataKey, Tenant t, JSONObject user, long pid, String sid)
			throws IOException, Orders.Refused {
		JSONObject p = t.catalog.stored(pid);
		if (p == null || !user.getString("phone").equals(p.getString("poster")))
			throw new Orders.Refused(403, 4009, "不是您发布的行程");
		synchronized (logistics) {
			List<JSONObject> all = logistics.live(dataKey);
			if (Logistics.dealOn(all, pid) != null)
				throw new Orders.Refused(400, 4012, "该行程已选定司机");
			JSONObject chosen = logistics.bidOf(dataKey, all, pid, sid);
			if (chosen == null)
				throw new Orders.Refused(404, 4002, "没有该司机的报价");
			chosen.put("hasDeal", true);
			p.put("sellPrice", new BigDecimal(chosen.getString("price")));
			p.put("courier", chosen.getString("seller"));
		}
		Accounts.reply(ex, 200, Accounts.err("err", 0));
	}

	// the trips or requests (filter) within the radius (metres) of the posted position
	private void nearby(HttpExchange ex, Tenant t, JSONObject req) throws IOException {
		String filter = req.getString("filter") == null ? "" : req.getString("filter");
		double lat = req.getDoubleValue("latitude"), lon = req.getDoubleValue("longitude");
		double radius = req.getDoubleValue("radius");
		List<JSONObject> found = t.catalog.products(p -> p.getBooleanValue("seats")
				&& String.valueOf(p.getString("metaKeywords")).contains(filter)
				&& Catalog.metres(lat, lon, p.getDoubleValue("latitude"), p.getDoubleValue("longitude")) <= radius);
		Accounts.reply(ex, 200, Accounts.err("asset", new JSONArray(new ArrayList<Object>(found))));
	}

	/** An order as a carpool app lists it: with the passenger, the driver of each trip and whom the viewer rated. */
	JSONObject orderView(String dataKey, JSONObject o, JSONObject viewer) {
		if (!carpools.contains(dataKey))
			return o;
		JSONObject v = new JSONObject(new LinkedHashMap<>(o));
		JSONObject buyer = author(dataKey, o.getString("buyer"));
		JSONObject driver = author(dataKey, o.getString("courier"));
		v.put("buyerInfo", buyer);
		JSONObject sellers = new JSONObject();
		for (Object line : o.getJSONArray("products"))
			if (driver != null)
				sellers.put(((JSONObject) line).getJSONObject("product").getString("id"), driver);
		v.put("sellers", sellers);
		JSONObject other = viewer.getString("phone").equals(o.getString("buyer")) ? driver : buyer;
		JSONArray rated = new JSONArray();
		if (other != null) {
			String otherId = id(other), viewerId = id(viewer);
			for (JSONObject r : forum.ratings(dataKey, "user", otherId))
				if (viewerId.equals(r.getString("user")))
					rated.add(otherId);
		}
		v.put("ratedUsers", rated);
		return v;
	}

	/** Approves a driver's pending audit: the user joins 车主 with the car type and plate of the application. */
	synchronized void approve(String dataKey, String phone) {
		JSONObject user = accounts.user(dataKey, phone);
		JSONObject application = null;
		for (JSONObject a : accounts.applications(dataKey))
			if (phone.equals(a.getString("phone")) && "pending".equals(a.getString("state")))
				application = a;
		if (user == null || application == null)
			throw new IllegalArgumentException("no pending application of " + phone);
		String[] parts = String.valueOf(application.getJSONObject("requestData").getString("comment")).split("，");
		user.put("carType", parts[0]);
		if (parts.length > 2)
			user.put("carNumber", parts[1]);
		if (user.getJSONArray("groups") == null)
			user.put("groups", new JSONArray());
		user.getJSONArray("groups").add(DRIVER_GROUP);
		application.put("state", "approved");
	}

	private static boolean isDriver(JSONObject user) {
		return user.getJSONArray("groups") != null && user.getJSONArray("groups").contains(DRIVER_GROUP);
	}

	private JSONObject author(String dataKey, String phone) {
		JSONObject user = phone == null ? null : accounts.user(dataKey, phone);
		return user == null ? null : Accounts.view(user, false);
	}

	private static String id(JSONObject user) {
		return user.getString("imageId") != null ? user.getString("imageId") : user.getString("userId");
	}
}
