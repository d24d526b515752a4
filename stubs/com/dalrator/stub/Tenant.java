// Stand-in for the app's server: a small replacement written for tests and runs (one tenant's data).
package com.dalrator.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tenant {
	static final int PAGE_SIZE = 10;
	private static final Comparator<JSONObject> BY_PRIORITY = Comparator
			.comparingLong((JSONObject o) -> -o.getLongValue("priority"))
			.thenComparingLong(o -> o.getLongValue("itemId"));
	private static final Comparator<JSONObject> BY_ID = Comparator.comparingLong(o -> o.getLongValue("itemId"));

	private final String key;
	private final String name;
	private final JSONObject app;
	private final String htmlStamp;
	private final String htmlTemplate;
	private String switchTo;
	private String switchMessage;
	private final Map<Long, JSONObject> items = new LinkedHashMap<>();
	private final Map<Long, List<JSONObject>> children = new HashMap<>();
	final Catalog catalog;

	Tenant(String key, JSONObject seed, Catalog shared) {
		this.key = key;
		this.name = seed.getString("name");
		this.app = seed.getJSONObject("app") == null ? new JSONObject() : seed.getJSONObject("app");
		JSONObject html = seed.getJSONObject("html");
		this.htmlStamp = html == null ? "0" : String.valueOf(html.get("stamp"));
		this.htmlTemplate = html == null ? "" : html.getString("template");
		this.switchTo = seed.getString("switchTo");
		this.switchMessage = seed.getString("switchMessage");
		this.catalog = shared != null ? shared : new Catalog(seed.getJSONArray("booths"), seed.getJSONArray("products"));
		catalog.wrapBoothPages |= seed.getBooleanValue("wrapBoothPages");
		JSONArray list = seed.getJSONArray("items");
		if (list != null)
			for (int i = 0; i < list.size(); i++)
				addItem(normalize(list.getJSONObject(i)));
	}

	// fill defaults and give numeric fields one type
	private static JSONObject normalize(JSONObject in) {
		JSONObject o = new JSONObject(new LinkedHashMap<>(in));
		for (String f : new String[] { "itemId", "parentId", "spotLayout", "priority", "modified" })
			o.put(f, toLong(in.get(f), 0));
		if (in.get("next_access_level") != null)
			o.put("next_access_level", toLong(in.get("next_access_level"), 0));
		for (String f : new String[] { "title", "subtitle", "type", "image", "description", "option5", "option6", "option7", "option8", "sellPrice", "showPrice" })
			o.put(f, in.get(f) == null ? "" : String.valueOf(in.get(f)));
		if (in.get("time") == null)
			o.put("time", Accounts.date(o.getLongValue("modified")));
		return o;
	}

	/** Adds an item (or replaces the one with its id), as the tenant's editors would. */
	synchronized void putItem(JSONObject seedItem) {
		JSONObject item = normalize(seedItem);
		JSONObject old = items.get(item.getLongValue("itemId"));
		if (old != null)
			children.get(old.getLongValue("parentId")).remove(old);
		addItem(item);
	}

	/** An item as the level sync sends it, or null. */
	synchronized JSONObject item(long itemId) {
		JSONObject o = items.get(itemId);
		return o == null ? null : view(o);
	}

	private synchronized void addItem(JSONObject item) {
		items.put(item.getLongValue("itemId"), item);
		children.computeIfAbsent(item.getLongValue("parentId"), k -> new ArrayList<>()).add(item);
	}

	synchronized void setSwitch(String toKey, String message) {
		switchTo = toKey;
		switchMessage = message == null ? "" : message;
	}

	synchronized String switchTo() {
		return switchTo;
	}

	synchronized String switchMessage() {
		return switchMessage == null ? "" : switchMessage;
	}

	String htmlStamp() {
		return htmlStamp;
	}

	String htmlTemplate() {
		return htmlTemplate == null ? "" : htmlTemplate;
	}

	JSONObject appInfo() {
		JSONObject o = JSON.parseObject(app.toJSONString());
		o.put("secretKey", key);
		o.put("server_name", name);
		return o;
	}

	/**
	 * Answers /zapp/isupdate: operation 1 = changed items with descendants (the first page of each
	 * level), 3 = next page of children.
	 */
	synchronized JSONArray sync(JSONObject req) {
		long op = toLong(req.get("operation"), 1);
		long parent = toLong(req.get("nextLevelParentId"), 0);
		Long offset = req.get("offsetId") == null || "".equals(req.get("offsetId")) ? null : toLong(req.get("offsetId"), 0);
		JSONArray out = new JSONArray();
		List<JSONObject> kids = new ArrayList<>(children.getOrDefault(parent, List.of()));
		if (op == 1) {
			long since = toLong(req.get("modifyTime"), 0);
			int levels = req.getBooleanValue("dumpAll") ? -1 : (int) Math.max(0, toLong(req.get("deepness"), 0));
			kids.removeIf(c -> c.getLongValue("modified") <= since
					|| (offset != null && c.getLongValue("itemId") <= offset));
			// a refresh from a shown item gets the newest items first
			kids.sort(offset != null ? BY_ID.reversed() : BY_PRIORITY);
			for (JSONObject c : kids.subList(0, Math.min(PAGE_SIZE, kids.size())))
				addTree(c, levels, out);
		} else if (op == 3) {
			long after = offset == null ? 0 : offset;
			kids.removeIf(c -> c.getLongValue("itemId") <= after);
			kids.sort(BY_ID);
			for (JSONObject c : kids.subList(0, Math.min(PAGE_SIZE, kids.size())))
				out.add(view(c));
		}
		return out;
	}

	// item first, then its children down to `levels` more levels (-1 = no limit)
	private void addTree(JSONObject item, int levels, JSONArray out) {
		out.add(view(item));
		if (levels == 0)
			return;
		List<JSONObject> kids = new ArrayList<>(children.getOrDefault(item.getLongValue("itemId"), List.of()));
		kids.sort(BY_PRIORITY);
		for (JSONObject c : kids.subList(0, Math.min(PAGE_SIZE, kids.size())))
			addTree(c, levels - 1, out);
	}

	private JSONObject view(JSONObject item) {
		JSONObject o = new JSONObject(new LinkedHashMap<>(item));
		long newest = 0;
		for (JSONObject c : children.getOrDefault(item.getLongValue("itemId"), List.of()))
			newest = Math.max(newest, c.getLongValue("modified"));
		o.put("childChangedDate", String.valueOf(newest));
		return o;
	}

	static long toLong(Object v, long dflt) {
		if (v instanceof Number)
			return ((Number) v).longValue();
		if (v == null)
			return dflt;
		String s = v.toString().trim();
		if (s.isEmpty() || "null".equals(s))
			return dflt;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return dflt;
			}
		}
	}
}
