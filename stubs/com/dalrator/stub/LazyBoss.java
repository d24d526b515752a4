// Stand-in for the app's server: the cms pages of products
// (their notes) and the collections a seed gives its users.
package com.dalrator.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

final class LazyBoss {

	private final Function<String, Tenant> tenants;
	// app key -> page uid -> html
	private final Map<String, JSONObject> pages = new HashMap<>();

	LazyBoss(Function<String, Tenant> tenants) {
		this.tenants = tenants;
	}

	static boolean handles(String route) {
		return route.equals("/zapp/cms/h5");
	}

	/** The tenant's "cms" pages, and the "collections" ({key: value}) of its users. */
	void addTenant(String key, JSONObject seed) {
		pages.put(key, seed.getJSONObject("cms") == null ? new JSONObject() : seed.getJSONObject("cms"));
		JSONArray users = seed.getJSONArray("users");
		for (int i = 0; users != null && i < users.size(); i++) {
			JSONObject kept = users.getJSONObject(i).getJSONObject("collections");
			if (kept == null)
				continue;
			JSONArray entries = new JSONArray();
			for (String k : kept.keySet()) {
				JSONObject e = Accounts.err("key", k);
				e.put("value", kept.getString(k));
				entries.add(e);
			}
			tenants.apply(key).catalog.collections(users.getJSONObject(i).getString("phone"), entries);
		}
	}

	synchronized void handle(HttpExchange ex, String route, String appKey, Map<String, String> query) throws IOException {
		String page = pages.containsKey(appKey) ? pages.get(appKey).getString(query.getOrDefault("uid", "")) : null;
		DalratorServer.send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "" : page);
	}
}
