// Stand-in for the app's server: the calls of the small tenant apps: the products of the logged-in
// user's booths (a household's property fee).
package com.dalrator.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.function.Function;

final class SmallApps {

	private final Function<String, Tenant> tenants;
	private final Accounts accounts;

	SmallApps(Function<String, Tenant> tenants, Accounts accounts) {
		this.tenants = tenants;
		this.accounts = accounts;
	}

	static boolean handles(String route) {
		return route.equals("/zapp/products/all");
	}

	void handle(HttpExchange ex, String route, String appKey, Map<String, String> query) throws IOException {
		Tenant t = tenants.apply(appKey);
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
