// Stand-in for the app's server: a small replacement written for tests and runs (orders: created
// from the posted goods and address with totals from the stored prices, listed per user, their
// states changed by the order state machine, changed orders).
package com.dalrator.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

final class Orders {
	static final int PAGE_SIZE = 10;
	// paymentStatus: 200 unpaid, 211 cash on delivery, 213 cash received, 220 paid;
	// shippingStatus: 10 packed, 11 in delivery, 14 signed, 20/21/23 return asked/allowed/done;
	// serviceStatus 30 done; orderStatus 4 cancelled
	static final int UNPAID = 200, CASH_ON_DELIVERY = 211, CASH_RECEIVED = 213;

	private final Function<String, Tenant> tenants;
	private final Accounts accounts;
	private final Map<String, List<JSONObject>> orders = new ConcurrentHashMap<>();
	private int serial;
	Sanjinxing carpool;

	Orders(Function<String, Tenant> tenants, Accounts accounts) {
		this.tenants = tenants;
		this.accounts = accounts;
	}

	/** A tenant's stored orders, newest first, for tests. */
	synchronized List<JSONObject> orders(String appKey) {
		return new ArrayList<>(orders.getOrDefault(appKey, List.of()));
	}

	synchronized void handle(HttpExchange ex, String route, String appKey, String body) throws IOException {
		Tenant t = tenants.apply(appKey);
		JSONObject user = accounts.sessionUser(ex, appKey);
		if (t == null || user == null) {
			Accounts.reply(ex, 401, err(401, "请先登录"));
			return;
		}
		JSONObject req = Accounts.body(body);
		List<JSONObject> mine = orders.computeIfAbsent(appKey, k -> new ArrayList<>());
		String phone = user.getString("phone");
		if (route.startsWith("/zapp/order/new/")) {
			String way = route.substring("/zapp/order/new/".length());
			JSONObject old = req.getString("oldOrder") == null ? null : find(mine, req.getString("oldOrder"));
			if (req.getString("oldOrder") != null && old == null)
				Accounts.reply(ex, 400, err(4004, "订单不存在"));
			else
				try {
					Accounts.reply(ex, 200, place(appKey, t, user, mine, req, way, old));
				} catch (Refused r) {
					Accounts.reply(ex, r.status, r.reply);
				}
		} else if (route.equals("/zapp/order/list")) {
			// a booth's orders (bindBooth), a driver's (tasks), else the user's as buyer or courier
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject o : mine)
				if (req.containsKey("bindBooth") ? owns(user, o) || phone.equals(o.getString("courier"))
						: "tasks".equals(req.getString("operation")) ? phone.equals(o.getString("courier"))
								: phone.equals(o.getString("buyer")) || phone.equals(o.getString("courier")))
					found.add(o);
			JSONObject out = new JSONObject();
			JSONArray page = new JSONArray();
			for (JSONObject o : Catalog.page(found, req, PAGE_SIZE))
				page.add(carpool.orderView(appKey, o, user));
			out.put("orders", page);
			Accounts.reply(ex, 200, out);
		} else {
			JSONObject o = find(mine, req.getString(req.containsKey("order") ? "order" : "orderNumber"));
			if (o == null)
				Accounts.reply(ex, 404, err(4004, "订单不存在"));
			else if (route.equals("/zapp/order/state"))
				Accounts.reply(ex, 200, state(o, null));
			else if (route.equals("/zapp/order/update"))
				Accounts.reply(ex, 200, update(o, req));
			else if (route.startsWith("/zapp/order/modify/"))
				Accounts.reply(ex, 200, modifyTotal(o, req));
			else if (route.equals("/zapp/order/downpayment"))
				Accounts.reply(ex, 200, Sape.downPayment(o));
			else if (route.equals("/zapp/order/cashnotify"))
				Accounts.reply(ex, 200, cashReceived(o));
			else if (route.equals("/zapp/order/shipping"))
				Accounts.reply(ex, 200, bindCourier(o, req, phone));
			else
				Accounts.reply(ex, 404, err(404, "no such call"));
		}
	}

	/** A refused order: the HTTP status and the reply. */
	static final class Refused extends Exception {
		final int status;
		final JSONObject reply;

		Refused(int status, int err, String msg) {
			super(msg);
			this.status = status;
			this.reply = err(err, msg);
		}
	}

	/** The tenant's orders are those of the other tenant. */
	synchronized void share(String key, String of) {
		orders.put(key, orders.computeIfAbsent(of, k -> new ArrayList<>()));
	}

	/** Orders a tenant's seed holds, placed as their buyers would place them. */
	synchronized void seed(String appKey, JSONArray seeded) {
		for (int i = 0; seeded != null && i < seeded.size(); i++) {
			JSONObject s = seeded.getJSONObject(i);
			JSONObject buyer = new JSONObject();
			buyer.put("phone", s.getString("buyer"));
			try {
				List<JSONObject> list = orders.computeIfAbsent(appKey, k -> new ArrayList<>());
				place(appKey, tenants.apply(appKey), buyer, list, s, s.getString("way"), null);
				// instalments paid before the run
				for (int n = 0; n < s.getIntValue("paidInstalments"); n++)
					Sape.paid(list.get(0), Sape.number(list.get(0)));
				// an order seeded further on (paid, done)
				for (String state : new String[] { "paymentStatus", "serviceStatus" })
					if (s.containsKey(state))
						list.get(0).put(state, s.getIntValue(state));
			} catch (Refused e) {
				throw new IllegalArgumentException("seed order " + i + ": " + e.getMessage());
			}
		}
	}

	// a new order, or a changed one (oldOrder): prices are the stored ones, except that a change
	// takes the prices posted for it
	private JSONObject place(String appKey, Tenant t, JSONObject user, List<JSONObject> mine, JSONObject req, String way,
			JSONObject old) throws Refused {
		JSONObject cart = req.getJSONObject("cart");
		JSONArray lines = cart == null ? null : cart.getJSONArray("products");
		if (lines == null || lines.isEmpty())
			throw new Refused(400, 4001, "购物车是空的");
		if (old != null && !user.getString("phone").equals(old.getString("buyer")) && !owns(user, old))
			throw new Refused(403, 4009, "无权修改此订单");
		if (old != null && (old.getIntValue("shippingStatus") >= 11 || old.getIntValue("orderStatus") == 4
				|| old.getIntValue("paymentStatus") >= CASH_RECEIVED))
			throw new Refused(400, 4010, "订单已付款或已发货，不能修改");
		JSONArray addresses = req.getJSONArray("addresses");
		boolean ships = false;
		JSONArray products = new JSONArray();
		JSONObject byProducts = new JSONObject(new LinkedHashMap<>()), byBooths = new JSONObject(new LinkedHashMap<>());
		JSONObject directory = new JSONObject(new LinkedHashMap<>());
		Map<String, BigDecimal> boothAmounts = new LinkedHashMap<>();
		BigDecimal subTotal = BigDecimal.ZERO;
		JSONObject booth = null;
		for (int i = 0; i < lines.size(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject p = product(t, line.getLongValue("pid"));
			int quantity = line.getIntValue("quantity");
			if (p == null || quantity < 1)
				throw new Refused(400, 4002, "商品不存在");
			// a service product (a membership) is sent nowhere
			ships |= !p.getBooleanValue("service");
			int stock = p.getJSONObject("inventory") == null ? 0 : p.getJSONObject("inventory").getIntValue("quantity");
			if (stock > 0 && quantity > stock)
				throw new Refused(400, 4003, p.getString("name") + " 库存不足");
			// a trip's seats (or a request's riders) are taken by the booking
			if (old == null && p.getBooleanValue("seats") && quantity > stock)
				throw new Refused(400, 4003, "座位已被抢空");
			BigDecimal price = old != null ? new BigDecimal(line.getString("price")) : storedPrice(p, line.getIntValue("valueSetId"));
			if (old == null && price.compareTo(new BigDecimal(line.getString("price"))) != 0)
				throw new Refused(400, 4005, "商品价格已变动");
			BigDecimal lineTotal = price.multiply(BigDecimal.valueOf(quantity));
			subTotal = subTotal.add(lineTotal);
			String boothId = p.getString("boothId");
			boothAmounts.merge(boothId, lineTotal, BigDecimal::add);
			// every place gets its own (deep) copy: a JSON value met twice is written as a reference
			if (booth == null)
				booth = booth(t, boothId);
			directory.put(boothId, booth(t, boothId));
			JSONObject category = new JSONObject();
			category.put("id", p.getString("categoryId"));
			JSONObject by = new JSONObject();
			by.put("cloudBooth", booth(t, boothId));
			by.put("cloudCategory", category);
			byProducts.put(p.getString("id"), by);
			byBooths.computeIfAbsent(boothId, k -> new JSONObject(new LinkedHashMap<>()));
			byBooths.getJSONObject(boothId).put(p.getString("id"), product(t, line.getLongValue("pid")));
			JSONObject entry = orderLine(p, line.getIntValue("valueSetId"), quantity, price, lineTotal);
			Sape.customLine(line, entry);
			products.add(entry);
		}
		if (old == null && ships && (addresses == null || addresses.isEmpty()))
			throw new Refused(400, 4006, "请填写收货地址");
		BigDecimal shipping = BigDecimal.ZERO;
		JSONObject rules = t.appInfo().getJSONObject("postageRules");
		for (BigDecimal amount : boothAmounts.values())
			shipping = shipping.add(postage(rules, amount));
		BigDecimal coupon = BigDecimal.ZERO;
		JSONArray coupons = cart.getJSONArray("coupons");
		JSONObject claim = null;
		if (old == null && coupons != null && !coupons.isEmpty()) {
			claim = unusedCoupon(user, coupons.getJSONObject(0).getString("id"));
			JSONObject def = claim == null ? null : coupon(appKey, claim.getString("id"));
			if (def == null)
				throw new Refused(400, 4007, "优惠券不可用");
			coupon = def.getBigDecimal("value");
		}
		BigDecimal total = subTotal.add(shipping).subtract(coupon);
		if (old == null && (cart.getBigDecimal("total") == null || total.compareTo(cart.getBigDecimal("total")) != 0))
			throw new Refused(400, 4005, "订单金额与商品价格不符");
		JSONArray instalments = old == null ? Sape.instalments(req, total) : null;
		if (claim != null)
			claim.put("used", true);
		long now = req.getLongValue("orderDate") > 0 ? req.getLongValue("orderDate") : System.currentTimeMillis() / 1000;
		JSONObject o = old;
		if (o == null) {
			o = newOrder(user.getString("phone"), "alipay".equals(way) ? 1 : "weixin".equals(way) ? 3 : 0, now);
			o.put("cashTraded", 0);
			o.put("hasRate", false);
			o.put("merchants", booth);
			o.put("addresses", addresses);
			o.put("options", (req.getJSONObject("options") == null ? new JSONObject() : req.getJSONObject("options")).toJSONString());
			o.put("comment", req.getString("comment"));
			o.put("notices", Accounts.date(now) + ";买家已下单");
			for (int i = 0; i < lines.size(); i++) {
				JSONObject p = t.catalog.stored(lines.getJSONObject(i).getLongValue("pid"));
				if (p.getBooleanValue("seats")) {
					t.catalog.takeStock(p.getLongValue("id"), lines.getJSONObject(i).getIntValue("quantity"));
					o.put("courier", p.getString("courier"));
					o.put("carpool", true);
				}
			}
			mine.add(0, o);
		} else {
			o.put("notices", o.getString("notices") + "\n" + Accounts.date(now) + ";订单已修改");
		}
		o.put("products", products);
		o.put("byProducts", byProducts.toJSONString());
		o.put("byBooths", byBooths.toJSONString());
		JSONObject dir = new JSONObject();
		dir.put("booth", directory);
		o.put("directory", dir);
		o.put("subTotal", subTotal);
		o.put("shipping", shipping);
		o.put("coupon", coupon);
		o.put("totalDue", total);
		JSONObject out = state(o, null);
		out.put("orderNumber", o.getString("orderSerialNumber"));
		out.put("subTotal", subTotal);
		out.put("shipping", shipping);
		out.put("total", total);
		if ("weixin".equals(way))
			out.put("weixinPay", weixinPay(t, o));
		if (instalments != null) {
			o.put("downPayments", instalments);
			out.put("downPaymentNumber", Sape.number(o));
		}
		return out;
	}

	/** The order an accepted bid makes: the goods, carried by the courier at the bid's price, cash on delivery. */
	synchronized JSONObject deal(String appKey, String buyer, String courier, JSONObject goods, BigDecimal price, JSONArray route) {
		long now = System.currentTimeMillis() / 1000;
		JSONObject o = newOrder(buyer, 0, now);
		o.put("courier", courier);
		o.put("addresses", route);
		o.put("options", "{}");
		o.put("notices", Accounts.date(now) + ";货主已选择车主");
		o.put("products", new JSONArray(List.of(orderLine(goods, 0, 1, price, price))));
		o.put("subTotal", price);
		o.put("totalDue", price);
		orders.computeIfAbsent(appKey, k -> new ArrayList<>()).add(0, o);
		return o;
	}

	// a product of an order with its line: variant, quantity, price and line total
	private static JSONObject orderLine(JSONObject p, int valueSetId, int quantity, BigDecimal price, BigDecimal lineTotal) {
		JSONObject productOrder = new JSONObject();
		productOrder.put("pid", p.get("id"));
		productOrder.put("valueSetId", valueSetId);
		productOrder.put("quantity", quantity);
		productOrder.put("price", price);
		productOrder.put("subTotal", lineTotal);
		productOrder.put("type", "product");
		JSONObject entry = new JSONObject();
		// the product names its booth as the catalog's lists send it
		p.put("cloudBoothId", p.get("boothId"));
		entry.put("product", p);
		entry.put("productOrder", productOrder);
		return entry;
	}

	// a new order's number, date, buyer and first states; payment mode 0 is cash on delivery
	private JSONObject newOrder(String buyer, int mode, long now) {
		JSONObject o = new JSONObject();
		String number = String.format("%s%06d", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(now * 1000)), ++serial);
		o.put("orderSerialNumber", number);
		o.put("invoiceNumber", number);
		o.put("orderDate", String.valueOf(now));
		o.put("buyer", buyer);
		o.put("paymentMode", mode);
		o.put("paymentStatus", mode == 0 ? CASH_ON_DELIVERY : UNPAID);
		o.put("shippingStatus", 0);
		o.put("serviceStatus", 0);
		o.put("orderStatus", 1);
		return o;
	}

	private static boolean owns(JSONObject user, JSONObject order) {
		JSONArray booths = user.getJSONArray("booths");
		return booths != null && order.getJSONObject("merchants") != null && booths.contains(order.getJSONObject("merchants").getString("id"));
	}

	// the order state machine of SubsidyUpdateOrderStateTask's calls
	private JSONObject update(JSONObject o, JSONObject req) {
		String kind = req.getString("operation");
		int state = req.getIntValue("state");
		int shipping = o.getIntValue("shippingStatus");
		if (o.getIntValue("orderStatus") == 4)
			return err(4030, "订单已取消");
		if ("cancel".equals(kind)) {
			if (shipping >= 11)
				return err(4031, "订单已发货，不能取消");
			o.put("orderStatus", 4);
		} else if ("service".equals(kind)) {
			// a ride is done when the passenger confirms it (no signing)
			if (shipping != 14 && !o.getBooleanValue("carpool"))
				return err(4032, "订单还未签收");
			o.put("serviceStatus", 30);
		} else if ("shipmentStep".equals(kind)) {
			// signing again (after a rating) keeps the state and adds the notice
			boolean ok = state == 10 && shipping == 0 || state == 11 && shipping <= 10
					|| state == 14 && (shipping == 11 || shipping == 14 || o.getIntValue("paymentStatus") == CASH_ON_DELIVERY
							|| Sape.paidBooking(o));
			if (!ok)
				return err(4033, "订单状态不能这样改变");
			o.put("shippingStatus", state);
		} else if ("return".equals(kind)) {
			boolean ok = state == 20 && shipping == 14 || state == 21 && shipping == 20 || state == 23 && shipping == 21;
			if (!ok)
				return err(4034, "订单状态不能这样改变");
			o.put("shippingStatus", state);
		} else {
			return err(4035, "未知的操作");
		}
		String notice = req.getString("notice");
		return state(o, notice);
	}

	// the seller's new total for an order not paid or shipped yet
	private JSONObject modifyTotal(JSONObject o, JSONObject req) {
		if (o.getIntValue("paymentStatus") >= CASH_RECEIVED || o.getIntValue("shippingStatus") >= 11)
			return err(4010, "订单已付款或已发货，不能修改");
		o.put("totalDue", req.getBigDecimal("newPrice"));
		o.put("tuningComment", req.getString("tuningComment"));
		return state(o, null);
	}

	private JSONObject cashReceived(JSONObject o) {
		if (o.getIntValue("paymentStatus") != CASH_ON_DELIVERY)
			return err(4040, "订单不是货到付款");
		o.put("paymentStatus", CASH_RECEIVED);
		o.put("cashTraded", 100);
		return state(o, null);
	}

	private JSONObject bindCourier(JSONObject o, JSONObject req, String phone) {
		if (o.getIntValue("shippingStatus") >= 11)
			return err(1110, "订单已在配送中");
		o.put("shippingStatus", 11);
		o.put("courier", phone);
		o.put("hiddenShippingFee", req.getString("hiddenShippingFee"));
		return state(o, req.getString("notice"));
	}

	private static JSONObject state(JSONObject o, String notice) {
		if (notice != null && !notice.isEmpty())
			o.put("notices", o.getString("notices") + "\n" + notice);
		JSONObject out = new JSONObject();
		out.put("err", 0);
		for (String k : new String[] { "orderSerialNumber", "paymentStatus", "shippingStatus", "serviceStatus", "orderStatus", "totalDue" })
			out.put(k, o.get(k));
		return out;
	}

	private static BigDecimal postage(JSONObject rules, BigDecimal amount) {
		JSONObject detail = rules == null ? null : rules.getJSONObject("postageRuleDetail");
		String type = rules == null ? "free" : String.valueOf(rules.getString("postageRuleType"));
		JSONObject bedrockFree = detail == null ? null : detail.getJSONObject("bedrock_free");
		JSONObject maximumFree = detail == null ? null : detail.getJSONObject("maximum_free");
		BigDecimal bedrock = bedrockFree == null || bedrockFree.get("bedrock") == null ? BigDecimal.ZERO
				: bedrockFree.getBigDecimal("bedrock").max(BigDecimal.ZERO);
		switch (type) {
		case "total":
			return bedrock;
		case "bedrock_free":
			return bedrockFree != null && amount.compareTo(critical(bedrockFree)) >= 0 ? BigDecimal.ZERO : bedrock;
		case "maximum_free":
			return maximumFree != null && amount.compareTo(critical(maximumFree)) >= 0 ? BigDecimal.ZERO : bedrock;
		default:
			return BigDecimal.ZERO;
		}
	}

	private static BigDecimal critical(JSONObject rule) {
		return rule.get("criticalAmount") == null ? BigDecimal.valueOf(-1) : rule.getBigDecimal("criticalAmount");
	}

	// a variant is priced by its type "60" attribute, a product by its sell price
	private static BigDecimal storedPrice(JSONObject p, int valueSetId) {
		JSONObject inventory = p.getJSONObject("inventory");
		JSONArray variants = inventory == null ? null : inventory.getJSONArray("attributesList");
		for (int i = 0; valueSetId != -1 && variants != null && i < variants.size(); i++)
			if (variants.getJSONObject(i).getIntValue("valueSetId") == valueSetId)
				for (Object a : variants.getJSONObject(i).getJSONArray("attributeList"))
					if ("60".equals(((JSONObject) a).getString("type")))
						return new BigDecimal(((JSONObject) a).getString("value"));
		return p.getBigDecimal("sellPrice");
	}

	static JSONObject product(Tenant t, long id) {
		JSONObject req = new JSONObject();
		req.put("operation", 7);
		req.put("parentId", id);
		JSONArray found = t.catalog.read(req).getJSONArray("options");
		return found.isEmpty() ? null : JSON.parseObject(found.getJSONObject(0).toJSONString());
	}

	private static JSONObject booth(Tenant t, String id) {
		JSONObject req = new JSONObject();
		req.put("operation", 4);
		req.put("trim", "booths");
		req.put("parentId", id);
		JSONArray found = t.catalog.read(req).getJSONArray("options");
		JSONObject b = found.isEmpty() ? new JSONObject() : JSON.parseObject(found.getJSONObject(0).toJSONString());
		b.remove("cloudProducts");
		return b;
	}

	private static JSONObject unusedCoupon(JSONObject user, String id) {
		JSONArray mine = user.getJSONArray("coupons");
		for (int i = 0; mine != null && i < mine.size(); i++)
			if (mine.getJSONObject(i).getString("id").equals(id) && !mine.getJSONObject(i).getBooleanValue("used"))
				return mine.getJSONObject(i);
		return null;
	}

	private JSONObject coupon(String appKey, String id) {
		JSONObject def = accounts.coupon(appKey, id);
		return def != null && !Accounts.expired(def) ? def : null;
	}

	// the prepay parameters the WeChat SDK is handed; nothing is paid by them
	private static String weixinPay(Tenant t, JSONObject o) {
		JSONObject p = new JSONObject(new LinkedHashMap<>()), info = t.appInfo();
		p.put("appid", info.getString("weixinAppId"));
		p.put("partnerid", info.getString("app_id"));
		// WeChat Pay issues prepay ids itself when a merchant's server places the order with it;
		// here the id is only "wx" plus the order number.
		p.put("prepayid", "wx" + o.getString("orderSerialNumber"));
		p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		p.put("package", "Sign=WXPay");
		try {
			// WeChat Pay signs these parameters with a secret held by the merchant. This SHA-1 hex
			// of the JSON text uses none, so it only has the shape of a sign.
			byte[] d = MessageDigest.getInstance("SHA-1").digest(p.toJSONString().getBytes(StandardCharsets.UTF_8));
			p.put("sign", java.util.HexFormat.of().formatHex(d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		JSONObject out = new JSONObject();
		out.put("app_prepay_param", p);
		return out.toJSONString();
	}

	private static JSONObject find(List<JSONObject> list, String number) {
		for (JSONObject o : list)
			if (o.getString("orderSerialNumber").equals(number))
				return o;
		return null;
	}

	private static JSONObject err(int code, String msg) {
		JSONObject o = new JSONObject();
		o.put("err", code);
		o.put("msg", msg);
		return o;
	}

}
