// Stand-in for the app's server: the calls of the small tenant apps: the products of the logged-in
// user's booths (a household's property fee) and the web pages of the tenants' booths.
package com.dalrator.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

final class SmallApps {

	private final Function<String, Tenant> tenants;
	private final Accounts accounts;
	private final Map<String, JSONObject> pages = new ConcurrentHashMap<>();

	SmallApps(Function<String, Tenant> tenants, Accounts accounts) {
		this.tenants = tenants;
		this.accounts = accounts;
	}

	/** The tenant's web pages by uid ("pages" in the seed). */
	void addTenant(String key, JSONObject seed) {
		JSONObject p = seed.getJSONObject("pages");
		pages.put(key, p == null ? new JSONObject() : p);
	}

	static boolean handles(String route) {
		return route.equals("/zapp/products/all") || route.equals("/zapp/cms/h5");
	}

	void handle(HttpExchange ex, String route, String appKey, Map<String, String> query) throws IOException {
		Tenant t = tenants.apply(appKey);
		if (route.equals("/zapp/cms/h5")) {
			String page = t == null ? null : pages.get(appKey).getString(query.getOrDefault("uid", ""));
			DalratorServer.send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "" : page);
			return;
		}
		JSONObject user = accounts.sessionUser(ex, appKey);
		if (t == null || user == null) {
			Accounts.reply(ex, 401, Accounts.err("errcode", "1"));
			return;
		}
		JSONArray mine = user.getJSONArray("booths");
		JSONObject req = new JSONObject();
		req.put("operation", 7);
		req.put("filter", "boothIds=[" + (mine == null ? "" : String.join(",", mine.toJavaList(String.class))) + "]");
		req.put("page", query.get("page"));
		req.put("pageSize", Tenant.PAGE_SIZE);
		JSONArray out = new JSONArray();
		for (Object p : t.catalog.read(req).getJSONArray("options"))
			out.add(Accounts.err("object", p));
		Accounts.reply(ex, 200, out);
	}
}
