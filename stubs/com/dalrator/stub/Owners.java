// Stand-in for the app's server: what booth owners do with their booths (each user's booths are
// the "booths" of the user): list them, their products and their categories, release (create or
// change) a booth, a product or a category of it, and replace a picture of a booth or a product.
package com.dalrator.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.dalrator.stub.Orders.Refused;

final class Owners {

	private final Function<String, Tenant> tenants;
	private final Accounts accounts;
	private final Forum forum;

	Owners(Function<String, Tenant> tenants, Accounts accounts, Forum forum) {
		this.tenants = tenants;
		this.accounts = accounts;
		this.forum = forum;
	}

	static boolean handles(String route) {
		return route.startsWith("/zapp/booths/") || route.equals("/zapp/products/release") || route.equals("/zapp/products/all")
				|| route.startsWith("/zapp/categories/");
	}

	synchronized void handle(HttpExchange ex, String route, String appKey, byte[] raw, Map<String, String> query)
			throws IOException {
		Tenant t = tenants.apply(appKey);
		JSONObject user = accounts.sessionUser(ex, appKey);
		if (t == null || user == null) {
			Accounts.reply(ex, 401, Accounts.err("errcode", "1"));
			return;
		}
		List<String> mine = booths(user);
		Map<String, Object> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), raw);
		JSONObject req = Accounts.body((String) parts.getOrDefault("requestData", ""));
		JSONArray files = (JSONArray) parts.get("files");
		try {
			switch (route) {
			case "/zapp/booths/mine": {
				JSONArray out = new JSONArray();
				for (String id : mine) {
					JSONObject booth = t.catalog.booth(id);
					if (booth != null)
						out.add(Accounts.err("object", booth));
				}
				Accounts.reply(ex, 200, out);
				break;
			}
			case "/zapp/booths/release":
				releaseBooth(ex, appKey, t, user, mine, req, files);
				break;
			case "/zapp/booths/picture": {
				if (files.isEmpty())
					throw new Refused(400, 4011, "没有上传图片");
				String sid = req.getString("sid");
				JSONArray images = sid == null ? null
						: t.catalog.replacePicture(mine, sid, () -> forum.keep(appKey, files).get(0));
				if (images == null)
					throw new Refused(404, 4004, "图片不存在");
				JSONObject o = Accounts.err("err", 0);
				o.put("images", images);
				Accounts.reply(ex, 200, o);
				break;
			}
			case "/zapp/products/release":
				releaseProduct(ex, appKey, t, mine, req, files);
				break;
			case "/zapp/products/all": {
				// the products of the user's booths (a household's property fee)
				JSONObject read = new JSONObject();
				read.put("operation", 7);
				read.put("filter", "boothIds=[" + String.join(",", mine) + "]");
				read.put("page", query.get("page"));
				read.put("pageSize", Tenant.PAGE_SIZE);
				JSONArray out = new JSONArray();
				for (Object p : t.catalog.read(read).getJSONArray("options"))
					out.add(Accounts.err("object", p));
				Accounts.reply(ex, 200, out);
				break;
			}
			case "/zapp/categories/mine": {
				JSONArray out = new JSONArray();
				for (Object c : t.catalog.categories(mine))
					out.add(Accounts.err("object", c));
				Accounts.reply(ex, 200, out);
				break;
			}
			case "/zapp/categories/release": {
				// a new category on one of the user's booths (the Miaomu booth form)
				String booth = String.valueOf(req.get("booth"));
				if (!mine.contains(booth) || req.getString("name") == null || req.getString("name").isBlank()) {
					Accounts.reply(ex, 403, Accounts.err("err", 4009));
					break;
				}
				JSONObject o = Accounts.err("err", 0);
				o.put("id", t.catalog.addCategory(booth, req.getString("name")));
				Accounts.reply(ex, 200, o);
				break;
			}
			default:
				Accounts.reply(ex, 404, Accounts.err("err", 404));
			}
		} catch (IllegalArgumentException e) {
			Accounts.reply(ex, 400, new Refused(400, 4001, e.getMessage()).reply);
		} catch (Refused r) {
			Accounts.reply(ex, r.status, r.reply);
		}
	}

	/** The ids of the user's booths (none yet: an empty list is kept). */
	static List<String> booths(JSONObject user) {
		if (user.getJSONArray("booths") == null)
			user.put("booths", new JSONArray());
		return user.getJSONArray("booths").toJavaList(String.class);
	}

	// a new booth becomes the user's; a booth with an id must be one of the user's
	private void releaseBooth(HttpExchange ex, String appKey, Tenant t, JSONObject user, List<String> mine, JSONObject req,
			JSONArray files) throws IOException, Refused {
		String id = req.get("id") == null || "".equals(req.get("id")) ? null : String.valueOf(req.get("id"));
		if (id != null && !mine.contains(id))
			throw new Refused(403, 4009, "不是您的商家");
		if (req.getString("name") == null || req.getString("name").isBlank())
			throw new Refused(400, 4001, "请输入商家名称");
		String picture = files.isEmpty() ? null : forum.keep(appKey, files).get(0);
		id = t.catalog.saveBooth(id, req, picture);
		if (!mine.contains(id))
			user.getJSONArray("booths").add(id);
		JSONObject o = Accounts.err("err", 0);
		o.put("id", Tenant.toLong(id, 0));
		Accounts.reply(ex, 200, o);
	}

	// a product of one of the user's booths: the one categoryId.boundBoothId names, else the
	// product's, else the user's first
	private void releaseProduct(HttpExchange ex, String appKey, Tenant t, List<String> mine, JSONObject req, JSONArray files)
			throws IOException, Refused {
		Long pid = req.get("pid") == null || "".equals(req.get("pid")) ? null : Tenant.toLong(req.get("pid"), -1);
		String of = pid == null ? null : t.catalog.boothOf(pid);
		if (pid != null && of == null)
			throw new Refused(404, 4002, "商品不存在");
		if (of != null && !mine.contains(of))
			throw new Refused(403, 4009, "不是您的商品");
		Object category = req.get("categoryId");
		String booth = category instanceof JSONObject && ((JSONObject) category).get("boundBoothId") != null
				? String.valueOf(((JSONObject) category).get("boundBoothId"))
				: of != null ? of : mine.isEmpty() ? null : mine.get(0);
		if (booth == null)
			throw new Refused(403, 4009, "请先发布商家");
		if (!mine.contains(booth))
			throw new Refused(403, 4009, "不是您的商家");
		JSONObject product = t.catalog.saveProduct(booth, pid, req, () -> forum.keep(appKey, files),
				t.appInfo().getJSONArray("attributeSet"));
		JSONObject o = Accounts.err("err", 0);
		o.put("id", product.get("id"));
		o.put("productHandler", product);
		// a copy: a JSON value met twice is written as a reference
		o.put("images", new JSONArray(product.getJSONArray("images")));
		Accounts.reply(ex, 200, o);
	}
}
