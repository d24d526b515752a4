// Stand-in for the app's server: the booth categories of the Miaomu booth form (the categories of
// the logged-in user's booths, and a new category on one of them).
package com.dalrator.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.function.Function;

final class Miaomu {

	private final Function<String, Tenant> tenants;
	private final Accounts accounts;

	Miaomu(Function<String, Tenant> tenants, Accounts accounts) {
		this.tenants = tenants;
		this.accounts = accounts;
	}

	static boolean handles(String route) {
		return route.startsWith("/zapp/categories/");
	}

	synchronized void handle(HttpExchange ex, String route, String appKey, byte[] raw) throws IOException {
		Tenant t = tenants.apply(appKey);
		JSONObject user = accounts.sessionUser(ex, appKey);
		if (t == null || user == null) {
			Accounts.reply(ex, 401, Accounts.err("errcode", "1"));
			return;
		}
		List<String> mine = user.getJSONArray("booths") == null ? List.of() : user.getJSONArray("booths").toJavaList(String.class);
		if (route.equals("/zapp/categories/mine")) {
			JSONArray out = new JSONArray();
			for (Object c : t.catalog.categories(mine))
				out.add(Accounts.err("object", c));
			Accounts.reply(ex, 200, out);
		} else if (route.equals("/zapp/categories/release")) {
			JSONObject req = Accounts.body((String) Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), raw)
					.getOrDefault("requestData", ""));
			String booth = String.valueOf(req.get("booth"));
			if (!mine.contains(booth) || req.getString("name") == null || req.getString("name").isBlank()) {
				Accounts.reply(ex, 403, Accounts.err("err", 4009));
				return;
			}
			JSONObject o = Accounts.err("err", 0);
			o.put("id", t.catalog.addCategory(booth, req.getString("name")));
			Accounts.reply(ex, 200, o);
		} else
			Accounts.reply(ex, 404, Accounts.err("err", 404));
	}
}
