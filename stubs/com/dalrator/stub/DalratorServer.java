// Stand-in for the app's server: a small replacement written for tests and runs.
package com.dalrator.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DalratorServer {
	public static final String DEFAULT_SEED = "stubs/dalrator-seed.json";
	static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final String TEXT_TYPE = "text/plain; charset=utf-8";

	private final int port;
	private final Map<String, Tenant> tenants = new ConcurrentHashMap<>();
	private final Map<String, List<String>> errLogs = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
	private volatile String country = "CN", city = "", region = "";
	private Accounts accounts;
	private Orders orders;
	private Forum forum;
	private Owners owners;
	private LazyBoss lazyBoss;
	private Logistics logistics;
	private Sanjinxing sanjinxing;
	private HttpServer server;
	private ExecutorService pool;

	public DalratorServer(int port, String seedPath) {
		this.port = port;
		loadSeed(seedPath == null ? DEFAULT_SEED : seedPath);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
		DalratorServer s = new DalratorServer(port, args.length > 1 ? args[1] : DEFAULT_SEED);
		s.start();
		System.out.println("DalratorServer listening on " + s.baseUrl());
	}

	public synchronized void start() {
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			// lets the exchanges under way finish, so no client waits on a dropped answer
			server.stop(1);
			pool.shutdown();
			server = null;
		}
	}

	/** Base address of the running server, e.g. http://127.0.0.1:18765. */
	public String baseUrl() {
		int p = server != null ? server.getAddress().getPort() : port;
		return "http://127.0.0.1:" + p;
	}

	// ---- state accessors for tests ----

	public void setProbeCountry(String country, String city, String region) {
		this.country = country;
		this.city = city;
		this.region = region;
	}

	public void setSwitchTo(String fromKey, String toKey, String message) {
		Tenant t = tenants.get(fromKey);
		if (t == null)
			throw new IllegalArgumentException("unknown tenant " + fromKey);
		t.setSwitch(toKey, message);
	}

	/** Adds or replaces a level item of a tenant (the item JSON as in the seed). */
	public void putItem(String appKey, String itemJson) {
		tenants.get(appKey).putItem(JSON.parseObject(itemJson));
	}

	/** Adds or replaces a booth of a tenant (the booth JSON as in the seed). */
	public void putBooth(String appKey, String boothJson) {
		tenants.get(appKey).catalog.addBooth(JSON.parseObject(boothJson));
	}

	/** Adds or replaces a product of a tenant (the product JSON as in the seed). */
	public void putProduct(String appKey, String productJson) {
		tenants.get(appKey).catalog.addProduct(JSON.parseObject(productJson));
	}

	/** A stored collection value of a user (by phone), or null. */
	public String collection(String appKey, String user, String key) {
		return tenants.get(appKey).catalog.collection(user, key);
	}

	/** Stores a collection value of a user (by phone), as the user's collections call does. */
	public void putCollection(String appKey, String user, String key, String value) {
		JSONObject entry = new JSONObject();
		entry.put("key", key);
		entry.put("value", value);
		JSONArray entries = new JSONArray();
		entries.add(entry);
		tenants.get(appKey).catalog.collections(user, entries);
	}

	/** The SMS code this server gives on this machine. */
	public String smsCode() {
		return accounts.smsCode();
	}

	/** How long a sent SMS code is good for. */
	public void setSmsCodeSeconds(long seconds) {
		accounts.setSmsSeconds(seconds);
	}

	/** The applications (audits, withdrawals) a tenant's users have filed, oldest first. */
	public List<JSONObject> applications(String appKey) {
		return accounts.applications(appKey);
	}

	/** A tenant's stored orders, newest first. */
	public List<JSONObject> orders(String appKey) {
		return orders.orders(appKey);
	}

	/** Approves the driver's pending audit in a carpool tenant: he joins the drivers with his car. */
	public void approveDriver(String appKey, String phone) {
		sanjinxing.approve(appKey, phone);
	}

	/** A tenant's bids on goods, oldest first. */
	public List<JSONObject> bids(String appKey) {
		return logistics.bids(appKey);
	}

	public List<String> errorLogs(String appKey) {
		return new ArrayList<>(errLogs.getOrDefault(appKey, List.of()));
	}

	/** The forums and ratings of the tenants. */
	public Forum forum() {
		return forum;
	}

	// ---- seed ----

	private void loadSeed(String seedPath) {
		JSONObject seed;
		try {
			seed = JSON.parseObject(Files.readString(Path.of(seedPath), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read seed " + seedPath, e);
		}
		JSONObject probe = seed.getJSONObject("probe");
		if (probe != null)
			setProbeCountry(probe.getString("country"), probe.getString("city"), probe.getString("region"));
		JSONObject ts = seed.getJSONObject("tenants");
		accounts = new Accounts(seed);
		orders = new Orders(tenants::get, accounts);
		forum = new Forum(tenants::get, accounts);
		owners = new Owners(tenants::get, accounts, forum);
		lazyBoss = new LazyBoss(tenants::get);
		logistics = new Logistics(tenants::get, accounts, orders);
		sanjinxing = new Sanjinxing(tenants::get, accounts, forum, logistics);
		orders.carpool = sanjinxing;
		if (ts != null)
			// the second apps of a business after the first
			for (String key : ts.keySet().stream().sorted(Comparator.comparing(k -> ts.getJSONObject(k).containsKey("dataOf"))).toList()) {
				// a second app of one business (dataOf): its users, booths, goods, orders, bids and forum are the first's
				String of = ts.getJSONObject(key).getString("dataOf");
				Tenant t = new Tenant(key, ts.getJSONObject(key), of == null ? null : tenants.get(of).catalog);
				tenants.put(key, t);
				if (of != null) {
					accounts.share(key, of);
					orders.share(key, of);
					logistics.share(key, of);
					forum.share(key, of);
					sanjinxing.seed(key, ts.getJSONObject(key));
					continue;
				}
				accounts.addTenant(key, ts.getJSONObject(key), t::item);
				forum.addTenant(key, ts.getJSONObject(key));
				sanjinxing.seed(key, ts.getJSONObject(key));
				orders.seed(key, ts.getJSONObject(key).getJSONArray("orders"));
				lazyBoss.addTenant(key, ts.getJSONObject(key));
				logistics.seed(key, ts.getJSONObject(key).getJSONArray("bids"));
			}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] raw = ex.getRequestBody().readAllBytes();
			String body = new String(raw, StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			String appKey = header(ex, "Aysecret");
			// tolerate a path prefix in the configured base address
			int z = path.indexOf("/zapp/");
			String route = z >= 0 ? path.substring(z) : path;

			if (route.endsWith("/pop.php")) {
				JSONObject o = new JSONObject();
				o.put("host", baseUrl());
				o.put("country", country);
				o.put("city", city);
				o.put("region", region);
				send(ex, 200, JSON_TYPE, o.toJSONString());
			} else if (route.equals("/zapp/guodutu")) {
				Tenant t = tenants.get(query.getOrDefault("id", ""));
				send(ex, 200, JSON_TYPE, t == null ? "null" : t.appInfo().toJSONString());
			} else if (route.startsWith("/zapp/switch/")) {
				String key = decode(route.substring("/zapp/switch/".length()));
				Tenant t = tenants.get(key);
				send(ex, 200, JSON_TYPE, switchState(key, t).toJSONString());
			} else if (route.equals("/zapp/isupdate")) {
				Tenant t = tenants.get(appKey);
				JSONObject req = Accounts.body(body);
				long op = Tenant.toLong(req.get("operation"), 1);
				if (op >= 4 && op <= 7)
					send(ex, 200, JSON_TYPE, (t == null ? new JSONObject() : t.catalog.read(req)).toJSONString());
				else
					send(ex, 200, JSON_TYPE, (t == null ? new JSONArray() : t.sync(req)).toJSONString());
			} else if (route.equals("/zapp/search")) {
				Tenant t = tenants.get(appKey);
				send(ex, 200, JSON_TYPE, (t == null ? new JSONArray() : t.catalog.search(Accounts.body(body))).toJSONString());
			} else if (route.equals("/zapp/collections")) {
				Tenant t = tenants.get(appKey);
				String user = accounts.sessionPhone(ex, appKey);
				if (t == null || user == null) {
					send(ex, 401, JSON_TYPE, "{\"err\":401}");
				} else {
					Object posted = body.isBlank() ? null : JSON.parse(body);
					send(ex, 200, JSON_TYPE, t.catalog.collections(user, posted instanceof JSONArray ? (JSONArray) posted : null)
							.toJSONString());
				}
			} else if (route.equals("/zapp/htmlstyle")) {
				Tenant t = tenants.get(appKey);
				if ("1".equals(query.get("type"))) {
					send(ex, 200, TEXT_TYPE, t == null ? "" : t.htmlTemplate());
				} else {
					JSONObject o = new JSONObject();
					o.put("timestamp", t == null ? "0" : t.htmlStamp());
					send(ex, 200, JSON_TYPE, o.toJSONString());
				}
			} else if (route.equals("/zapp/link")) {
				// the tenant's web page, built on its html style
				Tenant t = tenants.get(appKey);
				send(ex, t == null ? 404 : 200, TEXT_TYPE, t == null ? "" : t.htmlTemplate());
			} else if (route.equals("/zapp/errlog")) {
				List<String> logs = errLogs.computeIfAbsent(appKey, k -> new CopyOnWriteArrayList<>());
				logs.add(body);
				JSONObject o = new JSONObject();
				o.put("result", "ok");
				o.put("count", logs.size());
				send(ex, 200, JSON_TYPE, o.toJSONString());
			} else if (sanjinxing.handles(route, appKey)) {
				sanjinxing.handle(ex, route, appKey, raw, query);
			} else if (route.startsWith("/zapp/order/")) {
				orders.handle(ex, route, appKey, Sape.orderBody(ex, appKey, raw, body, forum));
			} else if (LazyBoss.handles(route)) {
				lazyBoss.handle(ex, route, appKey, query);
			} else if (Logistics.handles(route)) {
				logistics.handle(ex, route, appKey, query, body);
			} else if (Owners.handles(route)) {
				owners.handle(ex, route, appKey, raw, query);
			} else if (Forum.handles(route)) {
				forum.handle(ex, route, appKey, raw, query);
			} else if (Accounts.handles(route)) {
				accounts.handle(ex, route, appKey, raw);
			} else if (route.equals("/zapp/register")) {
				Set<String> set = devices.computeIfAbsent(appKey, k -> ConcurrentHashMap.newKeySet());
				set.add(header(ex, "Aydevkey"));
				JSONObject o = new JSONObject();
				o.put("result", "ok");
				o.put("devices", set.size());
				send(ex, 200, JSON_TYPE, o.toJSONString());
			} else {
				send(ex, 404, JSON_TYPE, "{\"err\":404}");
			}
		} catch (RuntimeException e) {
			JSONObject o = new JSONObject();
			o.put("err", 500);
			o.put("message", String.valueOf(e));
			send(ex, 500, JSON_TYPE, o.toJSONString());
		} finally {
			ex.close();
		}
	}

	private static JSONObject switchState(String key, Tenant t) {
		JSONObject o = new JSONObject();
		String target = t == null ? null : t.switchTo();
		if (target != null && !target.isEmpty()) {
			o.put("result", "01");
			o.put("message", t.switchMessage());
			o.put("appKey", target);
		} else {
			o.put("result", "00");
			o.put("message", "");
			o.put("appKey", key);
		}
		return o;
	}


	private static String header(HttpExchange ex, String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? "" : v.trim();
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null)
			return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				m.putIfAbsent(decode(pair), "");
			else
				m.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
		return m;
	}

	// values arrive unencoded; decode only real percent escapes
	private static String decode(String s) {
		if (s.indexOf('%') < 0)
			return s;
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			ex.getResponseBody().write(bytes);
	}
}
