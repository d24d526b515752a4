// Stand-in for the app's server: a small replacement written for tests and runs (one tenant's booths, products and collections).
package com.dalrator.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Catalog {
	static final int BOOTH_PAGE_SIZE = 5;
	static final int PRODUCT_PAGE_SIZE = 25;
	private static final Pattern IDS = Pattern.compile("([a-zA-Z]+)Ids=\\[([0-9,\\s]*)\\]");

	private final Map<String, JSONObject> booths = new LinkedHashMap<>();
	private final Map<Long, JSONObject> products = new LinkedHashMap<>();
	// user (session credential) -> key -> value
	private final Map<String, Map<String, String>> collections = new HashMap<>();

	Catalog(JSONArray boothSeed, JSONArray productSeed) {
		for (int i = 0; boothSeed != null && i < boothSeed.size(); i++) {
			JSONObject b = boothSeed.getJSONObject(i);
			booths.put(b.getString("id"), b);
		}
		for (int i = 0; productSeed != null && i < productSeed.size(); i++) {
			JSONObject p = productSeed.getJSONObject(i);
			products.put(p.getLongValue("id"), p);
		}
	}

	/** The catalog operations of /zapp/isupdate: 4 booths, 5 category names, 7 products. */
	synchronized JSONObject read(JSONObject req) {
		long op = Tenant.toLong(req.get("operation"), 0);
		String filter = req.getString("filter") == null ? "" : req.getString("filter");
		JSONObject out = new JSONObject();
		if (op == 4) {
			List<JSONObject> found = new ArrayList<>();
			if (req.containsKey("trim")) {
				JSONObject b = booths.get(String.valueOf(req.get("parentId")));
				if (b != null)
					found.add(b);
			} else {
				found = matchBooths(filter);
				sortByDistance(found, req);
				found = page(found, req, BOOTH_PAGE_SIZE);
			}
			JSONArray options = new JSONArray();
			for (JSONObject b : found)
				options.add(boothView(b));
			out.put("options", options);
		} else if (op == 5) {
			List<String> boothIds = ids(filter, "booth");
			List<String> categoryIds = ids(filter, "category");
			JSONArray option9 = new JSONArray();
			for (String id : boothIds) {
				JSONObject b = booths.get(id);
				if (b != null)
					for (Object c : b.getJSONArray("categories"))
						option9.add(c);
			}
			out.put("option9", option9);
			if (!categoryIds.isEmpty())
				out.put("options", productsWhere(p -> categoryIds.contains(p.getString("categoryId"))));
		} else if (op == 7) {
			List<JSONObject> found;
			if (req.get("parentId") != null) {
				found = new ArrayList<>();
				JSONObject p = products.get(Tenant.toLong(req.get("parentId"), -1));
				if (p != null)
					found.add(p);
			} else {
				found = matchProducts(filter);
				sortProducts(found, req.getString("sortWith"));
				found = page(found, req, (int) Tenant.toLong(req.get("pageSize"), PRODUCT_PAGE_SIZE));
			}
			out.put("options", new JSONArray(new ArrayList<Object>(found)));
		}
		return out;
	}

	/** /zapp/search: booths within the radius (metres) of the position, nearest first, paged. */
	synchronized JSONArray search(JSONObject req) {
		List<JSONObject> found = matchBooths(req.getString("keywords") == null ? "" : req.getString("keywords"));
		double radius = Tenant.toLong(req.get("radius"), 0);
		Double lat = number(req.get("latitude")), lon = number(req.get("longitude"));
		if (radius > 0 && lat != null && lon != null)
			found.removeIf(b -> distance(b, lat, lon) > radius);
		sortByDistance(found, req);
		JSONArray out = new JSONArray();
		for (JSONObject b : page(found, req, BOOTH_PAGE_SIZE))
			out.add(boothView(b));
		return out;
	}

	/** The user's collections after applying the posted entries (none posted: a plain read). */
	synchronized JSONArray collections(String user, JSONArray entries) {
		Map<String, String> mine = collections.computeIfAbsent(user, k -> new LinkedHashMap<>());
		for (int i = 0; entries != null && i < entries.size(); i++) {
			JSONObject e = entries.getJSONObject(i);
			if ("delete".equals(e.getString("operation")))
				mine.remove(e.getString("key"));
			else
				mine.put(e.getString("key"), e.getString("value") == null ? "" : e.getString("value"));
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, String> e : mine.entrySet()) {
			JSONObject o = new JSONObject();
			o.put("key", e.getKey());
			o.put("value", e.getValue());
			out.add(o);
		}
		return out;
	}

	synchronized String collection(String user, String key) {
		Map<String, String> mine = collections.get(user);
		return mine == null ? null : mine.get(key);
	}

	synchronized void addBooth(JSONObject booth) {
		booths.put(booth.getString("id"), booth);
	}

	synchronized void addProduct(JSONObject product) {
		products.put(product.getLongValue("id"), product);
	}

	// booths named by boothIds or categoryIds, else those matching every ';'-separated keyword
	private List<JSONObject> matchBooths(String filter) {
		List<String> boothIds = ids(filter, "booth");
		List<String> categoryIds = ids(filter, "category");
		String words = IDS.matcher(filter).replaceAll("");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject b : booths.values()) {
			if (filter.contains("boothIds=") && !boothIds.contains(b.getString("id")))
				continue;
			if (filter.contains("categoryIds=") && b.getJSONArray("categories").stream()
					.noneMatch(c -> categoryIds.contains(((JSONObject) c).getString("id"))))
				continue;
			if (matches(boothText(b), words))
				found.add(b);
		}
		return found;
	}

	private List<JSONObject> matchProducts(String filter) {
		List<String> productIds = ids(filter, "product");
		List<String> categoryIds = ids(filter, "category");
		List<String> boothIds = ids(filter, "booth");
		String words = IDS.matcher(filter).replaceAll("");
		return productsWhere(p -> (!filter.contains("productIds=") || productIds.contains(p.getString("id")))
				&& (!filter.contains("categoryIds=") || categoryIds.contains(p.getString("categoryId")))
				&& (!filter.contains("boothIds=") || boothIds.contains(p.getString("boothId")))
				&& matches(p.getString("name") + " " + p.getString("description") + " " + categoryName(p), words));
	}

	private List<JSONObject> productsWhere(java.util.function.Predicate<JSONObject> test) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject p : products.values())
			if (test.test(p)) {
				JSONObject v = productView(p);
				JSONObject b = booths.get(p.getString("boothId"));
				v.put("boothName", b == null ? "" : b.getString("name"));
				found.add(v);
			}
		return found;
	}

	private static boolean matches(String text, String words) {
		for (String w : words.split("[;&]")) {
			w = w.trim();
			if (!w.isEmpty() && !"Booth".equals(w) && !text.contains(w))
				return false;
		}
		return true;
	}

	private String boothText(JSONObject b) {
		StringBuilder sb = new StringBuilder();
		sb.append(b.getString("name")).append(' ').append(b.getString("description")).append(' ').append(b.getString("lable"));
		for (Object c : b.getJSONArray("categories"))
			sb.append(' ').append(((JSONObject) c).getString("name"));
		for (Object a : b.getJSONArray("addresses"))
			sb.append(' ').append(((JSONObject) a).getString("province")).append(((JSONObject) a).getString("city"))
					.append(((JSONObject) a).getString("streetAddress"));
		return sb.toString();
	}

	private String categoryName(JSONObject p) {
		JSONObject b = booths.get(p.getString("boothId"));
		if (b != null)
			for (Object c : b.getJSONArray("categories"))
				if (((JSONObject) c).getString("id").equals(p.getString("categoryId")))
					return ((JSONObject) c).getString("name");
		return "";
	}

	private JSONObject boothView(JSONObject b) {
		JSONObject o = new JSONObject(new LinkedHashMap<>(b));
		o.put("cloudProducts", productsWhere(p -> b.getString("id").equals(p.getString("boothId"))));
		return o;
	}

	private static JSONObject productView(JSONObject p) {
		JSONObject o = new JSONObject(new LinkedHashMap<>(p));
		o.put("cloudBoothId", p.get("boothId"));
		o.putIfAbsent("shortDescription", p.getString("description"));
		JSONObject price = new JSONObject();
		price.put("price", p.get("sellPrice"));
		price.put("manufacturerRetailPrice", p.get("showPrice"));
		JSONObject pricing = new JSONObject();
		pricing.put("defaultPrice", price);
		o.put("pricing", pricing);
		return o;
	}

	private static List<String> ids(String filter, String kind) {
		List<String> out = new ArrayList<>();
		Matcher m = IDS.matcher(filter);
		while (m.find())
			if (m.group(1).equals(kind))
				for (String id : m.group(2).split(","))
					if (!id.isBlank())
						out.add(id.trim());
		return out;
	}

	static <T> List<T> page(List<T> all, JSONObject req, int size) {
		int page = (int) Math.max(1, Tenant.toLong(req.get("page"), 1));
		int from = Math.min(all.size(), (page - 1) * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static void sortProducts(List<JSONObject> list, String sortWith) {
		if ("price_asc".equals(sortWith))
			list.sort(Comparator.comparingDouble(p -> p.getDoubleValue("sellPrice")));
		else if ("price_desc".equals(sortWith))
			list.sort(Comparator.comparingDouble((JSONObject p) -> p.getDoubleValue("sellPrice")).reversed());
	}

	private static void sortByDistance(List<JSONObject> list, JSONObject req) {
		Double lat = number(req.get("latitude")), lon = number(req.get("longitude"));
		if (lat != null && lon != null)
			list.sort(Comparator.comparingDouble(b -> distance(b, lat, lon)));
	}

	private static double distance(JSONObject booth, double lat, double lon) {
		JSONArray addresses = booth.getJSONArray("addresses");
		if (addresses == null || addresses.isEmpty())
			return Double.MAX_VALUE;
		JSONObject a = addresses.getJSONObject(0);
		Double lat2 = number(a.get("latitude")), lon2 = number(a.get("longitude"));
		if (lat2 == null || lon2 == null)
			return Double.MAX_VALUE;
		double dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(lon2 - lon);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private static Double number(Object v) {
		try {
			return v == null || v.toString().isBlank() ? null : Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
