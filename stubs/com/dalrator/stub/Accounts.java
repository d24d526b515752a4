// Stand-in for the app's server: users, sessions, wallets, coupons, referrals and applications
// of each tenant, for the login and user-page endpoints.
package com.dalrator.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongFunction;

final class Accounts {
	static final int PAGE_SIZE = 20;

	/** The SMS code this machine's server gives (no message is sent); -Ddalrator.sms.code overrides the seed. */
	private final String smsCode;
	private volatile long smsSeconds = 300;
	private final Map<String, Book> books = new ConcurrentHashMap<>();

	Accounts(JSONObject seed) {
		smsCode = System.getProperty("dalrator.sms.code", seed.getString("smsCode") == null ? "000000" : seed.getString("smsCode"));
	}

	/** One tenant's people and what they own. */
	private static final class Book {
		final Map<String, JSONObject> users = new LinkedHashMap<>();
		final Map<String, String> sessions = new ConcurrentHashMap<>();
		final Map<String, Long> codes = new ConcurrentHashMap<>();
		final Map<String, JSONObject> coupons = new LinkedHashMap<>();
		final List<JSONObject> applications = new ArrayList<>();
		final LongFunction<JSONObject> items;

		Book(LongFunction<JSONObject> items) {
			this.items = items;
		}
	}

	void addTenant(String key, JSONObject seed, LongFunction<JSONObject> items) {
		Book b = new Book(items);
		JSONArray users = seed.getJSONArray("users");
		for (int i = 0; users != null && i < users.size(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getJSONArray("walletRecords") == null)
				u.put("walletRecords", new JSONArray());
			if (u.getJSONArray("coupons") == null)
				u.put("coupons", new JSONArray());
			b.users.put(u.getString("phone"), u);
		}
		JSONArray coupons = seed.getJSONArray("coupons");
		for (int i = 0; coupons != null && i < coupons.size(); i++)
			b.coupons.put(coupons.getJSONObject(i).getString("id"), coupons.getJSONObject(i));
		books.put(key, b);
	}

	/** The tenant's users are those of the other tenant. */
	void share(String key, String of) {
		books.put(key, books.get(of));
	}

	void setSmsSeconds(long seconds) {
		smsSeconds = seconds;
	}

	String smsCode() {
		return smsCode;
	}

	synchronized List<JSONObject> applications(String appKey) {
		Book b = books.get(appKey);
		return b == null ? List.of() : new ArrayList<>(b.applications);
	}

	static boolean handles(String route) {
		return route.equals("/zapp/login") || route.equals("/zapp/smscode") || route.startsWith("/zapp/userinfo")
				|| route.equals("/zapp/audit") || route.startsWith("/zapp/coupon/") || route.startsWith("/zapp/sponsorship/");
	}

	synchronized void handle(HttpExchange ex, String route, String appKey, byte[] raw) throws IOException {
		Book b = books.get(appKey);
		if (b == null) {
			reply(ex, 404, err("err", 404));
			return;
		}
		String text = new String(raw, StandardCharsets.UTF_8);
		if (route.equals("/zapp/smscode")) {
			String phone = body(text).getString("phone");
			if (!b.users.containsKey(phone)) {
				reply(ex, 404, err("err", 40170));
				return;
			}
			b.codes.put(phone, System.currentTimeMillis());
			reply(ex, 200, JSON.parseObject("{\"result\":\"ok\"}"));
		} else if (route.equals("/zapp/login")) {
			login(ex, b, body(text));
		} else {
			JSONObject user = sessionUser(ex, b);
			if (user == null)
				reply(ex, 401, err("errcode", "1"));
			else
				userCall(ex, b, user, route, text, raw);
		}
	}

	private void login(HttpExchange ex, Book b, JSONObject req) throws IOException {
		String phone = req.getString("phone");
		JSONObject user = phone == null ? null : b.users.get(phone);
		if (user == null) {
			reply(ex, 404, err("err", 40170));
			return;
		}
		String code = req.getString("smsCode");
		if (code != null) {
			Long sent = b.codes.get(phone);
			if (sent == null || !code.equals(smsCode)) {
				reply(ex, 200, err("result", 1));
				return;
			}
			if (System.currentTimeMillis() - sent > smsSeconds * 1000) {
				reply(ex, 200, err("result", 2));
				return;
			}
			b.codes.remove(phone);
		} else if (!String.valueOf(user.getString("password")).equals(req.getString("password"))) {
			reply(ex, 401, err("err", 40171));
			return;
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		if (user.getString("credential") == null)
			user.put("credential", UUID.randomUUID().toString().replace("-", ""));
		b.sessions.put(sid, phone);
		ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
		ex.getResponseHeaders().add("Set-Cookie", "AYCNX=online; Path=/");
		ex.getResponseHeaders().add("Set-Cookie", "AYSSID=" + user.getString("credential") + "; Path=/");
		JSONObject o = err("result", 0);
		o.put("userId", user.getString("userId"));
		reply(ex, 200, o);
	}

	/** The phone of the user whose session the request's cookies hold, else null. */
	String sessionPhone(HttpExchange ex, String appKey) {
		JSONObject user = sessionUser(ex, appKey);
		return user == null ? null : user.getString("phone");
	}

	/** The user (as stored) whose session the request's cookies hold, else null. */
	JSONObject sessionUser(HttpExchange ex, String appKey) {
		Book b = books.get(appKey);
		return b == null ? null : sessionUser(ex, b);
	}

	/** The tenant's users. */
	synchronized List<JSONObject> users(String appKey) {
		Book b = books.get(appKey);
		return b == null ? new ArrayList<>() : new ArrayList<>(b.users.values());
	}

	/** A user of the tenant by phone, else null. */
	synchronized JSONObject user(String appKey, String phone) {
		Book b = books.get(appKey);
		return b == null || phone == null ? null : b.users.get(phone);
	}

	/** A coupon of the tenant as the seed defines it, else null. */
	JSONObject coupon(String appKey, String id) {
		Book b = books.get(appKey);
		return b == null ? null : b.coupons.get(id);
	}

	// the user of a session whose three cookies match, else null
	private static JSONObject sessionUser(HttpExchange ex, Book b) {
		Map<String, String> c = new LinkedHashMap<>();
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String part : h.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0)
					c.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		JSONObject user = c.get("PHPSESSID") == null ? null : b.users.get(b.sessions.get(c.get("PHPSESSID")));
		if (user == null || !"online".equals(c.get("AYCNX")) || !user.getString("credential").equals(c.get("AYSSID")))
			return null;
		return user;
	}

	private void userCall(HttpExchange ex, Book b, JSONObject user, String route, String text, byte[] raw)
			throws IOException {
		switch (route) {
		case "/zapp/userinfo":
			reply(ex, 200, view(user, true));
			break;
		case "/zapp/userinfo/all": {
			JSONArray out = new JSONArray();
			JSONArray follows = user.getJSONArray("follows");
			for (int i = 0; follows != null && i < follows.size(); i++) {
				JSONObject item = b.items.apply(follows.getLongValue(i));
				if (item != null)
					out.add(item);
			}
			reply(ex, 200, out);
			break;
		}
		case "/zapp/audit":
			apply(ex, b, user, ex.getRequestHeaders().getFirst("Content-Type"), raw);
			break;
		case "/zapp/coupon/list":
			reply(ex, 200, couponList(b, user));
			break;
		case "/zapp/coupon/get":
			reply(ex, 200, claim(b, user, body(text).getString("couponId")));
			break;
		case "/zapp/sponsorship/new":
			reply(ex, 200, err("code", user.getString("code")));
			break;
		case "/zapp/sponsorship/tie":
			tie(ex, b, user, body(text).getString("code"));
			break;
		case "/zapp/sponsorship/who": {
			JSONObject out = new JSONObject();
			JSONObject referrer = user.getString("referrer") == null ? null : b.users.get(user.getString("referrer"));
			if (referrer != null)
				out.put(referrer.getString("userId"), tied(user, referrer));
			reply(ex, 200, out);
			break;
		}
		case "/zapp/sponsorship/farm":
			reply(ex, 200, farm(b, user, body(text)));
			break;
		default:
			reply(ex, 404, err("err", 404));
		}
	}

	/** The user as the app reads it; wallet figures are computed from the stored records. */
	static JSONObject view(JSONObject user, boolean withWallet) {
		JSONObject o = new JSONObject();
		for (String f : new String[] { "userId", "phone", "showName", "displayName", "imageId", "socialId", "carType", "carNumber",
				"telNumber", "busy" })
			if (user.get(f) != null)
				o.put(f, user.get(f));
		o.put("huiyuanLevelName", user.getJSONArray("groups") == null ? new JSONArray() : user.getJSONArray("groups"));
		if (!withWallet)
			return o;
		BigDecimal income = BigDecimal.ZERO, withdrawn = BigDecimal.ZERO, pending = BigDecimal.ZERO;
		JSONArray records = user.getJSONArray("walletRecords");
		for (int i = 0; i < records.size(); i++) {
			JSONObject r = records.getJSONObject(i);
			BigDecimal amount = r.getBigDecimal("amount");
			if ("income".equals(r.getString("kind")))
				income = income.add(amount);
			else if ("pending".equals(r.getString("state")))
				pending = pending.add(amount);
			else
				withdrawn = withdrawn.add(amount);
		}
		BigDecimal credit = income.subtract(withdrawn).subtract(pending);
		o.put("mainCredit", credit);
		o.put("mainProfit", withdrawn.add(pending));
		o.put("accountBalance", credit);
		o.put("currencyType", "元");
		o.put("walletRecords", records);
		return o;
	}

	// an application for review: its requestData and images stored, pending; a withdrawal
	// (comment with 提现金额) also holds the amount from the wallet
	private void apply(HttpExchange ex, Book b, JSONObject user, String contentType, byte[] raw) throws IOException {
		Map<String, Object> parts = Multipart.parse(contentType, raw);
		JSONObject request = body((String) parts.getOrDefault("requestData", ""));
		JSONObject comment = body(request.getString("comment"));
		String amountText = comment.getString("提现金额");
		if (amountText == null) {
			for (JSONObject a : b.applications)
				if (a.getString("phone").equals(user.getString("phone")) && !a.getBooleanValue("withdrawal")
						&& "pending".equals(a.getString("state"))) {
					reply(ex, 400, err("err", 4502));
					return;
				}
		} else {
			BigDecimal amount;
			try {
				amount = new BigDecimal(amountText.trim());
			} catch (NumberFormatException e) {
				reply(ex, 400, failure("提现金额有误"));
				return;
			}
			if (amount.signum() <= 0) {
				reply(ex, 400, failure("提现金额有误"));
				return;
			}
			if (amount.compareTo(view(user, true).getBigDecimal("mainCredit")) > 0) {
				reply(ex, 400, failure("账户余额不足"));
				return;
			}
			JSONObject record = new JSONObject();
			record.put("kind", "withdraw");
			record.put("amount", amount);
			record.put("state", "pending");
			record.put("time", now());
			user.getJSONArray("walletRecords").add(record);
		}
		JSONObject a = new JSONObject();
		a.put("id", b.applications.size() + 1);
		a.put("phone", user.getString("phone"));
		a.put("requestData", request);
		a.put("withdrawal", amountText != null);
		a.put("images", parts.get("files"));
		a.put("state", "pending");
		a.put("time", now());
		b.applications.add(a);
		JSONObject o = err("result", "ok");
		o.put("id", a.get("id"));
		o.put("state", "pending");
		reply(ex, 200, o);
	}

	private static JSONObject couponList(Book b, JSONObject user) {
		JSONArray out = new JSONArray();
		JSONArray mine = user.getJSONArray("coupons");
		for (int i = 0; i < mine.size(); i++) {
			JSONObject claim = mine.getJSONObject(i);
			JSONObject coupon = b.coupons.get(claim.getString("id"));
			if (coupon == null)
				continue;
			JSONObject o = new JSONObject();
			o.put("id", coupon.getString("id"));
			o.put("title", coupon.getString("title"));
			o.put("value", coupon.get("value"));
			o.put("endTime", coupon.getString("endTime"));
			o.put("state", claim.getBooleanValue("used") ? "used" : expired(coupon) ? "expired" : "unused");
			out.add(o);
		}
		JSONObject o = new JSONObject();
		o.put("coupons", out);
		return o;
	}

	// "ok", 2 when the user holds as many as one may, 3 when none is left
	private static JSONObject claim(Book b, JSONObject user, String id) {
		JSONObject coupon = id == null ? null : b.coupons.get(id);
		if (coupon == null)
			return err("result", 3);
		int claimed = 0, mine = 0;
		for (JSONObject u : b.users.values()) {
			JSONArray list = u.getJSONArray("coupons");
			for (int i = 0; i < list.size(); i++)
				if (id.equals(list.getJSONObject(i).getString("id"))) {
					claimed++;
					if (u == user)
						mine++;
				}
		}
		if (mine >= coupon.getIntValue("perUser"))
			return err("result", 2);
		if (claimed >= coupon.getIntValue("total"))
			return err("result", 3);
		JSONObject c = new JSONObject();
		c.put("id", id);
		c.put("used", false);
		user.getJSONArray("coupons").add(c);
		return err("result", "ok");
	}

	private void tie(HttpExchange ex, Book b, JSONObject user, String code) throws IOException {
		for (JSONObject u : b.users.values())
			if (code != null && u != user && code.equalsIgnoreCase(u.getString("code"))) {
				user.put("referrer", u.getString("phone"));
				user.put("tiedDate", now());
				reply(ex, 200, err("result", "ok"));
				return;
			}
		reply(ex, 404, failure("推荐码不存在"));
	}

	private static JSONObject tied(JSONObject user, JSONObject other) {
		JSONObject o = new JSONObject();
		o.put("creation", user.getString("tiedDate"));
		o.put("tiedDate", user.getString("tiedDate"));
		o.put("tiedUser", view(other, false));
		return o;
	}

	// the users whose referrer is the user (or the sub-user asked for), a page at a time
	private static JSONObject farm(Book b, JSONObject user, JSONObject req) {
		JSONObject of = req.getString("subUser") == null ? user : null;
		for (JSONObject u : b.users.values())
			if (of == null && req.getString("subUser").equals(u.getString("userId")))
				of = u;
		JSONObject friends = new JSONObject(new LinkedHashMap<>());
		int page = Math.max(1, req.getIntValue("page")), index = 0;
		for (JSONObject u : b.users.values())
			if (of != null && of.getString("phone").equals(u.getString("referrer")) && index++ / PAGE_SIZE == page - 1)
				friends.put(u.getString("userId"), tied(u, u));
		JSONObject o = new JSONObject();
		o.put("downLevelFriends", friends);
		return o;
	}

	private static String now() {
		return date(System.currentTimeMillis() / 1000);
	}

	static boolean expired(JSONObject coupon) {
		return coupon.getString("endTime").compareTo(now()) < 0;
	}

	static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	static JSONObject err(String key, Object value) {
		JSONObject o = new JSONObject();
		o.put(key, value);
		return o;
	}

	static JSONObject failure(String message) {
		return err("errorMessage", err("displayErrorMessage", message));
	}

	static JSONObject body(String text) {
		try {
			Object v = text == null || text.isBlank() ? null : JSON.parse(text);
			return v instanceof JSONObject ? (JSONObject) v : new JSONObject();
		} catch (RuntimeException e) {
			return new JSONObject();
		}
	}

	static void reply(HttpExchange ex, int status, JSON o) throws IOException {
		DalratorServer.send(ex, status, DalratorServer.JSON_TYPE, o.toJSONString());
	}
}
